/*
 * Holds one history row of a workflow instance: process and definition ids, record and instance
 * identifiers, status, and who created or completed it and when. Each field carries a fastjson
 * name used for JSON and a column name for the table. Fields also marked @Transient are, under JPA
 * rules, left out of the stored row, yet they still travel in JSON. The static createFrom builds a
 * history object from a live InstanceInfo and blanks its activity lists. The static strings repeat
 * the table name and the column names.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * SYS_WF_HIS_INSTANCE表映射的实体
 */
public class HistoryInstanceInfo extends PropertyEntity {
    private static final long serialVersionUID = 1L;

    @JSONField(name = "ProcessId")
    @Column(name = "PROCESSID")
    private String processId;

    @JSONField(name = "ProcessDefinitionId")
    @Column(name = "PROCESSDEFINITIONID")
    private String processDefinitionId;

    @Id
    @JSONField(name = "InstanceId")
    @Column(name = "INSTANCEID")
    private String instanceId;

    @Transient
    @JSONField(name = "ProcessTypeId")
    @Column(name = "PROCESSTYPEID")
    private Integer processTypeId = 0;

    @Transient
    @JSONField(name = "ProcessCode")
    @Column(name = "PROCESSCODE")
    private String processCode;

    @JSONField(name = "ProcessName")
    @Column(name = "PROCESSNAME")
    private String processName;

    @Transient
    @JSONField(name = "EntityId")
    @Column(name = "ENTITYID")
    private String entityId;

    @Transient
    @JSONField(name = "EntityName")
    @Column(name = "ENTITYNAME")
    private String entityName;

    @JSONField(name = "RecordId")
    @Column(name = "RECORDID")
    private String recordId;

    @JSONField(name = "InstanceCode")
    @Column(name = "INSTANCECODE")
    private String instanceCode;

    @JSONField(name = "InstanceName")
    @Column(name = "INSTANCENAME")
    private String instanceName;

    /**
     * This field is persisted and starts at 0, so a new object writes 0 unless it is set. Calling
     * setStatusId(null) replaces that default with null.
     */
    @JSONField(name = "StatusId")
    @Column(name = "STATUSID")
    private Integer statusId = 0;

    @Transient
    @JSONField(name = "StartType")
    @Column(name = "STARTTYPE")
    private Integer startType = 0;

    @Transient
    @JSONField(name = "InstanceSeed")
    @Column(name = "INSTANCESEED")
    private Integer instanceSeed;

    /**
     * This field is transient. After cloning, createFrom overwrites it with an empty string, so
     * every object built by createFrom starts with no activity ids, whatever the source held.
     */
    @Transient
    @JSONField(name = "ActivityIds")
    @Column(name = "ACTIVITYIDS")
    private String activityIds;

    @Transient
    @JSONField(name = "ActivityNames")
    @Column(name = "ACTIVITYNAMES")
    private String activityNames;

    @JSONField(name = "CreatedBy")
    @Column(name = "CREATEDBY")
    private String createdBy;

    @JSONField(name = "CreatedOn")
    @Column(name = "CREATEDON")
    private Date createdOn;

    @Transient
    @JSONField(name = "CompletedBy")
    @Column(name = "COMPLETEDBY")
    private String completedBy;

    @JSONField(name = "CompletedOn")
    @Column(name = "COMPLETEDON")
    private Date completedOn;

    @Transient
    @JSONField(name = "SuspendedBy")
    @Column(name = "SUSPENDEDBY")
    private String suspendedBy;

    @Transient
    @JSONField(name = "SuspendedOn")
    @Column(name = "SUSPENDEDON")
    private Date suspendedOn;

    @Transient
    @JSONField(name = "ResumedBy")
    @Column(name = "RESUMEDBY")
    private String resumedBy;

    @Transient
    @JSONField(name = "ResumedOn")
    @Column(name = "RESUMEDON")
    private Date resumedOn;

    public static final String DbTableName = "SYS_WF_HIS_INSTANCE";

    public static final String DbResId = "SYS_WF_HIS_Instance";

    public final static String _InstanceId = "INSTANCEID";

    public final static String _ProcessId = "PROCESSID";

    public final static String _ProcessDefinitionId = "PROCESSDEFINITIONID";

    public final static String _ProcessTypeId = "PROCESSTYPEID";

    public final static String _ProcessCode = "PROCESSCODE";

    public final static String _ProcessName = "PROCESSNAME";

    public final static String _EntityId = "ENTITYID";

    public final static String _EntityName = "ENTITYNAME";

    public final static String _RecordId = "RECORDID";

