/*
 * Holds the record of a finished workflow task as an entity mapped to the table named by
 * DbTableName. Field annotations set its fastjson names, and constants at the end give upper-case
 * column names. A TaskDoneInfo is built from a live TaskInfo by createFrom and turned back by
 * toTaskInfo, both through SerializeFactory.clone, so the two classes are meant to share property
 * names. Fields marked @Transient are not mapped to columns, and the instance and engine
 * references are also excluded from JSON output. setInstance copies process, entity and instance
 * identity from an InstanceInfo, attachToEngine binds an engine only once, and enum accessors read
 * and write several integer fields.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * The table name comes from the DbTableName constant declared near the end of the class;
 * annotation values must be compile-time constants, so that field has to stay a static final
 * String initialised with a literal.
 */
@Table(name = TaskDoneInfo.DbTableName)
public class TaskDoneInfo extends PropertyEntity
{
	private static final long serialVersionUID = 1L;
	/**
	 * Primary key of the row; for records made by createFrom it is whatever taskId the clone
	 * carries over from the source TaskInfo.
	 */
	@Id
	@JSONField(name = "TaskId")
	private String taskId;

	@JSONField(name = "ProcessId")
	private String processId;

	/**
	 * Transient, so it is not written to a column although JSON still carries it under
	 * ProcessCode; setInstance fills it together with the persisted processId and processName.
	 */
	@JSONField(name = "ProcessCode")
	@Transient
	private String processCode;

	@JSONField(name = "ProcessName")
	private String processName;

	@JSONField(name = "InstanceId")
	private String instanceId;

	@JSONField(name = "InstanceCode")
	private String instanceCode;

	@JSONField(name = "InstanceName")
	private String instanceName;

	@JSONField(name = "EntityId")
	private String entityId;

	/**
	 * Like processCode, setInstance sets it but it is never stored in the table, so loading
	 * through the column mapping does not restore it.
	 */
	@JSONField(name = "EntityName")
	@Transient
	private String entityName;

	@JSONField(name = "RecordId")
	private String recordId;

	@JSONField(name = "InstanceCreatedBy")
	private String instanceCreatedBy;

	@JSONField(name = "InstanceCreatedOn")
	private Date instanceCreatedOn;

	@JSONField(name = "ActivityId")
	private String activityId;

	@JSONField(name = "ActivityName")
	private String activityName;

	/**
	 * When written through setBusiType this holds a TaskBusiType ordinal, so its number follows
	 * the order in which that enum declares its constants.
	 */
	@JSONField(name = "TaskType")
	private Integer taskType;

	/**
	 * When written through setBusiStatus this holds TaskBusiStatus.getValue(), a number supplied
	 * by the enum rather than its position, unlike taskType.
	 */
	@JSONField(name = "TaskStatus")
	private Integer taskStatus;

	@JSONField(name = "UserId")
	@Transient
	private String userId;

	/**
	 * Transient; createFrom replaces a null here with an empty string, so code reading a cloned
	 * record can use it without a null check.
	 */
	@JSONField(name = "OwnerIds")
	@Transient
	private String ownerIds;

	/**
	 * Starts as an empty string, but a clone or setOwnerNames can still leave null here.
	 */
	@JSONField(name = "OwnerNames")
	@Transient
	private String ownerNames = "";

	@JSONField(name = "Participants")
	private String participants;

	@JSONField(name = "Title")
	private String title;

	@JSONField(name = "Note")
	private String note;

	@JSONField(name = "TaskFlag")
	@Transient
	private String taskFlag;

	@JSONField(name = "FromUserId")
	private String fromUserId;

	@JSONField(name = "SignOn")
	private Date signOn;

	@JSONField(name = "GrantorId")
	@Transient
	private String grantorId;

	@JSONField(name = "FinishUserId")
	private String finishUserId;

	@JSONField(name = "FinishOn")
	private Date finishOn;

	@JSONField(name = "TaskLast")
	private Integer taskLast;

	@JSONField(name = "DueDayStatus")
	private Integer dueDayStatus;

	@JSONField(name = "DueDayTime")
	private Date dueDayTime;

	@JSONField(name = "ExpiredLast")
	private Integer expiredLast;

	@JSONField(name = "RemindCount")
	@Transient
	private Integer remindCount;

