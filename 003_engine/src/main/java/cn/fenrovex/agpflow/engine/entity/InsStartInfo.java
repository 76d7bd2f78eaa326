/*
 * Maps one row of SYS_WFINSSTART, which links a process and activity to resource ids, a user and,
 * once one is started, a workflow instance. It also keeps a flag for automatic start. The fields
 * are public and are also reachable through getters and setters. getStartFlag and setStartFlag
 * translate the integer FlagId to and from the AutoStartWorkflowFlag enum.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 直接对应表名：SYS_WFINSSTART（不序列化）
 */
@Table(name = "SYS_WFINSSTART")
public class InsStartInfo  {
    //region Properties

    /**
     * Id
     */
    @Id
    @Column(name = "INSSTARTID")
    public String InsStartId;

    /**
     * Id
     */
    @Column(name = "PROCESSID")
    public String ProcessId;

    /**
     * Id
     */
    @Column(name = "ACTIVITYID")
    public String ActivityId;

    /**
     * 关联的资源编号，以分号（；）分隔
     */
    @Column(name = "RESID")
    public String ResId;

    /**
     * 关联的资源实例编号，以分号（；）分隔
     */
    @Column(name = "RESINSID")
    public String ResInsId;

    /**
     * 设置的用户编号
     */
    @Column(name = "USERID")
    public String UserId;

    /**
     * 作为开始环节输入（向后驱动）还是结束环节输出（向前驱动）配置
     */
    @Column(name = "TYPEID")
    public Integer TypeId=0;

    /**
     * 是否自动创建流程标识
     */
    @Column(name = "FLAGID")
    public Integer FlagId=0;

    /**
     * 创建人编号
     */
    @Column(name = "CREATEDBY")
    public String CreatedBy;

    /**
     * 创建时间
     */
    @Column(name = "CREATEDON")
    public Date CreatedOn;

    /**
     * 关联的流程实例标识
     */
    @Column(name = "INSTANCEID")
    public String InstanceId;

    /**
     * 自动重启流程失败原因
     */
    @Column(name = "STARTNOTE")
    public String StartNote;

    /**
     * 自动重启流程成功执行时间
     */
    @Column(name = "STARTEDON")
    public Date StartedOn;

    /**
     * 数据版本号
     */
    @Column(name = "DATAVERSION")
    public String DataVersion = GeneralUtil.UUID();

    //endregion Properties

    //region Static definitions

    /**
     * 与“自动创建流程标志”相关的常量
     */
    public enum AutoStartWorkflowFlag
    {
        /**
         * 未指定。
         */
        NotStart,

        /**
         * 指定界面需要启动。
         */
        NeedStart,
        /**
         * 已经启动。
         */
        AlreadyStart,
        /**
         * 启动失败。
         */
        StartFail,
        /**
         * 正在处理。
         */
        OnProcessing;

        /**
         * This overloads the built-in valueOf(String) with an Integer form. It passes the
         * constants, the number and NotStart as the fallback to EnumUtil.valueOf, then casts the
         * result. By declaration order the ordinals are NotStart 0, NeedStart 1, AlreadyStart 2,
         * StartFail 3 and OnProcessing 4. setStartFlag writes these ordinals into FlagId, so
         * reordering or inserting constants changes the meaning of stored values.
         */
        public static AutoStartWorkflowFlag valueOf(Integer i){
            return (AutoStartWorkflowFlag) EnumUtil.valueOf(AutoStartWorkflowFlag.values(),i,NotStart);
        }
    }

    /**
     * By declaration order, InActivity has ordinal 0 and OutActivity has ordinal 1.
     */
    public enum WorkflowStartType
    {

        /**
         * 在环节中发起流程
         */
        InActivity,

        /**
         * 从环节中引发外部流程
         */
        OutActivity;

        /**
         * This works the same way as the flag enum's valueOf, but with InActivity as the fallback.
         */
        public static WorkflowStartType valueOf(Integer i){
            return (WorkflowStartType) EnumUtil.valueOf(WorkflowStartType.values(),i,InActivity);
        }
    }

