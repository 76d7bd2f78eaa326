/*
 * Persistent timer attached to one activity of a workflow instance, mapped to SYS_WFTIMER. Its
 * kind and state are stored as the ordinals typeId and statusId, with typed access through
 * TimerType and TimerStatus. A timer is created Waiting and can run only while still Waiting, as
 * getCanExecute reports. CancelTimer moves it to Cancel and stamps who finished it and when.
 * JSONField names make the JSON keys PascalCase, except for note.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agpflow.engine.entity.process.Activity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Table(name = "SYS_WFTIMER")
public class TimerInfo extends PropertyEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Not filled by the constructor, unlike TaskUserInfo's key; the caller has to assign it.
     */
    @JSONField(name = "TimerId")
    @Id
    private String timerId;
    @JSONField(name = "AppId")
    private String appId;
    @JSONField(name = "InstanceId")
    private String instanceId;
    @JSONField(name = "ProcessId")
    private String processId;
    @JSONField(name = "ExecutionId")
    private String executionId;
    @JSONField(name = "ActivityInstanceId")
    private String activityInstanceId;
    @JSONField(name = "ActivityGuid")
    private String activityGuid;
    @JSONField(name = "ActivityId")
    private String activityId;
    @JSONField(name = "ActivityName")
    private String activityName;
    /**
     * TimerType ordinal (0 WaitActivityTimer, 1 AutoSubmitTimer); the constructor leaves it null
     * until setTimerType or setTypeId runs.
     */
    @JSONField(name = "TypeId")
    private Integer typeId;
    /**
     * TimerStatus ordinal: 0 Waiting, 1 Complete, 2 Cancel.
     */
    @JSONField(name = "StatusId")
    private Integer statusId;
    @JSONField(name = "CheckExpression")
    private String checkExpression;
    @JSONField(name = "ContextXml")
    private String contextXml;
    @JSONField(name = "CreatedBy")
    private String createdBy;
    @JSONField(name = "CreatedOn")
    private Date createdOn;
    @JSONField(name = "FinishBy")
    private String finishBy;
    @JSONField(name = "FinishOn")
    private Date finishOn;
    @JSONField(name = "Brhno")
    private String brhno;
    @JSONField(name = "note")
    private String note;

    /**
     * Transient, so it is outside the JPA column mapping and has no column constant below.
     */
    @Transient
    private String cfigId;

    /**
     * Sets statusId to 0 (Waiting); every other field, the key included, stays null.
     */
    public TimerInfo() {
        this.setTimerStatus(TimerStatus.Waiting);
    }

    /**
     * Copies only the activity's id and name; activityGuid and activityInstanceId keep whatever
     * they held.
     */
    public void SetActivity(Activity activity) {
        this.activityId = activity.ActivityId;
        this.activityName = activity.ActivityName;
    }

    /**
     * Reads statusId back through TimerStatus.valueOf, which gives EnumUtil Waiting as the
     * fallback.
     */
    public TimerStatus getTimerStatus() {
        return TimerStatus.valueOf(this.statusId);
    }

    /**
     * Stores the ordinal, so reordering the TimerStatus constants would change the meaning of rows
     * already saved.
     */
    public void setTimerStatus(TimerStatus status) {
        this.statusId = status.ordinal();
    }

    /**
     * Same pattern as getTimerStatus, with WaitActivityTimer as the fallback handed to EnumUtil.
     */
    public TimerType getTimerType() {
        return TimerType.valueOf(typeId);
    }

    public void setTimerType(TimerType type) {
        this.typeId = type.ordinal();
    }

    /**
     * True only for Waiting; after CancelTimer, or once statusId holds Complete, it returns false.
     */
    public boolean getCanExecute() {

        return this.getTimerStatus() == TimerStatus.Waiting;
    }

    /**
     * Sets Cancel whatever the current status, so a Complete timer would also end as Cancel.
     * finishBy and finishOn record the given user id and the time from GeneralUtil.Now().
     */
    public void CancelTimer(String userId) {
        this.setTimerStatus(TimerStatus.Cancel);
        this.finishBy = userId;
        this.finishOn = GeneralUtil.Now();
    }

    public static final String DbTableName = "SYS_WFTIMER";

    public static final String DbResId = "SYS_WFTimer";
    public static final String _TimerId = "TIMERID";
    public static final String _InstanceId = "INSTANCEID";
    public static final String _ExecutionId = "EXECUTIONID";
    public static final String _ActivityInstanceId = "ACTIVITYINSTANCEID";
    public static final String _ActivityGuid = "ACTIVITYGUID";
    public static final String _ActivityId = "ACTIVITYID";
    public static final String _ActivityName = "ACTIVITYNAME";
    public static final String _TypeId = "TYPEID";
    public static final String _StatusId = "STATUSID";
    public static final String _CheckExpression = "CHECKEXPRESSION";
    public static final String _ContextXml = "CONTEXTXML";
    public static final String _CreatedBy = "CREATEDBY";
    public static final String _CreatedOn = "CREATEDON";
    public static final String _FinishBy = "FINISHBY";
    public static final String _FinishOn = "FINISHON";

    public String getTimerId() {
        return timerId;
    }

    public String getAppId() {
        return appId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getProcessId() {
        return processId;
    }

    public String getExecutionId() {
        return executionId;
    }

    public String getActivityInstanceId() {
        return activityInstanceId;
    }

    public String getActivityGuid() {
        return activityGuid;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public String getCheckExpression() {
        return checkExpression;
    }

    public String getContextXml() {
        return contextXml;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public String getFinishBy() {
        return finishBy;
    }

    public Date getFinishOn() {
        return finishOn;
    }

    public String getBrhno() {
        return brhno;
    }

    public String getNote() {
        return note;
    }

    public String getCfigId() {
        return cfigId;
    }

    public void setTimerId(String timerId) {
        this.timerId = timerId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    public void setActivityInstanceId(String activityInstanceId) {
        this.activityInstanceId = activityInstanceId;
    }

    public void setActivityGuid(String activityGuid) {
        this.activityGuid = activityGuid;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public void setCheckExpression(String checkExpression) {
        this.checkExpression = checkExpression;
    }

    public void setContextXml(String contextXml) {
        this.contextXml = contextXml;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public void setFinishBy(String finishBy) {
        this.finishBy = finishBy;
    }

    public void setFinishOn(Date finishOn) {
        this.finishOn = finishOn;
    }

    public void setBrhno(String brhno) {
        this.brhno = brhno;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCfigId(String cfigId) {
        this.cfigId = cfigId;
    }

}