	@JSONField(name = "SplitId")
	private String splitId;

	@JSONField(name = "DynamicGroup")
	@Transient
	private String dynamicGroup;

	@JSONField(name = "DynamicGroupName")
	@Transient
	private String dynamicGroupName;

	@JSONField(name = "ActInsId")
	private String actInsId;

	@JSONField(name = "CreatedOn")
	private Date createdOn;

	@JSONField(name = "CreatedBy")
	@Transient
	private String createdBy;

	@JSONField(name = "OuterId")
	private String outerId;

	@JSONField(name = "ExecutionId")
	@Transient
	private String executionId;

	@JSONField(name = "InstanceExecutionId")
	@Transient
	private String instanceExecutionId;

	@JSONField(name = "ActivityInstanceId")
	private String activityInstanceId;

	/**
	 * Holds a TaskInnerType ordinal when set through setTaskInnerType; being transient, it is not
	 * stored with the done row.
	 */
	@JSONField(name = "InnerTypeId")
	@Transient
	private Integer innerTypeId;

	/**
	 * Same scheme as innerTypeId, but for TaskInnerStatus, and likewise not stored in the table.
	 */
	@JSONField(name = "InnerStatusId")
	@Transient
	private Integer innerStatusId;

	@JSONField(name = "ReturnOriginTaskId")
	@Transient
	private String returnOriginTaskId;

	@JSONField(name = "ReturnOriginActInsId")
	@Transient
	private String returnOriginActInsId;

	@JSONField(name = "CompensateTaskOf")
	@Transient
	private String compensateTaskOf;

	@JSONField(name = "FromTaskId")
	private String fromTaskId;

	@JSONField(name = "ParentTaskId")
	private String parentTaskId;

	@JSONField(name = "CountSignTypeId")
	@Transient
	private Integer countSignTypeId;

	@JSONField(name = "CooperateTypeId")
	@Transient
	private Integer cooperateTypeId;

	@JSONField(name = "DispatchTypeId")
	@Transient
	private Integer dispatchTypeId;

	@JSONField(name = "IsComeBackEnd")
	@Transient
	private Integer isComeBackEnd;

	@JSONField(name = "IsNotExecute")
	@Transient
	private Integer isNotExecute;

	/**
	 * The remind, expiry and due-day calculation fields from here to dueDayNextCalculateTime are
	 * transient, so a done record keeps them only in memory and JSON, while dueDayStatus,
	 * dueDayTime and expiredLast above are persisted.
	 */
	@JSONField(name = "EnableRemind")
	@Transient
	private Integer enableRemind;

	@JSONField(name = "LastRemindOn")
	@Transient
	private Date lastRemindOn;

	@JSONField(name = "NextRemindOn")
	@Transient
	private Date nextRemindOn;

	@JSONField(name = "EnableExpired")
	@Transient
	private Integer enableExpired;

	@JSONField(name = "EnableExpiredRemind")
	@Transient
	private Integer enableExpiredRemind;

	@JSONField(name = "LastExpiredRemindOn")
	@Transient
	private Date lastExpiredRemindOn;

	@JSONField(name = "NextExpiredRemindOn")
	@Transient
	private Date nextExpiredRemindOn;

	@JSONField(name = "ExpiredRemindCount")
	@Transient
	private Integer expiredRemindCount;

	@JSONField(name = "DueDayCalculateTime")
	@Transient
	private Date dueDayCalculateTime;

	@JSONField(name = "DueDayNextCalculateTime")
	@Transient
	private Date dueDayNextCalculateTime;

	@JSONField(name = "EnableDueDayWarn")
	@Transient
	private Integer enableDueDayWarn;

	/**
	 * Persisted, unlike enableDueDayWarn just above, so the warning time is kept in the table even
	 * though that flag is not.
	 */
	@JSONField(name = "DueDayWarnTime")
	private Date dueDayWarnTime;
	
	@JSONField(name = "SplitTaskId")
	@Transient
	private String splitTaskId;

	@JSONField(name = "SplitTaskName")
	@Transient
	private String splitTaskName;

	@JSONField(name = "ParentSplitTaskId")
	@Transient
	private String parentSplitTaskId;

	@JSONField(name = "SubSplitTaskId")
	@Transient
	private String subSplitTaskId;

