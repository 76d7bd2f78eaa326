/*
 * Holds one persisted process-instance row whose whole runtime model lives in the state column as
 * JSON. The first call to getInstanceInfo parses that JSON into an InstanceInfo, links it back to
 * this row and links each task to it, then returns that cached object on later calls. The task,
 * finished-task and return-history lookups, along with save and remove, all work on that cached
 * object. Edits made there reach state only when updateBeforeInsert serializes the object back, so
 * that call must run before the row is written.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Table(
        name = "SYS_WFINSTANCESTATE"
)
public class InstanceState extends PropertyEntity {
    private static final long serialVersionUID = 1L;
    @Id
    private String instanceId;
    private String entityId;
    private String recordId;
    /**
     * JSON text of the InstanceInfo, written by updateBeforeInsert and read lazily by
     * getInstanceInfo.
     */
    private String state;
    /**
     * Stored as a number and read as a boolean by isLocked through Convert.toBoolean.
     */
    private Integer isLocked;
    private Date lockedTime;
    private String lockedBy;
    private String lockedContextId;
    /**
     * Filled with a fresh UUID by updateBeforeInsert while still null; an existing value is kept.
     */
    private String dataVersion;
    private String createdBy;
    private Date createdOn;
    private String updatedBy;
    private Date updatedOn;
    private String outerId;
    /**
     * Table and column names as upper-case strings, for building queries against this table.
     */
    public static final String _DbTableName = "SYS_WFINSTANCESTATE";
    public static final String _InstanceStateId = "INSTANCESTATEID";
    public static final String _InstanceId = "INSTANCEID";
    public static final String _EntityId = "ENTITYID";
    public static final String _RecordId = "RECORDID";
    public static final String _State = "STATE";
    public static final String _IsLocked = "ISLOCKED";
    public static final String _LockedTime = "LOCKEDTIME";
    public static final String _LockedBy = "LOCKEDBY";
    public static final String _LockedContextId = "LOCKEDCONTEXTID";
    public static final String _DataVersion = "DATAVERSION";
    public static final String _OuterId = "OUTERID";
    /**
     * Parsed form of state, excluded from JSON output and from persistence, so only the state
     * string is stored.
     */
    @JSONField(
            serialize = false
    )
    @Transient
    private InstanceInfo instanceInfo;

    public boolean isLocked() {
        return Convert.toBoolean(this.isLocked);
    }

    /**
     * Order matters: the data version is set first, then InstanceInfo runs its own pre-insert
     * update, and only then is it serialized, so that update is captured in state. Needs a cached
     * instanceInfo or a non-null state; otherwise getInstanceInfo returns null and the next call
     * throws a NullPointerException.
     */
    public void updateBeforeInsert() throws Exception {
        if(this.getDataVersion() == null) {
            this.setDataVersion(GeneralUtil.UUID());
        }

        this.getInstanceInfo().updateBeforeInsert();
        this.state = SerializeFactory.toJson(this.getInstanceInfo(), true);
    }

    @JSONField(
            serialize = false
    )
    public InstanceInfo getInstanceInfo() {
        // Lazily deserialize the instance info from the stored state JSON
        if(this.instanceInfo == null && this.state != null) {
            this.instanceInfo = (InstanceInfo)SerializeFactory.parseJsonByCustumDate(this.state, InstanceInfo.class);
            // The back-links let the parsed model reach this row and each task reach its instance;
            // only entries from getTaskInfos are linked here, not finished tasks or return
            // histories.
            this.instanceInfo.setInstanceState(this);

            for(TaskInfo t : this.instanceInfo.getTaskInfos()) {
                t.setInstance(this.instanceInfo);
            }
        }

        return this.instanceInfo;
    }

    @Override
    public Object[] _cacheKeys() {
        // Two keys: the entity key from get_KeyId and the record id.
        return new Object[]{this.get_KeyId(), this.getRecordId()};
    }

    /**
     * Searches only the to-do list and returns every match; equals is called on each task's
     * activity instance id, so a to-do task with a null id there throws, while a null argument
     * matches nothing.
     */
    public List<TaskInfo> getTaskInfosByActivityInstanceId(String activityInstanceId) {
        return CollectionUtil.find(this.getInstanceInfo().getToDoTaskInfos(), (t) -> {
            return t.getActivityInstanceId().equals(activityInstanceId);
        });
    }

    /**
     * Looks in the finished-task list, whereas getTaskInfoById looks in the full task list; both
     * call equals on the stored entry's task id.
     */
    public TaskDoneInfo getTaskDoneById(String id) {
        return (TaskDoneInfo)CollectionUtil.findOne(this.getInstanceInfo().getTaskDoneInfos(), (t) -> t.getTaskId().equals(id));
    }

    public TaskInfo getTaskInfoById(String id) {
        return (TaskInfo)CollectionUtil.findOne(this.getInstanceInfo().getTaskInfos(), (t) -> t.getTaskId().equals(id));
    }

    /**
     * Delegates to addOrUppdate on the cached model; the state text stays unchanged until
     * updateBeforeInsert runs.
     */
    public void save(Object obj) {
        this.getInstanceInfo().addOrUppdate(obj);
    }

    public void remove(Object obj) {
        this.getInstanceInfo().remove(obj);
    }

    /**
     * The four return-history lookups differ only in which id they compare with
     * StringUtils.equals: return task, come-back task, source task, or the history's own id; only
     * the source-task lookup returns a list of all matches.
     */
    public ReturnHistoryInfo getReturnHistoryByReturnWorkItem(String taskId) {
        return (ReturnHistoryInfo)CollectionUtil.findOne(this.getInstanceInfo().getReturnHistorys(), (h) -> {
            return StringUtils.equals(h.getReturnTaskId(), taskId);
        });
    }

    public ReturnHistoryInfo getReturnHistoryByComeBackWorkItem(String taskId) {
        return (ReturnHistoryInfo)CollectionUtil.findOne(this.getInstanceInfo().getReturnHistorys(), (h) -> {
            return StringUtils.equals(h.getComeBackTaskId(), taskId);
        });
    }

    public List<ReturnHistoryInfo> getReturnHistoryByFromWorkItemId(String fromTaskId) {
        return CollectionUtil.find(this.getInstanceInfo().getReturnHistorys(), (h) -> {
            return StringUtils.equals(h.getFromTaskId(), fromTaskId);
        });
    }

    public ReturnHistoryInfo getReturnHistoryById(String returnHistoryId) {
        return (ReturnHistoryInfo)CollectionUtil.findOne(this.getInstanceInfo().getReturnHistorys(), (h) -> {
            return StringUtils.equals(h.getReturnHistoryId(), returnHistoryId);
        });
    }

    /**
     * Example: transitions A->B (activities a1, b1) and B->C (c1) give "A(a1) -> B(b1)  -> C(c1)
     * ", because the second source repeats the last target and is skipped; A->B then D->E gives
     * "A(a1) -> B(b1) D(d1) -> E(e1) ". An empty list gives an empty string.
     */
    public String toDebugString() {
        StringBuilder sb = new StringBuilder();
        List<StateTransitionInfo> stis = this.getInstanceInfo().getStateTransitions();
        String tempSti = null;

        for(StateTransitionInfo sti : stis) {
            // Only print the source state when it does not continue the previous transition
            if(!StringUtils.equals(sti.getFromStateId(), tempSti)) {
                sb.append(sti.getFromStateId() + "(" + sti.getFromActivityId() + ")");
            }

            sb.append(" -> ");
            sb.append(sti.getToStateId() + "(" + sti.getToActivityId() + ") ");
            tempSti = sti.getToStateId();
        }

        return sb.toString();
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public String getEntityId() {
        return this.entityId;
    }

    public String getRecordId() {
        return this.recordId;
    }

    public String getState() {
        return this.state;
    }

    public Integer getIsLocked() {
        return this.isLocked;
    }

    public Date getLockedTime() {
        return this.lockedTime;
    }

    public String getLockedBy() {
        return this.lockedBy;
    }

    public String getLockedContextId() {
        return this.lockedContextId;
    }

    public String getDataVersion() {
        return this.dataVersion;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public Date getCreatedOn() {
        return this.createdOn;
    }

    public String getUpdatedBy() {
        return this.updatedBy;
    }

    public Date getUpdatedOn() {
        return this.updatedOn;
    }

    public String getOuterId() {
        return this.outerId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * Replacing the text does not clear the cached instanceInfo, so a model parsed earlier keeps
     * being returned.
     */
    public void setState(String state) {
        this.state = state;
    }

    public void setIsLocked(Integer isLocked) {
        this.isLocked = isLocked;
    }

    public void setLockedTime(Date lockedTime) {
        this.lockedTime = lockedTime;
    }

    public void setLockedBy(String lockedBy) {
        this.lockedBy = lockedBy;
    }

    public void setLockedContextId(String lockedContextId) {
        this.lockedContextId = lockedContextId;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public void setUpdatedOn(Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public void setOuterId(String outerId) {
        this.outerId = outerId;
    }

    /**
     * Setting the model does not touch state; updateBeforeInsert copies it there.
     */
    public void setInstanceInfo(InstanceInfo instanceInfo) {
        this.instanceInfo = instanceInfo;
    }
}