    public final static String _InstanceCode = "INSTANCECODE";

    public final static String _InstanceName = "INSTANCENAME";

    public final static String _StatusId = "STATUSID";

    public final static String _StartType = "STARTTYPE";

    public final static String _InstanceSeed = "INSTANCESEED";

    public final static String _ActivityIds = "ACTIVITYIDS";

    public final static String _ActivityNames = "ACTIVITYNAMES";

    public final static String _CreatedBy = "CREATEDBY";

    public final static String _CreatedOn = "CREATEDON";

    public final static String _CompletedBy = "COMPLETEDBY";

    public final static String _CompletedOn = "COMPLETEDON";

    public final static String _SuspendedBy = "SUSPENDEDBY";

    public final static String _SuspendedOn = "SUSPENDEDON";

    public final static String _ResumedBy = "RESUMEDBY";

    public final static String _ResumedOn = "RESUMEDON";

    public final static String _IsLocked = "ISLOCKED";

    public final static String _LockedTime = "LOCKEDTIME";

    public final static String _LockedBy = "LOCKEDBY";

    public final static String _LockedContextId = "LOCKEDCONTEXTID";

    public final static String _DataVersion = "DATAVERSION";

    public final static String _OuterId = "OUTERID";

    /**
     * Builds the history object by passing the live instance to SerializeFactory.clone with this
     * class as the target type, then casting the result. Any exception is printed to standard
     * error and null is returned, so callers must check for null before using the result.
     */
    public static HistoryInstanceInfo createFrom(InstanceInfo instance) {
        try {
            HistoryInstanceInfo hii = (HistoryInstanceInfo) SerializeFactory.clone(instance, HistoryInstanceInfo.class);
            // These two resets run after the clone so they win over whatever the source carried.
            // For example, a source with ActivityIds "a1" yields a history object whose
            // ActivityIds is "".
            hii.setActivityNames("");
            hii.setActivityIds("");
            return hii;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Getters return the fields directly. Nothing is computed or defaulted on read.
     */
    public String getProcessId() {
        return processId;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Integer getProcessTypeId() {
        return processTypeId;
    }

    public String getProcessCode() {
        return processCode;
    }

    public String getProcessName() {
        return processName;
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

    public String getInstanceCode() {
        return instanceCode;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public Integer getStartType() {
        return startType;
    }

    public Integer getInstanceSeed() {
        return instanceSeed;
    }

    public String getActivityIds() {
        return activityIds;
    }

    public String getActivityNames() {
        return activityNames;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * This returns the stored Date reference itself, so a caller that mutates it also changes the
     * value held by this entity.
     */
    public Date getCreatedOn() {
        return createdOn;
    }

    public String getCompletedBy() {
        return completedBy;
    }

    public Date getCompletedOn() {
        return completedOn;
    }

    public String getSuspendedBy() {
        return suspendedBy;
    }

    public Date getSuspendedOn() {
        return suspendedOn;
    }

    public String getResumedBy() {
        return resumedBy;
    }

    public Date getResumedOn() {
        return resumedOn;
    }

    /**
     * Setters assign the argument as given with no checks, and null is accepted for every field.
     */
    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setProcessDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setProcessTypeId(Integer processTypeId) {
        this.processTypeId = processTypeId;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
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

    public void setInstanceCode(String instanceCode) {
        this.instanceCode = instanceCode;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    /**
     * Passing null here removes the default 0 that a new object starts with.
     */
    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public void setStartType(Integer startType) {
        this.startType = startType;
    }

    public void setInstanceSeed(Integer instanceSeed) {
        this.instanceSeed = instanceSeed;
    }

    public void setActivityIds(String activityIds) {
        this.activityIds = activityIds;
    }

    /**
     * createFrom calls this with an empty string. Any later call replaces that value.
     */
    public void setActivityNames(String activityNames) {
        this.activityNames = activityNames;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public void setCompletedBy(String completedBy) {
        this.completedBy = completedBy;
    }

    public void setCompletedOn(Date completedOn) {
        this.completedOn = completedOn;
    }

    public void setSuspendedBy(String suspendedBy) {
        this.suspendedBy = suspendedBy;
    }

    public void setSuspendedOn(Date suspendedOn) {
        this.suspendedOn = suspendedOn;
    }

    public void setResumedBy(String resumedBy) {
        this.resumedBy = resumedBy;
    }

    /**
     * This stores the caller's Date reference. Later changes to that Date object therefore show up
     * in this entity.
     */
    public void setResumedOn(Date resumedOn) {
        this.resumedOn = resumedOn;
    }
}
