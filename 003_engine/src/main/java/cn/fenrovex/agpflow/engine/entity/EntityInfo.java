/*
 * Persistent description of a business entity: its name and code, the database table it lives in,
 * that table's key, display and code columns, and a linked resource id. Fields map to WFENTITY
 * columns through the string constants below, and the accessors only copy values in and out.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 实体表。 业务系统的实体，仅记录实体ID，以及实体名称，对应数据库的表名。
 * 
 * 多个工作流可能在同一个实体表进行操作
 * 
 * 如果是按照应用程序的编号隔离，在不同编码的节点只能使用本应用的业务表。
 */
@Table(name = EntityInfo.DbTableName)
public class EntityInfo extends PropertyEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 编号
	 */
	@Id
	@Column(name = EntityInfo._EntityId)
	private String entityId;
	/**
	 * 实体名称
	 */
	@Column(name = EntityInfo._EntityName)
	private String entityName;

	/**
	 * 实体代码
	 */
	@Column(name = EntityInfo._EntityCode)
	private String entityCode;
	/**
	 * 库表名称
	 */
	@Column(name = EntityInfo._DatabaseTableName)
	private String databaseTableName;

	/**
	 * 主键字段
	 */
	@Column(name = EntityInfo._TablePKField)
	private String tablePKField;
	/**
	 * 显示列名称
	 */
	@Column(name = EntityInfo._DisplayField)
	private String displayField;

	/**
	 * 编号列名称
	 */
	@Column(name = EntityInfo._CodeFieldName)
	private String codeFieldName;
	
	/**
	 * 关联资源ID
	 */
	@Column(name = EntityInfo._ResourceId)
	private String resourceId;

	/**
	 * Table with one row per entity, keyed by ENTITYID.
	 */
	public static final String DbTableName = "WFENTITY";

	public static final String DbResId = "WFEntity";

	public static final String _EntityId = "ENTITYID";
	public static final String _EntityCode = "ENTITYCODE";
	public static final String _EntityName = "ENTITYNAME";
	public static final String _DatabaseTableName = "DATABASETABLENAME";
	public static final String _TablePKField = "TABLEPKFIELD";
	public static final String _DisplayField = "DISPLAYFIELD";
	public static final String _CodeFieldName = "CODEFIELDNAME";
	public static final String _ResourceId = "RESOURCEID";

	/**
	 * @return 实体序号
	 */
	public String getEntityId() {
		return entityId;
	}
	/**
	 * @return 实体名称
	 */
	public String getEntityName() {
		return entityName;
	}
	/**
	 * @return 实体代码
	 */
	public String getEntityCode() {
		return entityCode;
	}
	/**
	 * @return 库表名称
	 */
	public String getDatabaseTableName() {
		// Returns the table name as stored, with no quoting or schema handling, so callers
		// building SQL from it get the raw text.
		return databaseTableName;
	}
	/**
	 * @return 主键字段
	 */
	public String getTablePKField() {
		// tablePKField, displayField and codeFieldName are column names inside that business
		// table, not columns of WFENTITY itself.
		return tablePKField;
	}
	/**
	 * @return 显示字段
	 */
	public String getDisplayField() {
		return displayField;
	}
	/**
	 * @return 代码字段
	 */
	public String getCodeFieldName() {
		return codeFieldName;
	}
	/**
	 * @return 关联资源ID
	 */
	public String getResourceId() {
		// resourceId is a plain String id; no lookup of the resource happens here.
		return resourceId;
	}

	//setter
	/**
	 * @param entityId 实体序号
	 */
	public void setEntityId(String entityId) {
		// entityId is the @Id key and starts null; nothing here generates it.
		this.entityId = entityId;
	}
	/**
	 * @param entityName 实体名称
	 */
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	/**
	 * @param entityCode 实体代码
	 */
	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}
	/**
	 * @param databaseTableName 库表名称
	 */
	public void setDatabaseTableName(String databaseTableName) {
		// Stores the name as given; nothing checks that the table exists.
		this.databaseTableName = databaseTableName;
	}
	/**
	 * @param tablePKField 主键字段
	 */
	public void setTablePKField(String tablePKField) {
		this.tablePKField = tablePKField;
	}
	/**
	 * @param displayField 显示字段
	 */
	public void setDisplayField(String displayField) {
		this.displayField = displayField;
	}
	/**
	 * @param codeFieldName 代码字段
	 */
	public void setCodeFieldName(String codeFieldName) {
		this.codeFieldName = codeFieldName;
	}
	/**
	 * @param resourceId 关联资源ID
	 */
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

}
