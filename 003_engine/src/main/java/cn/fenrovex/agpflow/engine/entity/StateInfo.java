/*
 * Records one state that a workflow instance enters, as a row of SYS_WFSTATE. A row holds the
 * instance, execution branch and activity instance it belongs to, the activity it stands for, its
 * status and a sequence number. A new object already has a fresh id, Running status and a creation
 * time. The setActivity overloads, setActivityInstance and setContext then fill the links from
 * different sources, each covering a different subset of fields. Status and activity type are kept
 * as integers and turned back into enums by the transient getters, which fastjson leaves out of
 * serialization.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ActivityType;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 流程状态
 */
@Table(name = "SYS_WFSTATE")
public class StateInfo extends PropertyEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 编号
	 */
	@Id
	@JSONField(name = "StateId")
	private String stateId;

	/**
	 * 流程实例Id
	 */
	@JSONField(name = "InstanceId")
	private String instanceId;

	/**
	 * 流程分支Id
	 */
	@JSONField(name = "ExecutionId")
	private String executionId;

	/**
	 * 活动实例Id
	 */
	@JSONField(name = "ActivityInstanceId")
	private String activityInstanceId;

	/**
	 * 活动编号
	 */
	@JSONField(name = "ActivityId")
	private String activityId;

	/**
	 * 活动名称
	 */
	@JSONField(name = "ActivityName")
	private String activityName;

	/**
	 * 活动Guid
	 */
	@JSONField(name = "ActivityGuid")
	private String activityGuid;

	/**
	 * 活动类型Id
	 */
	@JSONField(name = "ActivityTypeId")
	private Integer activityTypeId = 0;

	/**
	 * 状态Id
	 */
	@JSONField(name = "StatusId")
	private Integer statusId = 0;

	/**
	 * 序号
	 */
	@JSONField(name = "SeqNumber")
	private Integer seqNumber = 0;

	/**
	 * Set once by the constructor to the current time. The JSON keys of these fields are the
	 * PascalCase names given in JSONField, not the camelCase field names.
	 */
	@JSONField(name = "CreatedOn")
	private Date createdOn;

	/**
	 * 数据库表名
	 */
	public static final String DbTableName = "SYS_WFSTATE";

	/**
	 * 资源实体Id
	 */
	public static final String DbResId = "SYS_WFState";

	/**
	 * 编号
	 */
	public static final String _StateId = "STATEID";

	/**
	 * 流程实例Id
	 */
	public static final String _InstanceId = "INSTANCEID";

	/**
	 * 流程分支Id
	 */
	public static final String _ExecutionId = "EXECUTIONID";

	/**
	 * 活动实例Id
	 */
	public static final String _ActivityInstanceId = "ACTIVITYINSTANCEID";

	/**
	 * 活动编号
	 */
	public static final String _ActivityId = "ACTIVITYID";

	/**
	 * 状态Id
	 */
	public static final String _StatusId = "STATUSID";

	/**
	 * 序号
	 */
	public static final String _SeqNumber = "SEQNUMBER";

	public static final String _CreatedOn = "CREATEDON";

	/**
	 * 创建一个流程状态
	 */
	public StateInfo() {
		// Each construction draws its own UUID, so every new state has its own id unless
		// setStateId replaces it.
		this.stateId = GeneralUtil.UUID();
		this.setActivityStatus(ActivityInstanceStatus.Running);
		this.createdOn = GeneralUtil.Now();
	}

	/**
	 * 设置活动信息
	 */
	public void setActivity(Activity activity) {
		// Copies id, name and type from the process definition activity but leaves activityGuid as
		// it was.
		this.activityId = activity.ActivityId;
		this.activityName = activity.getActivityName();
		this.activityTypeId = activity.ActivityType.getValue();
	}

	/**
	 * 设置活动状态
	 */
	public void setActivityStatus(ActivityInstanceStatus v) {
		// Stores the enum's ordinal, so the saved number depends on the declaration order of
		// ActivityInstanceStatus. Reordering its constants changes what already stored values
		// mean.
		this.statusId = v.ordinal();
	}

	/**
	 * 活动状态
	 */
	@Transient
	@JSONField(serialize = false)
	public ActivityInstanceStatus getActivityStatus() {
		// Reads the stored integer back through ActivityInstanceStatus.valueOf(int). A value
		// written by setStatusId goes through the same lookup.
		return ActivityInstanceStatus.valueOf(this.statusId);
	}

	/**
	 * 活动信息
	 */
	public void setActivity(TaskInfo task) {
		// Copies id, name and guid from the task but leaves activityTypeId unchanged, so it keeps
		// 0 or an earlier value.
		this.activityId = task.getActivityId();
		this.activityName = task.getActivityName();
		this.activityGuid = task.getActivityGuid();
	}

	/**
	 * 活动信息
	 */
	public void setActivityInstance(ActivityInstanceInfo actIns) {
		// Fills the instance, execution and activity links from an activity instance. Type and
		// seqNumber are left as they were.
		this.instanceId = actIns.getInstanceId();
		this.activityInstanceId = actIns.getActivityInstanceId();
		this.executionId = actIns.getExecutionId();
		this.activityGuid = actIns.getActivityGuid();
		this.activityId = actIns.getActivityId();
		this.activityName = actIns.getActivityName();
	}

	/**
	 * 设置执行上下文
	 */
	public void setContext(WorkflowContext context) {
		// Takes the instance, branch and current activity instance ids from the context. It then
		// sets the activity fields through setActivity(Activity), which leaves activityGuid as it
		// was. seqNumber is drawn from the instance's nextId().
		this.instanceId = context.getInstance().getInstanceId();
		this.executionId = context.getExecutionId();
		this.activityInstanceId = context.getCurrentActivityInstance().getActivityInstanceId();
		this.setActivity(context.getCurrentActivity());
		this.seqNumber = context.getInstance().nextId();
	}

	/**
	 * 活动类型
	 */
	@Transient
	@JSONField(serialize = false)
	public ActivityType getActivityType() {
		// activityTypeId starts at 0 and changes only through setActivity(Activity) or
		// setActivityTypeId. A state filled from a task alone is therefore looked up with 0.
		return ActivityType.valueOf(this.activityTypeId);
	}





	public String getStateId() {
		return this.stateId;
	}

	public String getInstanceId() {
		return this.instanceId;
	}

	public String getExecutionId() {
		return this.executionId;
	}

	public String getActivityInstanceId() {
		return this.activityInstanceId;
	}

	public String getActivityId() {
		return this.activityId;
	}

	public String getActivityName() {
		return this.activityName;
	}

	public String getActivityGuid() {
		return this.activityGuid;
	}

	public Integer getActivityTypeId() {
		return this.activityTypeId;
	}

	public Integer getStatusId() {
		return this.statusId;
	}

	public Integer getSeqNumber() {
		return this.seqNumber;
	}

	public Date getCreatedOn() {
		return this.createdOn;
	}



	public void setStateId(String stateId)
	{
		this.stateId = stateId;
	}

	public void setInstanceId(String instanceId)
	{
		this.instanceId = instanceId;
	}

	public void setExecutionId(String executionId)
	{
		this.executionId = executionId;
	}

	public void setActivityInstanceId(String activityInstanceId)
	{
		this.activityInstanceId = activityInstanceId;
	}

	public void setActivityId(String activityId)
	{
		this.activityId = activityId;
	}

	public void setActivityName(String activityName)
	{
		this.activityName = activityName;
	}

	public void setActivityGuid(String activityGuid)
	{
		this.activityGuid = activityGuid;
	}

	public void setActivityTypeId(Integer activityTypeId)
	{
		this.activityTypeId = activityTypeId;
	}

	/**
	 * Writes the raw number with no check against ActivityInstanceStatus. setActivityStatus is the
	 * way to store an enum value.
	 */
	public void setStatusId(Integer statusId)
	{
		this.statusId = statusId;
	}

	public void setSeqNumber(Integer seqNumber)
	{
		this.seqNumber = seqNumber;
	}

	public void setCreatedOn(Date createdOn)
	{
		this.createdOn = createdOn;
	}

}
