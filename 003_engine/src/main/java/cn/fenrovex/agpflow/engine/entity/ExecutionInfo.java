/*
 * Persistent execution record for a workflow instance, mapped to SYS_WFEXECUTION, with fastjson
 * names in PascalCase. A new object gets a fresh UUID id, the current time and Running status
 * before any setter runs. Type and status are kept as Integer ordinals of ExecutionType and
 * ExecutionStatus, and enum getters and setters convert in each direction. Split-task ids and
 * names are copied between executions by setInstanceTaskSplitData, setForkSubTaskSplitData and
 * setSplitFrom, setParent links to the parent id, and complete moves the status to Complete.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.GeneralUtil;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

@javax.persistence.Table(name = "SYS_WFEXECUTION")
public class ExecutionInfo extends PropertyEntity {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Field initializers run before the constructor body, so every new instance starts with a
	 * generated UUID that setExecutionId may later replace.
	 */
	@javax.persistence.Id
	@JSONField(name = "ExecutionId")
	@javax.persistence.Column(name = "EXECUTIONID")
	private java.lang.String	executionId			= GeneralUtil.UUID();

	@JSONField(name = "InstanceId")
	@javax.persistence.Column(name = "INSTANCEID")
	private java.lang.String	instanceId;

	@JSONField(name = "ParentExecutionId")
	@javax.persistence.Column(name = "PARENTEXECUTIONID")
	private java.lang.String	parentExecutionId;

	@JSONField(name = "InstanceExecutionId")
	@javax.persistence.Column(name = "INSTANCEEXECUTIONID")
	private java.lang.String	instanceExecutionId;

	/**
	 * Holds ExecutionType.ordinal(): 0 for Empty, 1 for InstanceExecution and 2 for ForkExecution.
	 * Reordering the enum constants would change the meaning of stored values.
	 */
	@JSONField(name = "TypeId")
	@javax.persistence.Column(name = "TYPEID")
	private java.lang.Integer	typeId;

	/**
	 * Holds ExecutionStatus.ordinal(): 0 for Empty, 1 for Running and 2 for Complete. The same
	 * ordinal rule applies as for typeId.
	 */
	@JSONField(name = "StatusId")
	@javax.persistence.Column(name = "STATUSID")
	private java.lang.Integer	statusId;

	@JSONField(name = "SplitTaskId")
	@javax.persistence.Column(name = "SPLITTASKID")
	private java.lang.String	splitTaskId;

	@JSONField(name = "SplitTaskName")
	@javax.persistence.Column(name = "SPLITTASKNAME")
	private java.lang.String	splitTaskName;

	@JSONField(name = "ParentSplitTaskId")
	@javax.persistence.Column(name = "PARENTSPLITTASKID")
	private java.lang.String	parentSplitTaskId;

	@JSONField(name = "ParentSplitTaskName")
	@javax.persistence.Column(name = "PARENTSPLITTASKNAME")
	private java.lang.String	parentSplitTaskName;

	@JSONField(name = "SubSplitTaskId")
	@javax.persistence.Column(name = "SUBSPLITTASKID")
	private java.lang.String	subSplitTaskId;

	@JSONField(name = "SubSplitTaskName")
	@javax.persistence.Column(name = "SUBSPLITTASKNAME")
	private java.lang.String	subSplitTaskName;

	@JSONField(name = "EndSplitTaskId")
	@javax.persistence.Column(name = "ENDSPLITTASKID")
	private java.lang.String	endSplitTaskId;

	@JSONField(name = "EndSplitTaskName")
	@javax.persistence.Column(name = "ENDSPLITTASKNAME")
	private java.lang.String	endSplitTaskName;

	@JSONField(name = "CreatedBy")
	@javax.persistence.Column(name = "CREATEDBY")
	private java.lang.String	createdBy;

	/**
	 * Holds the moment the Java object was constructed, unless setCreatedOn replaces it.
	 */
	@JSONField(name = "CreatedOn")
	@javax.persistence.Column(name = "CREATEDON")
	private Date				createdOn			= GeneralUtil.Now();

	public static final String	DbTableName			= "SYS_WFEXECUTION";

	public static final String	DbResId				= "SYS_WFExecution";

	public static final String	_ExecutionId		= "EXECUTIONID";

	public static final String	_InstanceId			= "INSTANCEID";

	public static final String	_ParentExecutionId	= "PARENTEXECUTIONID";

	public static final String	_InstanceExecutionId	= "INSTANCEEXECUTIONID";

	public static final String	_TypeId				= "TYPEID";

	public static final String	_StatusId			= "STATUSID";

	public static final String	_SplitTaskId		= "SPLITTASKID";

	public static final String	_SplitTaskName		= "SPLITTASKNAME";

	public static final String	_ParentSplitTaskId	= "PARENTSPLITTASKID";

	public static final String	_ParentSplitTaskName	= "PARENTSPLITTASKNAME";

	public static final String	_SubSplitTaskId		= "SUBSPLITTASKID";

	public static final String	_SubSplitTaskName	= "SUBSPLITTASKNAME";

	public static final String	_EndSplitTaskId		= "ENDSPLITTASKID";

	public static final String	_EndSplitTaskName	= "ENDSPLITTASKNAME";

	public static final String	_CreatedBy			= "CREATEDBY";

	public static final String	_CreatedOn			= "CREATEDON";

	public static final String	_CompletedBy		= "COMPLETEDBY";

	public static final String	_CompletedOn		= "COMPLETEDON";

	/**
	 * Sets statusId to 1 (Running), so a fresh execution never starts with a null status.
	 */
	public ExecutionInfo() {
		setExecutionStatus(ExecutionStatus.Running);
	}

	/**
	 * Marked transient and excluded from JSON output, so only the integer typeId is stored and
	 * serialized. This getter converts that integer back through ExecutionType.valueOf.
	 */
	@javax.persistence.Transient
	@JSONField(serialize = false)
	public ExecutionType getExecutionType() {
		return ExecutionType.valueOf(typeId);
	}

	/**
	 * Stores the ordinal. Passing null throws NullPointerException from v.ordinal().
	 */
	public void setExecutionType(ExecutionType v) {
		typeId = v.ordinal();
	}

	/**
	 * Same pattern as getExecutionType: the enum is derived from statusId through
	 * ExecutionStatus.valueOf, and it is neither persisted nor serialized itself.
	 */
	@javax.persistence.Transient
	@JSONField(serialize = false)
	public ExecutionStatus getExecutionStatus() {
		return ExecutionStatus.valueOf(statusId);
	}

	public void setExecutionStatus(ExecutionStatus v) {
		statusId = v.ordinal();
	}

	/**
	 * For a new instance execution, the parent's own split becomes this record's parent split, and
	 * splitData fills both the current and the end split. For example, parent split A with
	 * splitData C gives parentSplit A, split C and end C. The sub-split fields are left untouched,
	 * and neither argument may be null.
	 */
	public void setInstanceTaskSplitData(ExecutionInfo parentExecution, SplitTaskData splitData) {

		parentSplitTaskId = parentExecution.splitTaskId;

		parentSplitTaskName = parentExecution.splitTaskName;

		splitTaskId = splitData.SplitTaskId;

		splitTaskName = splitData.SplitTaskName;

		endSplitTaskId = splitData.SplitTaskId;

		endSplitTaskName = splitData.SplitTaskName;
	}

	/**
	 * For a forked child, the current split is inherited from the parent, the parent's sub split
	 * becomes this record's parent split, and splitData becomes both the sub and the end split.
	 * For example, parent split A with sub B and splitData C gives split A, parentSplit B, sub C
	 * and end C.
	 */
	public void setForkSubTaskSplitData(ExecutionInfo parentExecution, SplitTaskData splitData) {
		this.splitTaskId = parentExecution.getSplitTaskId();

		this.splitTaskName = parentExecution.getSplitTaskName();

		this.parentSplitTaskId = parentExecution.getSubSplitTaskId();

		this.parentSplitTaskName = parentExecution.getSubSplitTaskName();

		this.subSplitTaskId = splitData.SplitTaskId;

		this.subSplitTaskName = splitData.SplitTaskName;

		this.endSplitTaskId = splitData.SplitTaskId;

		this.endSplitTaskName = splitData.SplitTaskName;
	}

	/**
	 * Sets statusId to 2 (Complete). No completion user or time is recorded on this object.
	 */
	public void complete(String userId) {
		setExecutionStatus(ExecutionStatus.Complete);
	}

	/**
	 * A null parent is ignored and keeps any parentExecutionId already set. Otherwise only the id
	 * is copied, not the split data.
	 */
	public void setParent(ExecutionInfo parentExecution) {
		if (parentExecution == null) {
			return;
		}
		parentExecutionId = parentExecution.getExecutionId();
	}

	/**
	 * Copies all eight split id and name fields from execution and leaves the ids, parent link,
	 * type and status as they were. The argument must not be null.
	 */
	public void setSplitFrom(ExecutionInfo execution) {
		splitTaskId = execution.getSplitTaskId();

		splitTaskName = execution.getSplitTaskName();

		parentSplitTaskId = execution.getParentSplitTaskId();

		parentSplitTaskName = execution.getParentSplitTaskName();

		subSplitTaskId = execution.getSubSplitTaskId();

		subSplitTaskName = execution.getSubSplitTaskName();

		endSplitTaskId = execution.getEndSplitTaskId();

		endSplitTaskName = execution.getEndSplitTaskName();
	}

	public java.lang.String getExecutionId() {
		return this.executionId;
	}

	public java.lang.String getInstanceId() {
		return this.instanceId;
	}

	public java.lang.String getParentExecutionId() {
		return this.parentExecutionId;
	}

	public java.lang.String getInstanceExecutionId() {
		return this.instanceExecutionId;
	}

	public java.lang.Integer getTypeId() {
		return this.typeId;
	}

	public java.lang.Integer getStatusId() {
		return this.statusId;
	}

	public java.lang.String getSplitTaskId() {
		return this.splitTaskId;
	}

	public java.lang.String getSplitTaskName() {
		return this.splitTaskName;
	}

	public java.lang.String getParentSplitTaskId() {
		return this.parentSplitTaskId;
	}

	public java.lang.String getParentSplitTaskName() {
		return this.parentSplitTaskName;
	}

	public java.lang.String getSubSplitTaskId() {
		return this.subSplitTaskId;
	}

	public java.lang.String getSubSplitTaskName() {
		return this.subSplitTaskName;
	}

	public java.lang.String getEndSplitTaskId() {
		return this.endSplitTaskId;
	}

	public java.lang.String getEndSplitTaskName() {
		return this.endSplitTaskName;
	}

	public java.lang.String getCreatedBy() {
		return this.createdBy;
	}

	public Date getCreatedOn() {
		return this.createdOn;
	}

	public void setExecutionId(java.lang.String executionId) {
		this.executionId = executionId;
	}

	public void setInstanceId(java.lang.String instanceId) {
		this.instanceId = instanceId;
	}

	public void setParentExecutionId(java.lang.String parentExecutionId) {
		this.parentExecutionId = parentExecutionId;
	}

	public void setInstanceExecutionId(java.lang.String instanceExecutionId) {
		this.instanceExecutionId = instanceExecutionId;
	}

	public void setTypeId(java.lang.Integer typeId) {
		this.typeId = typeId;
	}

	public void setStatusId(java.lang.Integer statusId) {
		this.statusId = statusId;
	}

	public void setSplitTaskId(java.lang.String splitTaskId) {
		this.splitTaskId = splitTaskId;
	}

	public void setSplitTaskName(java.lang.String splitTaskName) {
		this.splitTaskName = splitTaskName;
	}

	public void setParentSplitTaskId(java.lang.String parentSplitTaskId) {
		this.parentSplitTaskId = parentSplitTaskId;
	}

	public void setParentSplitTaskName(java.lang.String parentSplitTaskName) {
		this.parentSplitTaskName = parentSplitTaskName;
	}

	public void setSubSplitTaskId(java.lang.String subSplitTaskId) {
		this.subSplitTaskId = subSplitTaskId;
	}

	public void setSubSplitTaskName(java.lang.String subSplitTaskName) {
		this.subSplitTaskName = subSplitTaskName;
	}

	public void setEndSplitTaskId(java.lang.String endSplitTaskId) {
		this.endSplitTaskId = endSplitTaskId;
	}

	public void setEndSplitTaskName(java.lang.String endSplitTaskName) {
		this.endSplitTaskName = endSplitTaskName;
	}

	public void setCreatedBy(java.lang.String createdBy) {
		this.createdBy = createdBy;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

}