	@JSONField(name = "SubSplitTaskName")
	@Transient
	private String subSplitTaskName;

	@JSONField(name = "EndSplitTaskId")
	@Transient
	private String endSplitTaskId;

	@JSONField(name = "EndSplitTaskName")
	@Transient
	private String endSplitTaskName;

	@JSONField(name = "SignTitle")
	@Transient
	private String signTitle;

	@JSONField(name = "AutoUpdateTitle")
	@Transient
	private Integer autoUpdateTitle;

	@JSONField(name = "WorkContent")
	@Transient
	private String workContent;
	
	/**
	 * The field name starts with a capital letter, but the JSON key is fixed by the annotation, so
	 * renaming the field would not change the JSON output.
	 */
	@JSONField(name = "DealResult")
	private String DealResult;

	@JSONField(name = "DealRemark")
	private String DealRemark;
	
	// ///////////扩展字段///////////////
	@Transient
	private String fromUserId_T;

	/**
	 * These suffixed fields are transient and carry no JSONField name, so fastjson derives their
	 * keys from the getters, for example instanceCreatedBy_T; no method here writes them except
	 * their own setters.
	 */
	@Transient
	private String instanceCreatedBy_T;

	@Transient
	private String createdBy_T;

	@Transient
	private String grantorId_T;

	@Transient
	private String finishUserId_T;

	@Transient
	private String taskStatus_T;

	@Transient
	private String duedayStatus_T;

	/**
	 * Builds a done record by cloning the task into a TaskDoneInfo and then blanking null owner
	 * ids and names. On failure it returns null instead of throwing, so callers must check the
	 * result.
	 */
	public static TaskDoneInfo createFrom(TaskInfo task)
	{
		TaskDoneInfo htask = null;
		try
		{
			htask = (TaskDoneInfo) SerializeFactory.clone(task, TaskDoneInfo.class);
			if (htask.getOwnerIds() == null)
				htask.setOwnerIds("");

			// This needs its own check even though the field starts as an empty string, because
			// the clone can set the value to null from the source task.
			if (htask.getOwnerNames() == null)
				htask.setOwnerNames("");
		}
		catch (Exception e)
		{
			// Any exception lands here and is only printed, including the NullPointerException
			// from the owner check when the clone yields null; in both cases htask ends up null
			// and that is what is returned.
			e.printStackTrace();
		}
		return htask;
	}

