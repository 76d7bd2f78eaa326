/*
 * Describes a rule plugin entry: a numeric id and type, code and name, implementing class names, a
 * usage bitmask, a display order and an active flag. A new instance starts active with an empty
 * argument list. The two predicate methods decide whether an entry applies to a given entity or
 * usage. toString and toListItem turn an entry into display forms keyed by its numeric id.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CodeInfo {

	private int codeId;
	private int codeTypeId;
	private CodeType codeType;

    private String entityId;
	private String codeCode;
	private String codeName;
	private String category;
	private String description;
	private String className;
	private String argumentEditorClassName;
	private int usage;
	private int displayOrder;
	private boolean isActive;

	private java.util.List<CodeArgInfo> Args;

	public final CodeType getCodeType() {
		return codeType;
	}
	/**
	 * Also copies the enum's number into codeTypeId so the two fields stay in step; a null value
	 * throws NullPointerException. Calling setCodeTypeId on its own does not update codeType.
	 */
	public final void setCodeType(CodeType value) {
		codeType = value;
		setCodeTypeId(value.getValue());
	}

	public final java.util.List<CodeArgInfo> getArgs() {
		return Args;
	}
	public final void setArgs(java.util.List<CodeArgInfo> value) {
		Args = value;
	}

	public CodeInfo() {
		setArgs(new ArrayList<>());
		setActive(true);
	}

	/**
	 * An entry with no entity id applies to every entity; otherwise the ids are compared ignoring
	 * case.
	 */
	public final boolean isForEntity( String entityId ) {
		return StringUtils.isEmpty( getEntityId() ) || StringUtils.equalsIgnoreCase( getEntityId(), entityId );
	}

	/**
	 * True only when every bit of the argument is set in usage. With usage 5, bit 4 gives true,
	 * bit 2 gives false and bit 6 gives false. Bit 0 always gives true.
	 */
	public final boolean isForUsage( int bit ) {
		return ( getUsage() & bit ) == bit;
	}

	@Override
	public String toString() {
		// Id 12 with the name Approve gives "12:Approve".
		return String.format("%1$s:%2$s", getCodeId(), getCodeName());
	}

	public final ListItem toListItem() {
		return new cn.fenrovex.agpflow.engine.model.ListItem( (getCodeId()+""), getCodeName());
	}

	public int getCodeId() {
		return codeId;
	}
	public int getCodeTypeId() {
		return codeTypeId;
	}
	public String getEntityId() {
		return entityId;
	}
	public String getCodeCode() {
		return codeCode;
	}
	public String getCodeName() {
		return codeName;
	}
	public String getCategory() {
		return category;
	}
	public String getDescription() {
		return description;
	}
	public String getClassName() {
		return className;
	}
	public String getArgumentEditorClassName() {
		return argumentEditorClassName;
	}
	public int getUsage() {
		return usage;
	}
	public int getDisplayOrder() {
		return displayOrder;
	}
	public boolean isActive() {
		return isActive;
	}
	public void setCodeId(int codeId) {
		this.codeId = codeId;
	}
	public void setCodeTypeId(int codeTypeId) {
		this.codeTypeId = codeTypeId;
	}
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	public void setCodeCode(String codeCode) {
		this.codeCode = codeCode;
	}
	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public void setArgumentEditorClassName(String argumentEditorClassName) {
		this.argumentEditorClassName = argumentEditorClassName;
	}
	public void setUsage(int usage) {
		this.usage = usage;
	}
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	public void setActive(boolean active) {
		isActive = active;
	}

}
