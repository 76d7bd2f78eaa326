/*
 * Trace of one activity visit within a process instance, mapped to SYS_WFACTIVITYINSTANCE, with
 * JSONField giving the names used by fastjson. Integer columns for status and trace type are read
 * and written through the TraceStatus and TraceType accessors. setActivity and setExecution copy
 * data in from the process model and the execution. The createXxxTrace methods build a fresh
 * Processing trace from this one's activity data, differing only in the TraceType they stamp.
 * finishTrace closes a trace.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ActivityType;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Table(name = "SYS_WFACTIVITYINSTANCE")
public class ActivityInstanceInfo extends PropertyEntity {

	private static final long serialVersionUID = 1L;
	
	@Id
	@JSONField(name = "ActivityInstanceId")
	@Column(name = "ACTIVITYINSTANCEID")
    private String activityInstanceId;
	@JSONField(name = "InstanceId")
	@Column(name = "INSTANCEID")
    private String instanceId;
	@Transient
	@JSONField(name = "ExecutionId")
	@Column(name = "EXECUTIONID")
	private String executionId;
	@Transient
	@JSONField(name = "InstanceExecutionId")
	@Column(name = "INSTANCEEXECUTIONID")
	private String instanceExecutionId;
	@Transient
	@JSONField(name = "ActivityGuid")
	@Column(name = "ACTIVITYGUID")
	private String activityGuid;
	@JSONField(name = "ActivityId")
	@Column(name = "ACTIVITYID")
    private String activityId;
	@JSONField(name = "ActivityName")
	@Column(name = "ACTIVITYNAME")
    private String activityName;
	/**
	 * Has no column. It holds ActivityType.getValue, copied in by setActivity, and is unrelated to
	 * typeId, which holds the trace type.
	 */
	@JSONField(name = "ActivityTypeId")
	@Transient
    private Integer activityTypeId;
	/**
	 * Holds the TraceType ordinal written by setActInsType.
	 */
	@Transient
	@JSONField(name = "TypeId")
	@Column(name = "TYPEID")
	private Integer typeId;
	/**
	 * Holds the TraceStatus ordinal written by setStatus.
	 */
	@JSONField(name = "StatusId")
	@Column(name = "STATUSID")
	private Integer statusId;
	@JSONField(name = "CreatedOn")
	@Column(name = "CREATEDON")
    private Date createdOn;
	@Transient
	@JSONField(name = "CreatedBy")
	@Column(name = "CREATEDBY")
    private String createdBy;
	@JSONField(name = "FinishOn")
	@Column(name = "FINISHON")
    private Date finishOn;
	@Transient
	@JSONField(name = "FinishBy")
	@Column(name = "FINISHBY")
    private String finishBy;
	@JSONField(name = "OuterId")
    private String outerId;
	@JSONField(name = "TaskType")
	private String taskType;
	@JSONField(name = "TaskStatus")
	private String taskStatus;
	@Transient
	@JSONField(name = "WebUIType")
    private Integer webUIType;
	@Transient
	@JSONField(name = "MobUIType")
    private Integer mobUIType;
	
	public static final String DbTableName = "SYS_WFACTIVITYINSTANCE";
	public static final String DbResId = "SYS_WFActivityInstance";

	public static final String _ActivityInstanceId = "ACTIVITYINSTANCEID";
	public static final String _InstanceId = "INSTANCEID";
	public static final String _ExecutionId = "EXECUTIONID";
	public static final String _InstanceExecutionId = "INSTANCEEXECUTIONID";
	public static final String _ActivityGuid = "ACTIVITYGUID";
	public static final String _ActivityId = "ACTIVITYID";
	public static final String _ActivityName = "ACTIVITYNAME";
	public static final String _TypeId = "TYPEID";
	public static final String _StatusId = "STATUSID";
	public static final String _CreatedOn = "CREATEDON";
	public static final String _CreatedBy = "CREATEDBY";
	public static final String _FinishOn = "FINISHON";
	public static final String _FinishBy = "FINISHBY";
	public static final String _OuterId = "OUTERID";

	/**
	 * serialize=false keeps the derived enum out of JSON, so only StatusId is emitted.
	 */
	@JSONField(serialize = false)
	public TraceStatus getStatus() {
		return TraceStatus.valueOf(this.statusId);
	}

    public void setStatus(TraceStatus v) {
        // Stores the ordinal, so reordering the TraceStatus constants would change the meaning of
        // stored rows. The caller must pass a non-null value.
        statusId = v.ordinal();
    }

	@JSONField(serialize = false)
	public ActivityType getActivityType() {
		// The activity type is stored through getValue, while the trace enums use ordinal, so the
		// two encodings differ.
		return ActivityType.valueOf(activityTypeId);
	}

	@JSONField(serialize = false)
	public TraceType getActInsType() {
		// Converts the raw typeId through TraceType.valueOf.
		return TraceType.valueOf(this.typeId);
	}

    public void setActInsType(TraceType v) {
		typeId = v.ordinal();
	}

	public boolean isFinish() {
		// True only when the stored status maps to TraceStatus.Finish.
		return getStatus() == TraceStatus.Finish;
	}

    public void setExecution(ExecutionInfo execution) {
        // A null execution leaves executionId and instanceExecutionId unchanged instead of
        // clearing them.
        if (execution == null) {
            return;
        }
        executionId = execution.getExecutionId();
        instanceExecutionId = execution.getInstanceExecutionId();
    }

	/**
	 * The activity must be non-null. It copies id, name, type value and both UI types, but not
	 * activityGuid.
	 */
	public void setActivity(Activity activity) {
		activityId = activity.ActivityId;
		activityName = activity.ActivityName;
		activityTypeId = activity.getActivityType().getValue();
        mobUIType = activity.getMobUIType();
        webUIType = activity.getWebUIType();
	}

    /**
     * 完成当前的活动环节
     *
     * @param completeTime 完成时间
     * @param completeBy   完成人
     */
    public void finishTrace(Date completeTime, String completeBy) {
		finishOn = completeTime;
		finishBy = completeBy;
		// The status is set after the finish time and user, so a trace with isFinish true already
		// carries both.
		setStatus(TraceStatus.Finish);
	}

    public void finishTrace(UserInfo user, Date completeTime) {
        // A null user id is stored as an empty string. The user object itself must be non-null.
        this.finishTrace(completeTime, (user.getUserId() == null) ? "" : user.getUserId());
    }

    /**
     * Creates a ReturnTrace copy of this trace; the settings are explained at createTrace.
     */
    public ActivityInstanceInfo createReturnTrace(ActivityInstanceInfo fromTace, Date createTime, String operateUser) {
        return createTrace(fromTace, createTime, operateUser, TraceType.ReturnTrace);
    }

    /**
     * The new trace gets a fresh UUID and copies instance, execution, activity, guid, type and UI
     * fields from this trace. It does not copy instanceExecutionId, finish data, outerId, taskType
     * or taskStatus. For example, a finished trace passed through createNormalTrace(now, "u1")
     * yields a new id, the same activity, status Processing, type NormalTrace and no finish time.
     */
    public ActivityInstanceInfo createTrace(
            ActivityInstanceInfo fromTace,
            Date createTime,
            String operateUser,
            TraceType traceType) {
		ActivityInstanceInfo actIns = new ActivityInstanceInfo();
		actIns.activityInstanceId = GeneralUtil.UUID();
		actIns.instanceId = this.instanceId;
		actIns.executionId = this.executionId;
		actIns.activityId = this.activityId;
		actIns.activityName = this.activityName;
		actIns.activityGuid = this.activityGuid;
		actIns.activityTypeId = this.activityTypeId;
        actIns.webUIType = this.webUIType;
        actIns.mobUIType = this.mobUIType;
		actIns.createdOn = createTime;
		actIns.createdBy = operateUser;
		actIns.setStatus(TraceStatus.Processing);
		actIns.setActInsType(traceType);
		return actIns;
	}

    /**
     * Same copy as createTrace, stamped as ComeBackTrace.
     */
    public ActivityInstanceInfo createComeBackTrace(ActivityInstanceInfo fromTace, Date createTime, String operateUser) {
        return createTrace(fromTace, createTime, operateUser, TraceType.ComeBackTrace);
    }

    /**
     * Passes null as the source trace, since a normal trace has no origin.
     */
    public ActivityInstanceInfo createNormalTrace(Date createTime, String operateUser) {
        return createTrace(null, createTime, operateUser, TraceType.NormalTrace);
    }

    //#region 获取器
    public String getActivityInstanceId() { return this.activityInstanceId; }

    public String getInstanceId() { return this.instanceId; }
    
    public String getExecutionId() { return this.executionId; }

    public String getInstanceExecutionId() { return this.instanceExecutionId; }

    public String getActivityGuid() { return this.activityGuid; }
    
    public String getActivityId() { return this.activityId; }

    public String getActivityName() { return this.activityName; }

    public Integer getActivityTypeId() { return this.activityTypeId; }

    /**
     * Returns the raw TraceType ordinal, not the enum.
     */
    public Integer getTypeId() { return this.typeId; }

    public Integer getStatusId() { return this.statusId; }

    public Date getCreatedOn() { return this.createdOn; }

    public String getCreatedBy() { return this.createdBy; }

    public Date getFinishOn() { return this.finishOn; }

    public String getFinishBy() { return this.finishBy; }

    public String getOuterId() { return this.outerId; }
    
    public String getTaskType() { return this.taskType; }
    
    public String getTaskStatus() { return this.taskStatus; }

    public Integer getWebUIType() { return this.webUIType; }

    public Integer getMobUIType() { return this.mobUIType; }
    //#endregion

    //#region 设置器
    public void setActivityInstanceId(String activityInstanceId) { this.activityInstanceId = activityInstanceId; }

    public void setInstanceId(String instanceId) { this.instanceId = instanceId; }
    
    public void setExecutionId(String executionId) { this.executionId = executionId; }

    public void setInstanceExecutionId(String instanceExecutionId) { this.instanceExecutionId = instanceExecutionId; }

    public void setActivityGuid(String activityGuid) { this.activityGuid = activityGuid; }

    public void setActivityId(String activityId) { this.activityId = activityId; }

    public void setActivityName(String activityName) { this.activityName = activityName; }

    /**
     * Raw setter; getActivityType reads this value through ActivityType.valueOf.
     */
    public void setActivityTypeId(Integer activityTypeId) { this.activityTypeId = activityTypeId; }

    public void setTypeId(Integer typeId) { this.typeId = typeId; }

    /**
     * Raw setter; getStatus and isFinish read the number through TraceStatus.valueOf.
     */
    public void setStatusId(Integer statusId) { this.statusId = statusId; }

    public void setCreatedOn(Date createdOn) { this.createdOn = createdOn; }
    
    public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }

    public void setFinishOn(Date finishOn) { this.finishOn = finishOn; }

    public void setFinishBy(String finishBy) { this.finishBy = finishBy; }

    public void setOuterId(String outerId) { this.outerId = outerId; }
    
    public void setTaskType(String taskType) { this.taskType = taskType; }

    public void setTaskStatus(String taskStatus) { this.taskStatus = taskStatus; }
    
    public void setWebUIType(Integer webUIType) { this.webUIType = webUIType; }

    public void setMobUIType(Integer mobUIType) { this.mobUIType = mobUIType; }
    //#endregion
}
