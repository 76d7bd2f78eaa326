/*
 * History view of one activity instance in a workflow run, with fastjson names in PascalCase. It
 * has an Id but no Table annotation, and seven fields are marked transient. Only the activity
 * instance id, instance id, activity id and name, status, created and finish times, task type and
 * task status are mapped for persistence. The transient fields still travel in JSON under their
 * JSONField names, and every method is a plain accessor with no checks.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class HistoryActivityInstanceInfo extends PropertyEntity
{

    private static final long serialVersionUID = 1L;

    @javax.persistence.Id
    @JSONField(name = "ActivityInstanceId")
    private java.lang.String activityInstanceId;

    @JSONField(name = "InstanceId")
    private java.lang.String instanceId;

    /**
     * Transient for persistence but serialized as ExecutionId, so its value comes from code or
     * JSON rather than from a mapped column.
     */
    @JSONField(name = "ExecutionId")
    @javax.persistence.Transient
    private java.lang.String executionId;

    @JSONField(name = "InstanceExecutionId")
    @javax.persistence.Transient
    private java.lang.String instanceExecutionId;

    @JSONField(name = "ActivityGuid")
    @javax.persistence.Transient
    private java.lang.String activityGuid;

    @JSONField(name = "ActivityId")
    private java.lang.String activityId;

    @JSONField(name = "ActivityName")
    private java.lang.String activityName;

    /**
     * The activityTypeId and typeId fields are separate transient Integers with no default, so
     * each stays null until set.
     */
    @JSONField(name = "ActivityTypeId")
    @javax.persistence.Transient
    private java.lang.Integer activityTypeId;

    @JSONField(name = "TypeId")
    @javax.persistence.Transient
    private java.lang.Integer typeId;

    /**
     * Persisted status as a boxed Integer, null when unset. This class does not tie it to any
     * enum.
     */
    @JSONField(name = "StatusId")
    private java.lang.Integer statusId;

    @JSONField(name = "CreatedOn")
    private Date createdOn;

    @JSONField(name = "CreatedBy")
    @javax.persistence.Transient
    private java.lang.String createdBy;

    /**
     * Persisted, while the matching finishBy field below is transient, so only the finish time
     * survives storage.
     */
    @JSONField(name = "FinishOn")
    private Date finishOn;

    @JSONField(name = "FinishBy")
    @javax.persistence.Transient
    private java.lang.String finishBy;

    /**
     * The taskType and taskStatus fields are persisted strings, and this class defines no
     * column-name constants for them.
     */
    @JSONField(name = "TaskType")
    private java.lang.String taskType;

    @JSONField(name = "TaskStatus")
    private java.lang.String taskStatus;

    public static final String _ActivityInstanceId     = "ACTIVITYINSTANCEID";

    public static final String _InstanceId             = "INSTANCEID";

    /**
     * Constants are declared even for transient fields such as this one; the string alone does not
     * make the field persisted.
     */
    public static final String _ExecutionId            = "EXECUTIONID";

    public static final String _InstanceExecutionId    = "INSTANCEEXECUTIONID";

    public static final String _ActivityGuid           = "ACTIVITYGUID";

    public static final String _ActivityId             = "ACTIVITYID";

    public static final String _ActivityName           = "ACTIVITYNAME";

    public static final String _TypeId                 = "TYPEID";

    public static final String _StatusId               = "STATUSID";

    public static final String _CreatedOn              = "CREATEDON";

    public static final String _CreatedBy              = "CREATEDBY";

    public static final String _FinishOn               = "FINISHON";

    public static final String _FinishBy               = "FINISHBY";

    
    public static final String _OuterId = "OUTERID";
    
    public java.lang.String getActivityInstanceId()
    {
        return this.activityInstanceId;
    }

    public java.lang.String getInstanceId()
    {
        return this.instanceId;
    }

    public java.lang.String getExecutionId()
    {
        return this.executionId;
    }

    public java.lang.String getInstanceExecutionId()
    {
        return this.instanceExecutionId;
    }

    public java.lang.String getActivityGuid()
    {
        return this.activityGuid;
    }

    public java.lang.String getActivityId()
    {
        return this.activityId;
    }

    public java.lang.String getActivityName()
    {
        return this.activityName;
    }

    public java.lang.Integer getActivityTypeId()
    {
        return this.activityTypeId;
    }

    public java.lang.Integer getTypeId()
    {
        return this.typeId;
    }

    public java.lang.Integer getStatusId()
    {
        return this.statusId;
    }

    /**
     * The Date is returned by reference, so changes made by the caller affect this object.
     */
    public Date getCreatedOn()
    {
        return this.createdOn;
    }

    public java.lang.String getCreatedBy()
    {
        return this.createdBy;
    }

    public Date getFinishOn()
    {
        return this.finishOn;
    }

    public java.lang.String getFinishBy()
    {
        return this.finishBy;
    }

    
    public java.lang.String getTaskType()
    {
        return this.taskType;
    }
    
    public java.lang.String getTaskStatus()
    {
        return this.taskStatus;
    }
    public void setActivityInstanceId(java.lang.String activityInstanceId)
    {
        this.activityInstanceId = activityInstanceId;
    }

    public void setInstanceId(java.lang.String instanceId)
    {
        this.instanceId = instanceId;
    }

    public void setExecutionId(java.lang.String executionId)
    {
        this.executionId = executionId;
    }

    public void setInstanceExecutionId(java.lang.String instanceExecutionId)
    {
        this.instanceExecutionId = instanceExecutionId;
    }

    public void setActivityGuid(java.lang.String activityGuid)
    {
        this.activityGuid = activityGuid;
    }

    public void setActivityId(java.lang.String activityId)
    {
        this.activityId = activityId;
    }

    public void setActivityName(java.lang.String activityName)
    {
        this.activityName = activityName;
    }

    public void setActivityTypeId(java.lang.Integer activityTypeId)
    {
        this.activityTypeId = activityTypeId;
    }

    public void setTypeId(java.lang.Integer typeId)
    {
        this.typeId = typeId;
    }

    public void setStatusId(java.lang.Integer statusId)
    {
        this.statusId = statusId;
    }

    /**
     * Stores the caller's Date object itself, not a copy.
     */
    public void setCreatedOn(Date createdOn)
    {
        this.createdOn = createdOn;
    }

    public void setCreatedBy(java.lang.String createdBy)
    {
        this.createdBy = createdBy;
    }

    /**
     * Same by-reference storage as setCreatedOn; null is accepted.
     */
    public void setFinishOn(Date finishOn)
    {
        this.finishOn = finishOn;
    }

    public void setFinishBy(java.lang.String finishBy)
    {
        this.finishBy = finishBy;
    }

    
    public void setTaskType(java.lang.String taskType)
    {
        this.taskType = taskType;
    }
    
    public void setTaskStatus(java.lang.String taskStatus)
    {
        this.taskStatus = taskStatus;
    }
}
