/*
 * Maps one row of SYS_WF_HIS_INSTANCESTATE, which holds an instance id with its entity and record
 * ids, a state string, lock fields, a data version, and create and update stamps. createFrom turns
 * a live InstanceState into this form and createTo turns it back. Both go through
 * SerializeFactory.clone and return null on failure. The string constants at the end repeat the
 * column and table names.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * _DbTableName at the end of the class repeats this same table name as a string.
 */
@Table(name = "SYS_WF_HIS_INSTANCESTATE")
public class HistoryInstanceState extends PropertyEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 流程实例id
     */
    @Id
    @Column(name = "INSTANCEID")
    private String instanceId;

    /**
     * 实体ID
     */
    @Column(name = "ENTITYID")
    private String entityId;

    /**
     * 实体记录ID
     */
    @Column(name = "RECORDID")
    private String recordId;

    /**
     * 状态
     */
    @Column(name = "STATE")
    private String state;

    /**
     * 是否锁定
     */
    @Column(name = "ISLOCKED")
    private Integer isLocked;

    /**
     * 锁定时间
     */
    @Column(name = "LOCKEDTIME")
    private Date lockedTime;

    /**
     * 锁定用户
     */
    @Column(name = "LOCKEDBY")
    private String lockedBy;

    /**
     * 锁定环境ID
     */
    @Column(name = "LOCKEDCONTEXTID")
    private String lockedContextId;

    /**
     * 版本
     */
    @Column(name = "DATAVERSION")
    private String dataVersion;

    /**
     * 创建用户
     */
    @Column(name = "CREATEDBY")
    private String createdBy;

    /**
     * 创建日期
     */
    @Column(name = "CREATEDON")
    private Date createdOn;

    /**
     * 更新用户
     */
    @Column(name = "UPDATEDBY")
    private String updatedBy;

    /**
     * 更新日期
     */
    @Column(name = "UPDATEDON")
    private Date updatedOn;

    /**
     * Produces the history form by cloning the given InstanceState into this class. Any exception
     * from either step is printed to standard error and turns into a null result.
     */
    public static HistoryInstanceState createFrom(InstanceState state) {
        try {
            // This call runs on the caller's own InstanceState, not on a copy, and it runs before
            // the clone. Whatever it sets is therefore present in the copy. The source also stays
            // changed even if the clone then fails.
            state.updateBeforeInsert();
            HistoryInstanceState his = (HistoryInstanceState) SerializeFactory.clone(state,
                    HistoryInstanceState.class);
            return his;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * This reverses createFrom by cloning a history state back into an InstanceState. It does not
     * call updateBeforeInsert first. On any exception it also prints the trace and returns null.
     */
    public static InstanceState createTo(HistoryInstanceState state) {
        try {
            InstanceState his = (InstanceState) SerializeFactory.clone(state, InstanceState.class);
            return his;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getState() {
        return state;
    }

    /**
     * isLocked has no default, so it reads null until it is set or loaded. The Integer type means
     * callers must not unbox it blindly.
     */
    public Integer getIsLocked() {
        return isLocked;
    }

    public Date getLockedTime() {
        return lockedTime;
    }

    public String getLockedBy() {
        return lockedBy;
    }

    public String getLockedContextId() {
        return lockedContextId;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public Date getUpdatedOn() {
        return updatedOn;
    }

    /**
     * Setters assign the argument without checks, and null is accepted.
     */
    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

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

    public final static String _InstanceStateId = "INSTANCESTATEID";

    public final static String _InstanceId = "INSTANCEID";

    public final static String _EntityId = "ENTITYID";

    public final static String _RecordId = "RECORDID";

    public final static String _State = "STATE";

    public final static String _IsLocked = "ISLOCKED";

    public final static String _LockedTime = "LOCKEDTIME";

    public final static String _LockedBy = "LOCKEDBY";

    public final static String _LockedContextId = "LOCKEDCONTEXTID";

    public final static String _DataVersion = "DATAVERSION";

    public final static String _DbTableName = "SYS_WF_HIS_INSTANCESTATE";
}