	/**
	 * Reverse of createFrom, but with no normalising step after the clone, so null owner ids or
	 * names pass through as they are.
	 */
	public TaskInfo toTaskInfo()
	{
		try
		{
			// Returns null on any exception and, like createFrom, prints the failure to standard
			// error, so callers must check the result.
			return (TaskInfo) SerializeFactory.clone(this, TaskInfo.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Stores the instance and overwrites this record's process, entity and instance identity with
	 * its values; instanceCreatedBy and instanceCreatedOn are not taken from it. With a null
	 * argument the instance field is set to null first, and the call then throws
	 * NullPointerException at the first getter, leaving the other fields unchanged.
	 */
	public void setInstance(InstanceInfo instance)
	{
		this.instance = instance;
		this.processId = instance.getProcessId();
		this.processCode = instance.getProcessCode();
		this.processName = instance.getProcessName();

		this.entityId = instance.getEntityId();
		this.entityName = instance.getEntityName();
		this.recordId = instance.getRecordId();

		this.instanceId = instance.getInstanceId();
		this.instanceCode = instance.getInstanceCode();
		this.instanceName = instance.getInstanceName();
	}

	///////////////////// 扩展字段/////////////////////////////
	
	@Transient
	@JSONField(serialize = false)
	private InstanceInfo instance;

	/**
	 * Excluded from both column mapping and JSON output, like instance above; it stays null until
	 * attachToEngine or setEngine is called.
	 */
	@Transient
	@JSONField(serialize = false)
	private IAgpflowEngine engine;
	/**
	 * Only the first binding counts: once an engine is present, later calls return without change,
	 * so switching to a different engine needs setEngine. Passing null while no engine is set
	 * leaves it unset, and a later call can still bind one.
	 */
	public void attachToEngine(IAgpflowEngine engine)
	{
		if (this.getEngine() != null)
			return;

		this.setEngine(engine);
	}

	///////////////////// get / set/////////////////////////////////////////

	public TaskInnerType getTaskInnerType()
	{
		// Turns the stored innerTypeId back into an enum through TaskInnerType.valueOf; what
		// happens for a null id is up to that method.
		return TaskInnerType.valueOf(this.innerTypeId);
	}

	public void setTaskInnerType(TaskInnerType v)
	{
		// Stores v's position in its enum, so inserting or reordering TaskInnerType constants
		// changes what numbers written earlier refer to; for example, a record saved as 2 would
		// then point at whichever constant now sits third. A null v throws NullPointerException.
		this.innerTypeId = v.ordinal();
	}

	public TaskBusiType getBusiType()
	{
		// Reads taskType through TaskBusiType.valueOf, pairing with setBusiType below, which
		// writes an ordinal.
		return TaskBusiType.valueOf(this.taskType);
	}

	public void setBusiType(TaskBusiType v)
	{
		// Same ordinal encoding as setTaskInnerType, so TaskBusiType's declaration order decides
		// the stored number; a null v throws NullPointerException.
		this.taskType = v.ordinal();
	}

	public TaskBusiStatus getBusiStatus()
	{
		// Uses forValue rather than valueOf because setBusiStatus writes the enum's own value
		// instead of its ordinal.
		return TaskBusiStatus.forValue(this.taskStatus);
	}

	public void setBusiStatus(TaskBusiStatus v)
	{
		// Stores getValue() rather than the ordinal; a null v throws NullPointerException before
		// the field is touched.
		this.taskStatus = v.getValue();
	}

	public TaskInnerStatus getTaskInnerStatus()
	{
		return TaskInnerStatus.valueOf(this.innerStatusId);
	}

	public void setTaskInnerStatus(TaskInnerStatus v)
	{
		// Ordinal encoding again, so TaskInnerStatus's declaration order decides the stored
		// number.
		this.innerStatusId = v.ordinal();
	}
	
	public String getTaskId() {
		return taskId;
	}

	public String getProcessId() {
		return processId;
	}

	public String getProcessCode() {
		return processCode;
	}

	public String getProcessName() {
		return processName;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getInstanceCode() {
		return instanceCode;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getEntityId() {
		return entityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getRecordId() {
		return recordId;
	}

	public String getInstanceCreatedBy() {
		return instanceCreatedBy;
	}

	public Date getInstanceCreatedOn() {
		return instanceCreatedOn;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public Integer getTaskType() {
		return taskType;
	}

	public Integer getTaskStatus() {
		return taskStatus;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Null unless a setter or the clone provided a value; createFrom turns null into an empty
	 * string.
	 */
	public String getOwnerIds() {
		return ownerIds;
	}

	/**
	 * Returns an empty string on a freshly constructed object because of the field initialiser.
	 */
	public String getOwnerNames() {
		return ownerNames;
	}

	public String getParticipants() {
		return participants;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public String getTaskFlag() {
		return taskFlag;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public Date getSignOn() {
		return signOn;
	}

	public String getGrantorId() {
		return grantorId;
	}

	public String getFinishUserId() {
		return finishUserId;
	}

	public Date getFinishOn() {
		return finishOn;
	}

	public Integer getTaskLast() {
		return taskLast;
	}

	public Integer getDueDayStatus() {
		return dueDayStatus;
	}

	public Date getDueDayTime() {
		return dueDayTime;
	}

	public Integer getExpiredLast() {
		return expiredLast;
	}

	public Integer getRemindCount() {
		return remindCount;
	}

	public String getSplitId() {
		return splitId;
	}

	public String getDynamicGroup() {
		return dynamicGroup;
	}

	public String getDynamicGroupName() {
		return dynamicGroupName;
	}

	public String getActInsId() {
		return actInsId;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getOuterId() {
		return outerId;
	}

	public String getExecutionId() {
		return executionId;
	}

	public String getInstanceExecutionId() {
		return instanceExecutionId;
	}

	public String getActivityInstanceId() {
		return activityInstanceId;
	}

	public Integer getInnerTypeId() {
		return innerTypeId;
	}

	public Integer getInnerStatusId() {
		return innerStatusId;
	}

	public String getReturnOriginTaskId() {
		return returnOriginTaskId;
	}

	public String getReturnOriginActInsId() {
		return returnOriginActInsId;
	}

	public String getCompensateTaskOf() {
		return compensateTaskOf;
	}

	public String getFromTaskId() {
		return fromTaskId;
	}

	public String getParentTaskId() {
		return parentTaskId;
	}

	public Integer getCountSignTypeId() {
		return countSignTypeId;
	}

	public Integer getCooperateTypeId() {
		return cooperateTypeId;
	}

	public Integer getDispatchTypeId() {
		return dispatchTypeId;
	}

	public Integer getIsComeBackEnd() {
		return isComeBackEnd;
	}

	public Integer getIsNotExecute() {
		return isNotExecute;
	}

	public Integer getEnableRemind() {
		return enableRemind;
	}

	public Date getLastRemindOn() {
		return lastRemindOn;
	}

	public Date getNextRemindOn() {
		return nextRemindOn;
	}

	public Integer getEnableExpired() {
		return enableExpired;
	}

	public Integer getEnableExpiredRemind() {
		return enableExpiredRemind;
	}

	public Date getLastExpiredRemindOn() {
		return lastExpiredRemindOn;
	}

	public Date getNextExpiredRemindOn() {
		return nextExpiredRemindOn;
	}

	public Integer getExpiredRemindCount() {
		return expiredRemindCount;
	}

	public Date getDueDayCalculateTime() {
		return dueDayCalculateTime;
	}

	public Date getDueDayNextCalculateTime() {
		return dueDayNextCalculateTime;
	}

	public Integer getEnableDueDayWarn() {
		return enableDueDayWarn;
	}

	public Date getDueDayWarnTime() {
		return dueDayWarnTime;
	}

	public String getSplitTaskId() {
		return splitTaskId;
	}

	public String getSplitTaskName() {
		return splitTaskName;
	}

	public String getParentSplitTaskId() {
		return parentSplitTaskId;
	}

	public String getSubSplitTaskId() {
		return subSplitTaskId;
	}

	public String getSubSplitTaskName() {
		return subSplitTaskName;
	}

	public String getEndSplitTaskId() {
		return endSplitTaskId;
	}

	public String getEndSplitTaskName() {
		return endSplitTaskName;
	}

	public String getSignTitle() {
		return signTitle;
	}

	public Integer getAutoUpdateTitle() {
		return autoUpdateTitle;
	}

	public String getWorkContent() {
		return workContent;
	}

	public String getDealResult() {
		return DealResult;
	}

	public String getDealRemark() {
		return DealRemark;
	}

	public String getFromUserId_T() {
		return fromUserId_T;
	}

	public String getInstanceCreatedBy_T() {
		return instanceCreatedBy_T;
	}

	public String getCreatedBy_T() {
		return createdBy_T;
	}

	public String getGrantorId_T() {
		return grantorId_T;
	}

	public String getFinishUserId_T() {
		return finishUserId_T;
	}

	public String getTaskStatus_T() {
		return taskStatus_T;
	}

	public String getDuedayStatus_T() {
		return duedayStatus_T;
	}

	/**
	 * Null until setInstance runs; the identity fields it copied can later be changed by their own
	 * setters, so they may no longer match this object.
	 */
	public InstanceInfo getInstance() {
		return instance;
	}

	public IAgpflowEngine getEngine() {
		return engine;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public void setProcessCode(String processCode) {
		this.processCode = processCode;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setInstanceCode(String instanceCode) {
		this.instanceCode = instanceCode;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setInstanceCreatedBy(String instanceCreatedBy) {
		this.instanceCreatedBy = instanceCreatedBy;
	}

	public void setInstanceCreatedOn(Date instanceCreatedOn) {
		this.instanceCreatedOn = instanceCreatedOn;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void setTaskType(Integer taskType) {
		this.taskType = taskType;
	}

	public void setTaskStatus(Integer taskStatus) {
		this.taskStatus = taskStatus;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Accepts null, which undoes the empty-string normalisation that createFrom applies.
	 */
	public void setOwnerIds(String ownerIds) {
		this.ownerIds = ownerIds;
	}

	public void setOwnerNames(String ownerNames) {
		this.ownerNames = ownerNames;
	}

	public void setParticipants(String participants) {
		this.participants = participants;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setTaskFlag(String taskFlag) {
		this.taskFlag = taskFlag;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setSignOn(Date signOn) {
		this.signOn = signOn;
	}

	public void setGrantorId(String grantorId) {
		this.grantorId = grantorId;
	}

	public void setFinishUserId(String finishUserId) {
		this.finishUserId = finishUserId;
	}

	public void setFinishOn(Date finishOn) {
		this.finishOn = finishOn;
	}

	public void setTaskLast(Integer taskLast) {
		this.taskLast = taskLast;
	}

	public void setDueDayStatus(Integer dueDayStatus) {
		this.dueDayStatus = dueDayStatus;
	}

	public void setDueDayTime(Date dueDayTime) {
		this.dueDayTime = dueDayTime;
	}

	public void setExpiredLast(Integer expiredLast) {
		this.expiredLast = expiredLast;
	}

	public void setRemindCount(Integer remindCount) {
		this.remindCount = remindCount;
	}

	public void setSplitId(String splitId) {
		this.splitId = splitId;
	}

	public void setDynamicGroup(String dynamicGroup) {
		this.dynamicGroup = dynamicGroup;
	}

	public void setDynamicGroupName(String dynamicGroupName) {
		this.dynamicGroupName = dynamicGroupName;
	}

	public void setActInsId(String actInsId) {
		this.actInsId = actInsId;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setOuterId(String outerId) {
		this.outerId = outerId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public void setInstanceExecutionId(String instanceExecutionId) {
		this.instanceExecutionId = instanceExecutionId;
	}

	public void setActivityInstanceId(String activityInstanceId) {
		this.activityInstanceId = activityInstanceId;
	}

	public void setInnerTypeId(Integer innerTypeId) {
		this.innerTypeId = innerTypeId;
	}

	public void setInnerStatusId(Integer innerStatusId) {
		this.innerStatusId = innerStatusId;
	}

	public void setReturnOriginTaskId(String returnOriginTaskId) {
		this.returnOriginTaskId = returnOriginTaskId;
	}

	public void setReturnOriginActInsId(String returnOriginActInsId) {
		this.returnOriginActInsId = returnOriginActInsId;
	}

	public void setCompensateTaskOf(String compensateTaskOf) {
		this.compensateTaskOf = compensateTaskOf;
	}

	public void setFromTaskId(String fromTaskId) {
		this.fromTaskId = fromTaskId;
	}

	public void setParentTaskId(String parentTaskId) {
		this.parentTaskId = parentTaskId;
	}

	public void setCountSignTypeId(Integer countSignTypeId) {
		this.countSignTypeId = countSignTypeId;
	}

	public void setCooperateTypeId(Integer cooperateTypeId) {
		this.cooperateTypeId = cooperateTypeId;
	}

	public void setDispatchTypeId(Integer dispatchTypeId) {
		this.dispatchTypeId = dispatchTypeId;
	}

	public void setIsComeBackEnd(Integer isComeBackEnd) {
		this.isComeBackEnd = isComeBackEnd;
	}

	public void setIsNotExecute(Integer isNotExecute) {
		this.isNotExecute = isNotExecute;
	}

	public void setEnableRemind(Integer enableRemind) {
		this.enableRemind = enableRemind;
	}

	public void setLastRemindOn(Date lastRemindOn) {
		this.lastRemindOn = lastRemindOn;
	}

	public void setNextRemindOn(Date nextRemindOn) {
		this.nextRemindOn = nextRemindOn;
	}

	public void setEnableExpired(Integer enableExpired) {
		this.enableExpired = enableExpired;
	}

	public void setEnableExpiredRemind(Integer enableExpiredRemind) {
		this.enableExpiredRemind = enableExpiredRemind;
	}

	public void setLastExpiredRemindOn(Date lastExpiredRemindOn) {
		this.lastExpiredRemindOn = lastExpiredRemindOn;
	}

	public void setNextExpiredRemindOn(Date nextExpiredRemindOn) {
		this.nextExpiredRemindOn = nextExpiredRemindOn;
	}

	public void setExpiredRemindCount(Integer expiredRemindCount) {
		this.expiredRemindCount = expiredRemindCount;
	}

	public void setDueDayCalculateTime(Date dueDayCalculateTime) {
		this.dueDayCalculateTime = dueDayCalculateTime;
	}

	public void setDueDayNextCalculateTime(Date dueDayNextCalculateTime) {
		this.dueDayNextCalculateTime = dueDayNextCalculateTime;
	}

	public void setEnableDueDayWarn(Integer enableDueDayWarn) {
		this.enableDueDayWarn = enableDueDayWarn;
	}

	public void setDueDayWarnTime(Date dueDayWarnTime) {
		this.dueDayWarnTime = dueDayWarnTime;
	}

	public void setSplitTaskId(String splitTaskId) {
		this.splitTaskId = splitTaskId;
	}

	public void setSplitTaskName(String splitTaskName) {
		this.splitTaskName = splitTaskName;
	}

	public void setParentSplitTaskId(String parentSplitTaskId) {
		this.parentSplitTaskId = parentSplitTaskId;
	}

	public void setSubSplitTaskId(String subSplitTaskId) {
		this.subSplitTaskId = subSplitTaskId;
	}

	public void setSubSplitTaskName(String subSplitTaskName) {
		this.subSplitTaskName = subSplitTaskName;
	}

	public void setEndSplitTaskId(String endSplitTaskId) {
		this.endSplitTaskId = endSplitTaskId;
	}

	public void setEndSplitTaskName(String endSplitTaskName) {
		this.endSplitTaskName = endSplitTaskName;
	}

	public void setSignTitle(String signTitle) {
		this.signTitle = signTitle;
	}

	public void setAutoUpdateTitle(Integer autoUpdateTitle) {
		this.autoUpdateTitle = autoUpdateTitle;
	}

	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}

	/**
	 * The parameter has the same capitalised name as the field, so the assignment reaches the
	 * field only through this.
	 */
	public void setDealResult(String DealResult) {
		this.DealResult = DealResult;
	}

	public void setDealRemark(String DealRemark) {
		this.DealRemark = DealRemark;
	}

	public void setFromUserId_T(String fromUserId_T) {
		this.fromUserId_T = fromUserId_T;
	}

	public void setInstanceCreatedBy_T(String instanceCreatedBy_T) {
		this.instanceCreatedBy_T = instanceCreatedBy_T;
	}

	public void setCreatedBy_T(String createdBy_T) {
		this.createdBy_T = createdBy_T;
	}

	public void setGrantorId_T(String grantorId_T) {
		this.grantorId_T = grantorId_T;
	}

	public void setFinishUserId_T(String finishUserId_T) {
		this.finishUserId_T = finishUserId_T;
	}

	public void setTaskStatus_T(String taskStatus_T) {
		this.taskStatus_T = taskStatus_T;
	}

	public void setDuedayStatus_T(String duedayStatus_T) {
		this.duedayStatus_T = duedayStatus_T;
	}

	/**
	 * Unlike attachToEngine, this replaces any engine already set and also accepts null.
	 */
	public void setEngine(IAgpflowEngine engine) {
		this.engine = engine;
	}
	
	
	
	/**
	 * Db Table Name
	 */
	public static final String DbTableName = "SYS_WFTASKDONE";
	/**
	 * Db Resource Id
	 */
	public static final String DbResId = "SYS_WFTaskDone";

	// Db Table columns

	public static final String _TaskId = "TASKID";
	/**
	 * Each constant spells a column name in upper case without separators, matching the field it
	 * follows in the list.
	 */
	public static final String _ProcessId = "PROCESSID";
	public static final String _ProcessCode = "PROCESSCODE";
	public static final String _ProcessName = "PROCESSNAME";
	public static final String _InstanceId = "INSTANCEID";
	public static final String _InstanceCode = "INSTANCECODE";
	public static final String _InstanceName = "INSTANCENAME";
	public static final String _EntityId = "ENTITYID";
	public static final String _EntityName = "ENTITYNAME";
	public static final String _RecordId = "RECORDID";
	public static final String _InstanceCreatedBy = "INSTANCECREATEDBY";
	public static final String _InstanceCreatedOn = "INSTANCECREATEDON";
	public static final String _ActivityGuid = "ACTIVITYGUID";
	public static final String _ActivityId = "ACTIVITYID";
	public static final String _ActivityName = "ACTIVITYNAME";
	public static final String _TaskType = "TASKTYPE";
	public static final String _TaskStatus = "TASKSTATUS";
	public static final String _UserId = "USERID";
	public static final String _OwnerIds = "OWNERIDS";
	public static final String _OwnerNames = "OWNERNAMES";
	public static final String _Participants = "PARTICIPANTS";
	public static final String _Title = "TITLE";
	public static final String _Note = "NOTE";
	public static final String _TaskFlag = "TASKFLAG";
	public static final String _FromUserId = "FROMUSERID";
	public static final String _SignOn = "SIGNON";
	public static final String _GrantorId = "GRANTORID";
	public static final String _FinishUserId = "FINISHUSERID";
	public static final String _FinishOn = "FINISHON";
	public static final String _TaskLast = "TASKLAST";
	public static final String _DueDayStatus = "DUEDAYSTATUS";
	public static final String _DueDayTime = "DUEDAYTIME";
	public static final String _ExpiredLast = "EXPIREDLAST";
	public static final String _RemindCount = "REMINDCOUNT";
	public static final String _SplitId = "SPLITID";
	public static final String _DynamicGroup = "DYNAMICGROUP";
	public static final String _DynamicGroupName = "DYNAMICGROUPNAME";
	public static final String _ActInsId = "ACTINSID";
	public static final String _CreatedOn = "CREATEDON";
	public static final String _CreatedBy = "CREATEDBY";
	public static final String _OuterId = "OUTERID";
	public static final String _ExecutionId = "EXECUTIONID";
	public static final String _InstanceExecutionId = "INSTANCEEXECUTIONID";
	public static final String _ActivityInstanceId = "ACTIVITYINSTANCEID";
	/**
	 * Names are listed for transient fields too, such as innerTypeId, even though those fields are
	 * not mapped to columns.
	 */
	public static final String _InnerTypeId = "INNERTYPEID";
	public static final String _InnerStatusId = "INNERSTATUSID";
	public static final String _ReturnOriginTaskId = "RETURNORIGINTASKID";
	public static final String _ReturnOriginActInsId = "RETURNORIGINACTINSID";
	public static final String _CompensateTaskOf = "COMPENSATETASKOF";
	public static final String _FromTaskId = "FROMTASKID";
	public static final String _ParentTaskId = "PARENTTASKID";
	public static final String _CountSignTypeId = "COUNTSIGNTYPEID";
	public static final String _CooperateTypeId = "COOPERATETYPEID";
	public static final String _DispatchTypeId = "DISPATCHTYPEID";
	public static final String _IsComeBackEnd = "ISCOMEBACKEND";
	public static final String _IsNotExecute = "ISNOTEXECUTE";
	public static final String _EnableRemind = "ENABLEREMIND";
	public static final String _LastRemindOn = "LASTREMINDON";
	public static final String _NextRemindOn = "NEXTREMINDON";
	public static final String _EnableExpired = "ENABLEEXPIRED";
	public static final String _EnableExpiredRemind = "ENABLEEXPIREDREMIND";
	public static final String _LastExpiredRemindOn = "LASTEXPIREDREMINDON";
	public static final String _NextExpiredRemindOn = "NEXTEXPIREDREMINDON";
	public static final String _ExpiredRemindCount = "EXPIREDREMINDCOUNT";
	public static final String _DueDayCalculateTime = "DUEDAYCALCULATETIME";
	public static final String _DueDayNextCalculateTime = "DUEDAYNEXTCALCULATETIME";
	public static final String _EnableDueDayWarn = "ENABLEDUEDAYWARN";
	/**
	 * DueDayWarnTime is one of the columns whose field is persisted, so this name can refer to
	 * stored values.
	 */
	public static final String _DueDayWarnTime = "DUEDAYWARNTIME";
	public static final String _SplitTaskId = "SPLITTASKID";
	public static final String _SplitTaskName = "SPLITTASKNAME";
	public static final String _ParentSplitTaskId = "PARENTSPLITTASKID";
	public static final String _SubSplitTaskId = "SUBSPLITTASKID";
	public static final String _SubSplitTaskName = "SUBSPLITTASKNAME";
	public static final String _EndSplitTaskId = "ENDSPLITTASKID";
	public static final String _EndSplitTaskName = "ENDSPLITTASKNAME";
	public static final String _SignTitle = "SIGNTITLE";
	public static final String _AutoUpdateTitle = "AUTOUPDATETITLE";
	public static final String _WorkContent = "WORKCONTENT";
}
