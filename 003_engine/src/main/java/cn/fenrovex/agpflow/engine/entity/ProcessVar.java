package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import javax.persistence.Table;

/**
 * 流程变量：流程定义要读取的业务字段。When this table exists, only these columns of the business
 * record become record tokens.
 */
@Table(name = ProcessVar.DbTableName)
public class ProcessVar extends PropertyEntity {
	private static final long serialVersionUID = 1L;

	private String processDefinitionId;

	/**
	 * 变量名，即业务表的列名
	 */
	private String varName;

	public static final String DbTableName = "SYS_WFPROCESSVAR";

	public static final String _ProcessDefinitionId = "PROCESSDEFINITIONID";

	public String getVarName() {
		return varName;
	}
}