    public final static String DbTableName = "SYS_WFINSSTART";
    public final static String DbResId = "SYS_WFInsStart";

    public final static String _InsStartId = "INSSTARTID";
    public final static String _ProcessId = "PROCESSID";

    public final static String _ActivityId = "ACTIVITYID";

    public final static String _ResId = "RESID";

    public final static String _ResInsId = "RESINSID";

    public final static String _UserId = "USERID";

    public final static String _TypeId = "TYPEID";
    public final static String _FlagId = "FLAGID";

    public final static String _CreatedBy = "CREATEDBY";
    public final static String _CreatedOn = "CREATEDON";


    public final static String _InstanceId = "INSTANCEID";

    public final static String _StartNote = "STARTNOTE";

    public final static String _StartedOn = "STARTEDON";

    public final static String _DataVersion = "DATAVERSION";


    //endregion static definitions

    //region Extension

    public AutoStartWorkflowFlag getStartFlag()
    {
        // Reads the raw FlagId back through the Integer overload of valueOf. A new object, whose
        // FlagId is 0, is resolved through that call with NotStart as the fallback.
        return AutoStartWorkflowFlag.valueOf(FlagId);
    }
    public void setStartFlag(AutoStartWorkflowFlag v)
    {
        // This stores the constant's ordinal, so AlreadyStart writes 2 and StartFail writes 3. A
        // null argument throws NullPointerException here.
        FlagId = v.ordinal();
    }

    /**
     * Because the fields are public, other code can read or write them without going through these
     * accessors.
     */
    public String getInsStartId() {
        return InsStartId;
    }

    public String getProcessId() {
        return ProcessId;
    }

    public String getActivityId() {
        return ActivityId;
    }

    public String getResId() {
        return ResId;
    }

    public String getResInsId() {
        return ResInsId;
    }

    public String getUserId() {
        return UserId;
    }

    /**
     * TypeId starts at 0 on a new object, and this returns it unchanged.
     */
    public Integer getTypeId() {
        return TypeId;
    }

    /**
     * Returns the raw integer, while getStartFlag returns the same value as an enum constant.
     */
    public Integer getFlagId() {
        return FlagId;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public Date getCreatedOn() {
        return CreatedOn;
    }

    public String getInstanceId() {
        return InstanceId;
    }

    public String getStartNote() {
        return StartNote;
    }

    public Date getStartedOn() {
        return StartedOn;
    }

    /**
     * Each new object gets its own GeneralUtil.UUID() call when it is constructed. This getter
     * returns that value unless it has since been replaced.
     */
    public String getDataVersion() {
        return DataVersion;
    }

    public void setInsStartId(String insStartId) {
        InsStartId = insStartId;
    }

    public void setProcessId(String processId) {
        ProcessId = processId;
    }

    public void setActivityId(String activityId) {
        ActivityId = activityId;
    }

    public void setResId(String resId) {
        ResId = resId;
    }

    public void setResInsId(String resInsId) {
        ResInsId = resInsId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setTypeId(Integer typeId) {
        TypeId = typeId;
    }

    /**
     * This bypasses the enum and accepts any integer or null. getStartFlag then has to resolve
     * whatever was stored.
     */
    public void setFlagId(Integer flagId) {
        FlagId = flagId;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public void setCreatedOn(Date createdOn) {
        CreatedOn = createdOn;
    }

    public void setInstanceId(String instanceId) {
        InstanceId = instanceId;
    }

    public void setStartNote(String startNote) {
        StartNote = startNote;
    }

    public void setStartedOn(Date startedOn) {
        StartedOn = startedOn;
    }

    /**
     * This replaces the version string that was generated when the object was constructed.
     */
    public void setDataVersion(String dataVersion) {
        DataVersion = dataVersion;
    }
    //endregion Extension
}
