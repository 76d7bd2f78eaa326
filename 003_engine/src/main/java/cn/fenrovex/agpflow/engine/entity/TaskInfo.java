/*
 * Models one workflow task record (table SYS_WFTASK) and carries its state changes: acceptance,
 * completion, cancellation, suspension and the creation of follow-up tasks such as compensate,
 * split, return, come-back and withdraw tasks. Persistent columns sit beside @Transient fields
 * that hold derived display names (the _T fields), split and execution ids, and lazily loaded
 * links to the process instance, activity instance and user, which are fetched through the engine
 * from ServiceContext on first use. The task's lifecycle is held in innerStatusId as an enum
 * ordinal, next to a business status in taskStatus, and most operations set both. Assigned users
 * live in taskUsers, and updateUserNames rebuilds ownerIds, ownerNames and, while the task is New,
 * participants from that list. DealResult and DealRemark changes are recorded in changedFields for
 * the UpdateList.IChangeFields contract.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.app.ArgumentNullException;
import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.util.AgpLogHelper;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 工作流工作状态
 *
 */
@Table(name = TaskInfo.DbTableName)
public class TaskInfo extends PropertyEntity implements UpdateList.IChangeFields {

    /**
     * Field names this entity reports through getChangeFields; the DealResult and DealRemark
     * setters add their name to changedFields when the new value differs from the old one.
     */
    private final static List<String> CHANGE_FIELDS = Arrays.asList("note", "DealResult", "DealRemark");

    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the task row; every task built by the create methods in this class gets a
     * fresh GeneralUtil.UUID() here.
     */
    @Id
    @JSONField(name = "TaskId")
    private String taskId;
    /**
     * Passed with instanceId to the instance-state lookup in getInstance, so both must be set
     * before the instance can be loaded lazily.
     */
    @JSONField(name = "ProcessId")
    private String processId;
    /**
     * 流程编码(冗余字段)
     */
    @Transient
    @JSONField(name = "ProcessCode")
    private String processCode;
    /**
     * 流程名称(冗余字段)
     */
    @JSONField(name = "ProcessName")
    private String processName;
    /**
     * Used by getInstance for the lookup and stamped onto each task user accepted by addTaskUsers.
     */
    @JSONField(name = "InstanceId")
    private String instanceId;
    @JSONField(name = "InstanceCode")
    private String instanceCode;
    @JSONField(name = "InstanceName")
    private String instanceName;
    /**
     * Instance orgType
     */
    @JSONField(name = "EntityId")
    private String entityId;
    /**
     * Not persisted; filled from the instance by setInstance or from another task by
     * copyInstanceFrom.
     */
    @Transient
    @JSONField(name = "EntityName")
    private String entityName;
    @JSONField(name = "RecordId")
    private String recordId;
    @JSONField(name = "InstanceCreatedBy")
    private String instanceCreatedBy;
    @JSONField(name = "InstanceCreatedOn")
    private java.util.Date instanceCreatedOn;
    @JSONField(name = "ActivityId")
    private String activityId;
    @JSONField(name = "ActivityName")
    private String activityName;

    /**
     * Not persisted and copied only by copyActivityFrom; setActivity sets the id and name but
     * leaves this field unchanged.
     */
    @Transient
    @JSONField(name = "ActivityGuid")
    private String activityGuid;

    // <summary>
    // 任务状态类型
    // </summary>

    @JSONField(name = "TaskType")
    private Integer taskType;

    /**
     * Todo Task status Value
     */
    @JSONField(name = "TaskStatus")
    private Integer taskStatus = 0;


    //
    // <summary>
    // 工作流任务用户
    // </summary>
    //
    @Transient
    @JSONField(name = "UserId")
    private String userId;
    /**
     * Comma-joined ids of taskUsers, rebuilt by updateUserNames; setTaskOwner replaces it with a
     * single id and cancelWorkItemWhenTaskEnd sets it to null.
     */
    @Transient
    @JSONField(name = "OwnerIds")
    private String ownerIds;
    /**
     * Names of taskUsers joined with ", ", rebuilt together with ownerIds; starts as an empty
     * string rather than null.
     */
    @Transient
    @JSONField(name = "OwnerNames")
    private String ownerNames = "";
    /**
     * Persisted copy of ownerNames that updateUserNames refreshes only while the inner status is
     * New, so after acceptance it keeps the names it had at that point.
     */
    @JSONField(name = "Participants")
    private String participants;

    //
    // <summary>
    // 工作流任务标题
    // </summary>
    //
    @JSONField(name = "Title")
    private String title;
    //
    // <summary>
    // 操作批注
    // </summary>
    //
    @JSONField(name = "Note")
    private String note;
    /**
     * 工作流任务标识
     */
    @Transient
    @JSONField(name = "TaskFlag")
    private String taskFlag;


    /**
     * Its setter also resolves the user's name into fromUserId_T through the engine.
     */
    @JSONField(name = "FromUserId")
    private String fromUserId;
    // <summary>
    // 任务到达时间
    // </summary>
    @JSONField(name = "SignOn")
    private Date signOn;
    // <summary>
    // 委托人id
    // </summary>
    @Transient
    @JSONField(name = "GrantorId")
    private String grantorId;
    /**
     * Written by the finish and cancel methods; the setter looks up the name, while finishWorkItem
     * and the cancelWorkItemWhen methods write the id and name directly, using an empty string for
     * a null user.
     */
    @JSONField(name = "FinishUserId")
    private String finishUserId;
    /**
     * 任务完成日期
     */
    @JSONField(name = "FinishOn")
    private Date finishOn;
    /**
     * 经过时间
     */
    @JSONField(name = "TaskLast")
    private Integer taskLast = 0;
    /**
     * 任务到达时
     */
    @JSONField(name = "DueDayStatus")
    private Integer dueDayStatus;
    /**
     * 截止时间
     */
    @JSONField(name = "DueDayTime")
    private Date dueDayTime;
    /**
     * 过期天数
     */
    @JSONField(name = "ExpiredLast")
    private Integer expiredLast = 0;

    //
    // <summary>
    // 提醒次数
    // </summary>
    //
    @Transient
    @JSONField(name = "RemindCount")
    private Integer remindCount = 0;

    //
    // <summary>
    // 任务的根, 同级树等有关联的都是相同Id
    // </summary>
    //
    @JSONField(name = "SplitId")
    private String splitId;
    //
    // <summary>
    // 动态分组Id
    //
    // </summary>
    //
    @Transient
    @JSONField(name = "DynamicGroup")
    private String dynamicGroup;
    @Transient
    @JSONField(name = "DynamicGroupName")
    private String dynamicGroupName;
    /**
     * Copied unchanged into every task built by createNewWorkItem or createCompensateWorkItem; it
     * is a separate value from activityInstanceId.
     */
    @JSONField(name = "ActInsId")
    private String actInsId;
    /**
     * prepareWorkItemParams calls toString on this value, so it must be set before that method
     * runs.
     */
    @JSONField(name = "CreatedOn")
    private Date createdOn;
    /**
     * Not persisted; setCreatedBy also resolves the name into createdBy_T.
     */
    @Transient
    @JSONField(name = "CreatedBy")
    private String createdBy;

    //
    // <summary>
    // 外部流程Id
    // </summary>
    //
    @JSONField(name = "OuterId")
    private String outerId;
    /**
     * Filled either from an ExecutionInfo or, for come-back tasks, from the source activity
     * instance.
     */
    @Transient
    @JSONField(name = "ExecutionId")
    private String executionId;
    @Transient
    @JSONField(name = "InstanceExecutionId")
    private String instanceExecutionId;
    /**
     * Key that getActivityInstance matches against the instance's activity instances;
     * setActivityInstance keeps it equal to the cached object's id.
     */
    @JSONField(name = "ActivityInstanceId")
    private String activityInstanceId;

    //
    // <summary>
    // 工作流任务类型
    // </summary>
    //
    @Transient
    @JSONField(name = "InnerTypeId")
    private Integer innerTypeId;

    /**
     * 工作流任务状态
     */
    @JSONField(name = "InnerStatusId")
    private Integer innerStatusId;

    /**
     * Set on return tasks by createReturnWorkItem according to the returning task's type;
     * come-back tasks inherit the value of the task they are built from.
     */
    @Transient
    @JSONField(name = "ReturnOriginTaskId")
    private String returnOriginTaskId;
    @Transient
    @JSONField(name = "ReturnOriginActInsId")
    private String returnOriginActInsId;
    /**
     * Holds the task id a compensate task was created for; a return from a compensate task uses it
     * as the origin task id.
     */
    @Transient
    @JSONField(name = "CompensateTaskOf")
    private String compensateTaskOf;
    @JSONField(name = "FromTaskId")
    private String fromTaskId;
    @JSONField(name = "ParentTaskId")
    private String parentTaskId;
    @Transient
    @JSONField(name = "CountSignTypeId")
    private Integer countSignTypeId = 0;
    /**
     * Stores the ordinal of a CooperateType, written by setCooperateType and read back by
     * getCooperateType.
     */
    @Transient
    @JSONField(name = "CooperateTypeId")
    private Integer cooperateTypeId = 0;
    @Transient
    @JSONField(name = "DispatchTypeId")
    private Integer dispatchTypeId = 0;
    /**
     * 返回类型
     */
    @Transient
    @JSONField(name = "IsComeBackEnd")
    private Integer isComeBackEnd = 0;
    /**
     * Copied from the source task into split, return, come-back and withdraw tasks.
     */
    @Transient
    @JSONField(name = "IsNotExecute")
    private Integer isNotExecute = 0;
    /**
     * Only the value 1 lets isNeedAutoRemind report a reminder as due.
     */
    @JSONField(name = "EnableRemind")
    private Integer enableRemind = 0;
    @Transient
    @JSONField(name = "LastRemindOn")
    private Date lastRemindOn;
    /**
     * Point in time from which an automatic reminder is due; null means isNeedAutoRemind returns
     * false.
     */
    @JSONField(name = "NextRemindOn")
    private Date nextRemindOn;
    /**
     * isNeedExpiredRemind needs both this flag and enableExpiredRemind to equal 1.
     */
    @JSONField(name = "EnableExpired")
    private Integer enableExpired = 0;
    @JSONField(name = "EnableExpiredRemind")
    private Integer enableExpiredRemind = 0;

    @JSONField(name = "LastExpiredRemindOn")
    private Date lastExpiredRemindOn;
    /**
     * Due point for the expiry reminder; null means isNeedExpiredRemind returns false.
     */
    @JSONField(name = "NextExpiredRemindOn")
    private Date nextExpiredRemindOn;
    @JSONField(name = "ExpiredRemindCount")
    private Integer expiredRemindCount = 0;
    //
    // <summary>
    // 上次计算到期时间
    // </summary>
    //
    @JSONField(name = "DueDayCalculateTime")
    private Date dueDayCalculateTime;
    //
    // <summary>
    // 下次到期计算时间
    // </summary>
    //
    @JSONField(name = "DueDayNextCalculateTime")
    private Date dueDayNextCalculateTime;

    //
    // <summary>
    // 是否启动了到期预警
    // </summary>
    //
    @JSONField(name = "EnableDueDayWarn")
    private Integer enableDueDayWarn = 0;

    @JSONField(name = "DueDayWarnTime")
    private Date dueDayWarnTime;
    /**
     * 任务拆分的Id
     */
    @Transient
    @JSONField(name = "SplitTaskId")
    private String splitTaskId;
    @Transient
    @JSONField(name = "SplitTaskName")
    private String splitTaskName;
    @Transient
    @JSONField(name = "ParentSplitTaskId")
    private String parentSplitTaskId;
    @Transient
    @JSONField(name = "SubSplitTaskId")
    private String subSplitTaskId;

    @Transient
    @JSONField(name = "SubSplitTaskName")
    private String subSplitTaskName;
    @Transient
    @JSONField(name = "EndSplitTaskId")
    private String endSplitTaskId;
    @Transient
    @JSONField(name = "EndSplitTaskName")
    private String endSplitTaskName;
    //
    // <summary>
    // 任务标题
    // </summary>
    //
    @Transient
    @JSONField(name = "SignTitle")
    private String signTitle;
    //
    // <summary>
    // 自动根据模板更新标题
    // </summary>
    //
    @Transient
    @JSONField(name = "AutoUpdateTitle")
    private Integer autoUpdateTitle = 0;
    //
    // <summary>
    // 工作内容，用于存放操作
    // 直送子流程实例IDs,是/否动态分组子流程,是/否分支分组子流程,是/否子流程已返回
    // </summary>
    //
    @Transient
    @JSONField(name = "WorkContent")
    private String workContent;
    //
    // <summary>
    // 处理结果
    // </summary>
    @JSONField(name = "DealResult")
    private String DealResult;
    //
    // <summary>
    // 同步到待办的处理详情
    // </summary>
    @JSONField(name = "DealRemark")
    private String DealRemark;

    /**
     * PC端是否可以直接处理任务（1:是，0：否）
     */
    @JSONField(name = "WebCanDeal")
    private Integer webCanDeal;
    /**
     * mobile端是否可以直接处理任务（1:是，0：否）
     */
    @JSONField(name = "MobCanDeal")
    private Integer mobCanDeal;

    // *****************************************************
    @Transient
    private String fromUserId_T;
    /**
     * The _T fields are not persisted and hold display names or status names derived by the
     * matching setters, mostly through the engine's user lookup.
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
    /**
     * Filled by setDueDayStatus with the name of the DueDayStatus for the stored value.
     */
    @Transient
    private String duedayStatus_T;
    /**
     * Stays null until addChangedField first runs, so getChangedFields may return null.
     */
    @Transient
    private List<String> changedFields;

    //
    // <summary>
    // 任务表
    // </summary>
    //
    public static final String TaskDoneTable = "SYS_WFTASKDONE";
    //
    // <summary>
    // 任务表
    // </summary>
    //
    public static final String DbTableName = "SYS_WFTASK";
    public static final String DbResId = "SYS_WFTask";
    //
    // <summary>
    // 任务Id
    // </summary>
    //
    public static final String _TaskId = "TASKID";
    //
    // <summary>
    // 流程Id
    // </summary>
    //
    public static final String _ProcessId = "PROCESSID";
    //
    // <summary>
    // 流程编码(冗余字段)
    // </summary>
    //
    public static final String _ProcessCode = "PROCESSCODE";
    //
    // <summary>
    // 流程名称(冗余字段)
    // </summary>
    //
    public static final String _ProcessName = "PROCESSNAME";

    //
    // <summary>
    // 流程实例Id
    // </summary>
    //
    public static final String _InstanceId = "INSTANCEID";

    //
    // <summary>
    // 流程实例编码
    // </summary>
    //
    public static final String _InstanceCode = "INSTANCECODE";
    //
    // <summary>
    // 流程实例名称
    // </summary>
    //
    public static final String _InstanceName = "INSTANCENAME";
    //
    // <summary>
    // Instance orgType
    // </summary>
    //
    public static final String _EntityId = "ENTITYID";
    public static final String _EntityName = "ENTITYNAME";
    //
    // <summary>
    // 业务记录Id
    // </summary>
    //
    public static final String _RecordId = "RECORDID";
    //
    // <summary>
    // 流程创建者
    // </summary>
    public static final String _InstanceCreatedBy = "INSTANCECREATEDBY";
    public static final String _InstanceCreatedOn = "INSTANCECREATEDON";
    //
    // <summary>
    // 工作流Guid
    // </summary>
    //
    public static final String _ActivityGuid = "ACTIVITYGUID";
    //
    // <summary>
    // 工作流活动
    // </summary>
    //
    public static final String _ActivityId = "ACTIVITYID";
    public static final String _ActivityName = "ACTIVITYNAME";

    //
    // <summary>
    // 任务状态类型
    // </summary>
    //
    public static final String _TaskType = "TASKTYPE";
    //
    // <summary>
    // 状态值
    // </summary>
    //
    public static final String _TaskStatus = "TASKSTATUS";
    //
    // <summary>
    // 工作流任务用户
    // </summary>
    //
    public static final String _UserId = "USERID";
    public static final String _OwnerIds = "OWNERIDS";
    public static final String _OwnerNames = "OWNERNAMES";
    // 主办
    public static final String _Participants = "PARTICIPANTS";
    //
    // <summary>
    // 工作流任务标题
    // </summary>
    //
    public static final String _Title = "TITLE";
    //
    // <summary>
    // 操作批注
    // </summary>
    //
    public static final String _Note = "NOTE";
    //
    // <summary>
    // 工作流任务标识
    // </summary>
    //
    public static final String _TaskFlag = "TASKFLAG";
    //
    // <summary>
    // 发送人用户Id
    // </summary>
    //
    public static final String _FromUserId = "FROMUSERID";
    //
    // <summary>
    // 任务到达时间
    // </summary>
    public static final String _SignOn = "SIGNON";
    //
    // <summary>
    // 委托人id
    // </summary>
    //
    public static final String _GrantorId = "GRANTORID";
    public static final String _FinishUserId = "FINISHUSERID";
    //
    // <summary>
    // 任务完成时间
    // </summary>
    //
    public static final String _FinishOn = "FINISHON";
    //
    // <summary>
    // 经过时间
    // </summary>
    //
    public static final String _TaskLast = "TASKLAST";
    //
    // <summary>
    // 任务到达时
    // </summary>
    //
    public static final String _DueDayStatus = "DUEDAYSTATUS";
    //
    // <summary>
    // 截止时间
    // </summary>
    //
    public static final String _DueDayTime = "DUEDAYTIME";
    //
    // <summary>
    // 超时
    // </summary>
    //
    public static final String _ExpiredLast = "EXPIREDLAST";
    //
    // <summary>
    // 提醒次数
    // </summary>
    //
    public static final String _RemindCount = "REMINDCOUNT";
    //
    // <summary>
    // 任务的根, 同级树等有关联的都是相同Id
    // </summary>
    //
    public static final String _SplitId = "SPLITID";
    //
    // <summary>
    // 动态分组Id
    //
    // </summary>
    //
    public static final String _DynamicGroup = "DYNAMICGROUP";
    public static final String _DynamicGroupName = "DYNAMICGROUPNAME";

    public static final String _ActInsId = "ACTINSID";
    //
    // <summary>
    // 任务创建时间
    // </summary>
    //
    public static final String _CreatedOn = "CREATEDON";
    //
    // <summary>
    // 发送用户ID
    // </summary>
    //
    public static final String _CreatedBy = "CREATEDBY";
    //
    // <summary>
    // 外部Id
    // </summary>
    //
    public static final String _OuterId = "OUTERID";
    //
    // <summary>
    // 执行步骤Id
    // </summary>
    //
    public static final String _ExecutionId = "EXECUTIONID";
    //
    // <summary>
    // 实例执行步骤Id
    // </summary>
    //
    public static final String _InstanceExecutionId = "INSTANCEEXECUTIONID";
    public static final String _ActivityInstanceId = "ACTIVITYINSTANCEID";
    //
    // <summary>
    // 工作流任务类型
    // </summary>
    //
    public static final String _InnerTypeId = "INNERTYPEID";
    //
    // <summary>
    // 工作流任务状态
    // </summary>
    //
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
    //
    // <summary>
    // 上次计算到期时间
    //  </summary>
    //
    public static final String _DueDayCalculateTime = "DUEDAYCALCULATETIME";
    //
    // <summary>
    // 下次到期计算时间
    // </summary>
    //
    public static final String _DueDayNextCalculateTime = "DUEDAYNEXTCALCULATETIME";
    public static final String _EnableDueDayWarn = "ENABLEDUEDAYWARN";
    public static final String _DueDayWarnTime = "DUEDAYWARNTIME";
    //
    // <summary>
    // 任务拆分的Id
    // </summary>
    //
    public static final String _SplitTaskId = "SPLITTASKID";
    public static final String _SplitTaskName = "SPLITTASKNAME";
    public static final String _ParentSplitTaskId = "PARENTSPLITTASKID";
    public static final String _SubSplitTaskId = "SUBSPLITTASKID";
    public static final String _SubSplitTaskName = "SUBSPLITTASKNAME";
    public static final String _EndSplitTaskId = "ENDSPLITTASKID";
    public static final String _EndSplitTaskName = "ENDSPLITTASKNAME";
    //
    // <summary>
    // 任务标题
    // </summary>
    //
    public static final String _SignTitle = "SIGNTITLE";
    //
    // <summary>
    // 自动根据模板更新标题
    // </summary>
    //
    public static final String _AutoUpdateTitle = "AUTOUPDATETITLE";
    //
    // <summary>
    // 工作内容，用于存放操作
    // 直送子流程实例IDs,是/否动态分组子流程,是/否分支分组子流程,是/否子流程已返回
    // </summary>
    //
    public static final String _WorkContent = "WORKCONTENT";

    // *************************************************************************************
    @Transient
    @JSONField(serialize = false)
    private InstanceInfo instance;
    /**
     * 活动实例；
     */
    @Transient
    @JSONField(serialize = false)
    private ActivityInstanceInfo activityInstance;
    /**
     * Cache filled by getUser from userId; setUserId does not clear it, so it can refer to a
     * different user until setUser replaces it.
     */
    @Transient
    @JSONField(serialize = false)
    private UserInfo user;

    /**
     * Loads the instance state once through the engine using instanceId and processId and caches
     * its InstanceInfo; without an engine it returns whatever is cached, possibly null, and it
     * throws WorkflowException when no state exists for the ids.
     */
    @JSONField(serialize = false)
    public InstanceInfo getInstance() throws Exception {
        if (instance == null && getEngine() != null) {
            InstanceState ins = getEngine().bussDataService().instanceData().getInstanceStateByInstanceId(instanceId, processId);
            if (ins == null) {
                throw new WorkflowException("流程实例状态数据不存在，请确认是否需要升级流程数据。");
            }
            instance = ins.getInstanceInfo();
        }
        return instance;
    }

    /**
     * Looked up statically on each call; the lazy getters check it for null, but the
     * name-resolving setters use it directly and so need an engine to be present.
     */
    private IAgpflowEngine getEngine() {
        return ServiceContext.getEngine();
    }

    /**
     * Loads the user for userId once through the engine and caches it; returns null without an
     * engine or when the lookup finds nothing.
     */
    @JSONField(serialize = false)
    public UserInfo getUser() {
        if (user == null && getEngine() != null) {
            user = getEngine().bussDataService().managerData().getUserById(userId);
        }
        return user;
    }

    /**
     * Replaces the cached user without touching userId.
     */
    public void setUser(UserInfo v) {
        user = v;
    }

    /**
     * Picks the entry whose id equals activityInstanceId from the loaded instance's activity
     * instances and caches it; if none matches the field stays null and the search runs again on
     * the next call.
     */
    @JSONField(serialize = false)
    public ActivityInstanceInfo getActivityInstance() {
        // Any exception while loading the instance or matching is rethrown unchecked, leaving
        // the field null, so the next call tries again.
        if (activityInstance == null) {
            try {
                activityInstance = CollectionUtil.findOne(getInstance().getActivityInstanceInfos(), t -> t.getActivityInstanceId().equals(activityInstanceId));
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return activityInstance;
    }

    // *****************************************************
    @Transient
    @JSONField(serialize = false)
    private Boolean isWorkItemTitleSet;
    // *****************************************************
    @Transient
    @JSONField(serialize = false)
    private Boolean isGrantorCalculated;


    // *****************************************************

    @JSONField(name = "TaskUsers")
    @Transient
    private List<TaskUserInfo> taskUsers;

    /**
     * Never returns null: a missing list is replaced by an empty one, so callers can add to the
     * result directly.
     */
    public List<TaskUserInfo> getTaskUsers() {
        if (taskUsers == null) {
            taskUsers = new ArrayList<>();
        }
        return taskUsers;
    }

    /**
     * Replaces the list without rebuilding ownerIds, ownerNames or participants; call
     * updateUserNames afterwards if those must match.
     */
    public void setTaskUsers(List<TaskUserInfo> v) {
        taskUsers = v;
    }

    /**
     * Add Users of workItem
     *
     * @param workItemUsers 任务
     */
    public void addTaskUsers(WorkflowContext context, List<TaskUserInfo> workItemUsers) {
        // A null argument returns at once, so neither the owner strings nor the context are
        // touched.
        if (workItemUsers == null) return;
        // Existing users are indexed by userId so that incoming users with an id already on the
        // task are skipped.
        Map<String, TaskUserInfo> map = new HashMap<>();

        for (TaskUserInfo ti : getTaskUsers()) {
            map.put(ti.getUserId(), ti);
        }
        for (TaskUserInfo workItemUser : workItemUsers) {
            //去重用户
            if (map.containsKey(workItemUser.getUserId())) continue;

            // Each added user gets this task's instance and task id before updateIdentityId runs,
            // so taskId and instanceId must already be set on the task.
            workItemUser.setInstanceId(getInstanceId());
            workItemUser.setTaskId(getTaskId());
            workItemUser.updateIdentityId();
            this.getTaskUsers().add(workItemUser);
        }
        // Owner strings are rebuilt once, after all additions.
        updateUserNames();
        // The context receives the list exactly as passed in, skipped users included; a null
        // context skips this step.
        if (context != null){
            context.addEventUsers(workItemUsers);
        }
    }

    /**
     * 移除任务
     * @param workItemUsers
     */
    public void removeTaskUsers(List<TaskUserInfo> workItemUsers) {
        if (workItemUsers != null) {
            // Removal relies on TaskUserInfo equality, and the owner strings are rebuilt
            // afterwards even when the argument is null.
            this.getTaskUsers().removeAll(workItemUsers);
        }
        updateUserNames();
    }

    /**
     * 更新用户名字
     */
    public void updateUserNames() {
        // Builds both joined strings in list order; a null name or id adds an empty entry, so
        // users "Li" and a nameless one with ids a and b give "Li, " and "a,b".
        List<TaskUserInfo> lstItemUser = this.getTaskUsers();
        String userNames = "";
        String userIds = "";
        boolean isFirst = true;
        for (TaskUserInfo itemUser : lstItemUser) {
            if (!isFirst) {
                userNames += ", ";
                userIds += ",";
            }
            userNames += itemUser.getUserName() == null ? "" : itemUser.getUserName();
            userIds += itemUser.getUserId() == null ? "" : itemUser.getUserId();
            isFirst = false;
        }
        this.setOwnerNames(userNames);
        this.setOwnerIds(userIds);
        // Participants follow the owners only while the task is New; once accepted or later, the
        // stored participants stay as they were.
        if (this.getTaskInnerStatus() == TaskInnerStatus.New) {
            //msg没接收之前，主办人为所有处理人
            this.setParticipants(this.getOwnerNames());
        }
    }

    /**
     * 移除指定用户
     * @param user
     */
    public void removeTaskUsers(TaskUserInfo user) {
        // Unlike the list overload, this leaves ownerIds, ownerNames and participants as they
        // were.
        if (user != null) {
            getTaskUsers().remove(user);
        }
    }

    /**
     * 设置活动
     * @param activity 活动
     */
    public void setActivity(Activity activity) {
        // Copies only the public id and name fields; activity must not be null.
        this.activityId = activity.ActivityId;
        this.activityName = activity.ActivityName;
    }

    /**
     * 判断用户是否可以处理工作流任务
     * @param user 用户
     * @return Boolean
     */

    public boolean userCanProcessWorkItem(UserInfo user) {
        // Grants access only in New or Processing state; in New any User, Role or Department entry
        // of taskUsers can match, in Processing only the accepting userId does.
        String userId = user.getUserId();
        StringBuilder logInfo = new StringBuilder();
        // The log text is built up as entries are checked and written only when access is denied.
        logInfo.append("当前用户不是处理人: 任务状态【").append(this.getTaskInnerStatus()).append("】");
        if (this.canProcess()) {
            if (this.getTaskInnerStatus() == TaskInnerStatus.New) {
                logInfo.append(" 允许的处理人【");
                for (TaskUserInfo userItem : this.getTaskUsers()) {
                    // For a User entry the entry's userId is compared with the caller's id,
                    // case-sensitively.
                    if (userItem.getTaskUserType() == TaskUserType.User) {
                        logInfo.append("用户: ");
                        if (userItem.getUserId().equals(userId)) return true;
                    } else if (userItem.getTaskUserType() == TaskUserType.Role) {
                        logInfo.append("角色: ");
                        // Roles are loaded once through the engine's user service and stored on
                        // the passed user object, so later checks on the same object reuse them.
                        if (user.getRoles() == null) {
                            user.setRoles(getEngine().userService().getUserRoles(user.getUserId()));
                        }
                        // For a Role entry the task user's userId field holds the role id, matched
                        // against each role's RoleId.
                        if (CollectionUtil.any(user.getRoles(), t -> t.RoleId.equals(userItem.getUserId()))) {
                            return true;
                        }
                    } else if (userItem.getTaskUserType() == TaskUserType.Department) {
                        logInfo.append("部门: ");
                        String deptid = userItem.getUserId();
                        // For a Department entry the userId field holds the department id, and all
                        // members are fetched to look for the caller.
                        List<UserInfo> users = getEngine().bussDataService().managerData().getUsersByDepartment(deptid);
                        if (CollectionUtil.any(users, u -> StringUtils.equals(u.getUserId(), userId))) {
                            return true;
                        }
                    }
                    // Reached only when the entry did not match, so the log lists each
                    // non-matching id in order.
                    logInfo.append(userItem.getUserId()).append(" ");
                }
                logInfo.append("】");
            } else if (this.getTaskInnerStatus() == TaskInnerStatus.Processing && this.getUserId().equals(userId)) {
                return true;
            }
        }
        AgpLogHelper.currentLog().info(logInfo.toString());
        return false;
    }

    @JSONField(serialize = false)
    public TaskInnerStatus getTaskInnerStatus() {
        // innerStatusId holds an enum ordinal, turned back into a TaskInnerStatus here.
        return TaskInnerStatus.valueOf(innerStatusId);
    }

    public void setTaskInnerStatus(TaskInnerStatus v) {
        // Stores the ordinal, so the persisted numbers depend on the declaration order of
        // TaskInnerStatus constants.
        this.innerStatusId = v.ordinal();
    }

    /**
     * 任务是否可以操作
     */
    public boolean canProcess() {
        // New and Processing are the only states in which a task can be acted on.
        return this.getTaskInnerStatus() == TaskInnerStatus.New || this.getTaskInnerStatus() == TaskInnerStatus.Processing;
    }

    /**
     * 用户从任务被接收，不管是接收还是发送，如果userId不同进行修复
     *
     * @param ul   处理列表
     * @param user 用户
     */
    public void signWorkItemUser(WorkflowContext context, UpdateList ul, UserInfo user) {
        if (user == null) return;
        // Checks whether any task user has the task's current userId, not the passed user's id.
        boolean exist = CollectionUtil.count(getTaskUsers(), t -> t.getUserId().equals(this.userId)) > 0;
        if (!exist) {
            // When no such user exists, the old task users are queued for removal in the update
            // list before the in-memory list is cleared.
            if (taskUsers != null) ul.removeList(taskUsers);
            clearTaskUser();

            // The passed user becomes the single task user, is added through addTaskUsers so owner
            // strings and context are updated, and is queued for insert.
            TaskUserInfo item = new TaskUserInfo();
            item.setTask(this);
            item.setUser(user);
            this.addTaskUsers(context, CollectionUtil.list(item));
            ul.insert(item);
        }
    }

    /**
     * 检查用户是否有权限处理任务，可以改用上层方法？
     * @param user 用户
     * @param userRolesFunc 角色方法
     * @return Boolean
     */
    public boolean userCanProcessTask(UserInfo user, Function<String, List<RoleInfo>> userRolesFunc) {
        // Same rules as userCanProcessWorkItem, except that a null user returns false, roles come
        // from the supplied function, no log is written and Department entries are not checked.
        if (user == null) {
            return false;
        }
        String userId = user.getUserId();
        if (!this.canProcess()) {
            return false;
        } else if (this.getInnerStatusId() == TaskInnerStatus.New.ordinal()) {
            for (TaskUserInfo userItem : this.getTaskUsers()) {
                if (userItem.getTaskUserType() == TaskUserType.User) {
                    if (userItem.getUserId().equals(userId)) {
                        return true;
                    }
                } else if (userItem.getTaskUserType() == TaskUserType.Role) {
                    // The role function runs at most once per user object because its result is
                    // stored on the user.
                    if (user.getRoles() == null) {
                        user.setRoles(userRolesFunc.apply(user.getUserId()));
                    }
                    if (CollectionUtil.any(user.getRoles(), t -> t.getRoleId().equals(userItem.getUserId()))) {
                        return true;
                    }
                }
            }
        } else if (this.getInnerStatusId() == TaskInnerStatus.Processing.ordinal() && this.getUserId().equals(userId)) {
            return true;
        }
        return false;
    }

    public void setActivityInstance(ActivityInstanceInfo actIns) {
        // Sets id and object together so getActivityInstance returns this object without a lookup.
        this.activityInstanceId = actIns.getActivityInstanceId();
        activityInstance = actIns;
    }

    public void setInstance(InstanceInfo instance) {
        // Caches the instance and copies its process, entity, record and instance fields onto the
        // task; instance must not be null.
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
        // Uses the plain setter, so instanceCreatedBy_T is not looked up here.
        this.setInstanceCreatedBy(instance.getCreatedBy());
        this.instanceCreatedOn = instance.getCreatedOn();
    }

    /**
     * 任务类型
     *
     * @return Enum
     */
    @JSONField(serialize = false)
    public TaskInnerType getTaskInnerType() {
        // innerTypeId stores an ordinal of TaskInnerType, as written by setTaskInnerType.
        return TaskInnerType.valueOf(getInnerTypeId());
    }

    /**
     * 设置任务类型
     *
     * @param v 任务类型
     */
    public void setTaskInnerType(TaskInnerType v) {
        this.innerTypeId = v.ordinal();
    }

    @JSONField(serialize = false)
    public TaskBusiType getBusiType() {
        // taskType stores an ordinal of TaskBusiType, as written by setBusiType.
        return TaskBusiType.valueOf(taskType);
    }

    public void setBusiType(TaskBusiType v) {
        this.taskType = v.ordinal();
    }

    @JSONField(serialize = false)
    public TaskBusiStatus getBusiStatus() {
        // taskStatus holds the business status value, mapped back through TaskBusiStatus.forValue.
        return TaskBusiStatus.forValue(taskStatus);
    }

    public void setBusiStatus(TaskBusiStatus v) {
        // Goes through setTaskStatus so that taskStatus_T is refreshed together with the value.
        setTaskStatus(v.getValue());
    }

    public void setCooperateType(CooperateType v) {
        this.cooperateTypeId = v.ordinal();
    }

    /**
     * 协作类型
     *
     * @return Enum
     */
    @JSONField(serialize = false)
    public CooperateType getCooperateType() {
        // Maps the stored ordinal back to the CooperateType constant.
        return CooperateType.valueOf(cooperateTypeId);
    }

    //todo:获取处理人的id
    private String getUserIds() {
        // Appends each id with a trailing comma and trims the last one, so ids a and b give "a,b"
        // and an empty list gives "".
        if (getTaskUsers() == null) return "";
        String ret = "";
        for (TaskUserInfo item : getTaskUsers()) {
            ret += item.getUserId() + ",";
        }
        if (!StringUtils.isEmpty(ret)) ret = StringUtils.trimEnd(ret, ',');
        return ret;
    }

    /**
     * 创建工作任务的补偿任务
     *
     * @param context       流程上下文
     * @param createTime    时间
     * @param operateUserId 操作用户
     */
    public TaskInfo createCompensateWorkItem(WorkflowContext context, Date createTime, String operateUserId) {
        // Builds a New compensate task on the same instance, activity and activity instance,
        // assigned to the same userId, with a single task user for that id.
        TaskInfo task = new TaskInfo();
        task.setTaskId(GeneralUtil.UUID());
        task.copyInstanceFrom(this);
        task.copyActivityFrom(this);
        task.setActivityInstanceId(activityInstanceId);
        // May trigger the lazy lookup of this task's activity instance.
        task.setActivityInstance(getActivityInstance());
        task.setActivityName(activityName);
        task.setUserId(userId);
        task.setCreatedOn(createTime);
        // setCreatedBy resolves the creator's name through the engine.
        task.setCreatedBy(operateUserId);

        task.setTaskInnerStatus(TaskInnerStatus.New);
        task.setTaskInnerType(TaskInnerType.CompensateWorkItem);
        task.setBusiType(TaskBusiType.CompensateWorkItem);

        task.setActInsId(actInsId);
        task.setTaskUsers(new ArrayList<>());

        //添加新的任务的用户
        TaskUserInfo itemUser = new TaskUserInfo();
        itemUser.setTaskUserId(GeneralUtil.UUID());
        itemUser.setInstanceId(task.getInstanceId());
        itemUser.setTaskId(task.getTaskId());
        itemUser.setUserId(task.getUserId());
        // The display name comes from the new task's getUser, which loads the user for userId
        // through the engine.
        itemUser.setUserName(task.getUser().getDisplayName());
        task.addTaskUsers(context,CollectionUtil.list(itemUser));
        // Links the compensate task back to the task it was created for.
        task.setCompensateTaskOf(taskId);
        return task;
    }

    /**
     * 强制关闭任务
     * @param forceCloseTime
     * @param operatorUserId
     */
    public void forceClose(Date forceCloseTime, String operatorUserId) {
        // Sets Cancel as the inner status and records when and by whom; the business status is
        // left unchanged here.
        this.setTaskInnerStatus(TaskInnerStatus.Cancel);
        this.finishOn = forceCloseTime;
        this.setFinishUserId(operatorUserId);
    }

    /**
     * @param forceCloseTime
     * @param operatorUserId
     * @param endBusiStatus
     */
    public void forceClose(Date forceCloseTime, String operatorUserId, TaskBusiStatus endBusiStatus) {
        // Applies the two-argument close and then overwrites the business status with the given
        // one.
        forceClose(forceCloseTime, operatorUserId);
        this.setBusiStatus(endBusiStatus);
    }

    /**
     * 接收工作任务
     *
     * @param user          接收用户
     * @param representUser 代理用户
     * @param acceptTime    接收时间
     */
    public void acceptWorkItem(UserInfo user, UserInfo representUser, Date acceptTime) throws Exception {
        // Only a New task on a running instance can be accepted; afterwards it is Processing and
        // owned by user.
        if (user == null) {
            throw new ArgumentNullException("user");
        }
        // getInstance can return null when no engine is available, which is reported here as a
        // missing argument.
        if (this.getInstance() == null) {
            throw new ArgumentNullException("Instance");
        }
        // The running check comes before the status check, so a stopped instance is reported even
        // for a New task.
        this.getInstance().checkRunning();
        if (this.getTaskInnerStatus() != TaskInnerStatus.New) {
            throw new WorkflowException("任务已经被其他人签收，不能处理任务");
        }
        this.setTaskInnerStatus(TaskInnerStatus.Processing);
        this.signOn = acceptTime;
        this.setUserId(user.getUserId());
        // Grantor id and name are written directly from the representative, or as empty strings
        // when there is none, without the engine lookup setGrantorId would do.
        this.grantorId = representUser != null ? representUser.getUserId() : "";
        this.grantorId_T = representUser != null ? representUser.getUserName() : "";
    }

    /**
     * 设置工作任务参数
     *
     * @param paramList
     */
    public void prepareWorkItemParams(Map<String, String> paramList) {
        // A null map is ignored; otherwise task values are added through ParamUtility under the
        // column-name constants and a few fixed keys.
        if (paramList == null) return;
        //基本信息
        ParamUtility.addWorkflowParam(paramList, _TaskId, this.taskId);

        // Numbers are turned into text by concatenation, so a null id becomes the text "null".
        ParamUtility.addWorkflowParam(paramList, _InnerTypeId, this.innerTypeId + "");
        ParamUtility.addWorkflowParam(paramList, _InnerStatusId, this.innerStatusId + "");
        ParamUtility.addWorkflowParam(paramList, _TaskStatus, this.taskStatus + "");

        ParamUtility.addWorkflowParam(paramList, _Title, this.title);
        ParamUtility.addWorkflowParam(paramList, _Note, this.note);
        ParamUtility.addWorkflowParam(paramList, _WorkContent, this.workContent);
        ParamUtility.addWorkflowParam(paramList, _SignTitle, this.signTitle);
        // String.format with %s also yields "null" for a missing finish time.
        ParamUtility.addWorkflowParam(paramList, _FinishOn, String.format("%s", this.finishOn));
        ParamUtility.addWorkflowParam(paramList, _FinishUserId, this.finishUserId);
        ParamUtility.addWorkflowParam(paramList, _DynamicGroup, this.dynamicGroup);
        ParamUtility.addWorkflowParam(paramList, _DynamicGroupName, this.dynamicGroupName);
        ParamUtility.addWorkflowParam(paramList, _ActivityName, this.activityName);
        ParamUtility.addWorkflowParam(paramList, _ExpiredLast, this.expiredLast + "");
        ParamUtility.addWorkflowParam(paramList, _ActInsId, this.actInsId);
        // Joined ids of all task users, built by getUserIds.
        ParamUtility.addWorkflowParam(paramList, "UserIds", this.getUserIds());

        // The split parameter is taken from endSplitTaskId, which setExecution also copies into
        // splitId.
        ParamUtility.addParam(paramList, "PAM_WFSPLITID", endSplitTaskId);
        ParamUtility.addParam(paramList, "PAM_WFWORKITEMTYPEID", innerTypeId + "");
        // createdOn is dereferenced directly and must be set.
        ParamUtility.addParam(paramList, "SYSDATE", createdOn.toString());

        ParamUtility.addParam(paramList, "DEALRESULT", this.DealResult);
    }

    /**
     * 设置执行步骤
     *
     * @param execution 执行步骤
     */
    public void setExecution(ExecutionInfo execution) {
        // A null execution leaves the task unchanged.
        if (execution == null) {
            return;
        }
        this.executionId = execution.getExecutionId();
        this.instanceExecutionId = execution.getInstanceExecutionId();
        this.splitTaskId = execution.getSplitTaskId();
        this.splitTaskName = execution.getSplitTaskName();
        this.parentSplitTaskId = execution.getParentSplitTaskId();
        this.subSplitTaskId = execution.getSubSplitTaskId();
        this.subSplitTaskName = execution.getSubSplitTaskName();
        this.endSplitTaskId = execution.getEndSplitTaskId();
        this.endSplitTaskName = execution.getEndSplitTaskName();
        // splitId is set from the end split task id, not from splitTaskId.
        this.splitId = execution.getEndSplitTaskId();
    }

    /**
     * 从工作流活动实例设置执行步骤
     *
     * @param actIns 流转实例
     */
    private void setExecution(ActivityInstanceInfo actIns) {
        // Only the two execution ids are taken from the activity instance; split fields are left
        // as they are.
        this.executionId = actIns.getExecutionId();
        this.instanceExecutionId = actIns.getInstanceExecutionId();
    }

    /**
     * 修改工作任务到期状态
     *
     * @param v 到期状态
     */
    public void setTaskDueDayStatus(DueDayStatus v) {
        // Stores the ordinal via setDueDayStatus, which also fills duedayStatus_T.
        this.setDueDayStatus(v.ordinal());
    }

    /*
     * 清空所有委托任务的用户
     */
    public void clearTaskUser() {
        // Dropping the list and rebuilding leaves empty owner strings, and an empty participants
        // value if the task is New; getTaskUsers creates a fresh empty list.
        this.taskUsers = null;
        updateUserNames();
    }

    public boolean isDynamicGroup() {
        // A null or empty dynamic group id means the task is not part of a dynamic group.
        return !StringUtils.isEmpty(this.getDynamicGroup());
    }

    /**
     * 检查用户是否是指定待办人
     *
     * @param user 用户
     */
    public void checkUserCanCompleteWorkItem(UserInfo user) throws Exception {
        // Fails unless the instance is running, the task is Processing and the user is its
        // acceptor, compared ignoring case.
        this.getInstance().checkRunning();
        TaskInnerStatus status = this.getTaskInnerStatus();
        if (status == TaskInnerStatus.New) {
            throw new WorkflowException("不能处理，任务还未接受");
        } else if (status == TaskInnerStatus.Complete) {
            throw new WorkflowException("任务已经完成，不能重复处理");
        } else if (status != TaskInnerStatus.Processing) {
            throw new WorkflowException("不能处理，任务已经由他人处理了.工单状态：" + status);
        } else if (!StringUtils.equalsIgnoreCase(this.getUserId(), user.getUserId())) {
            throw new WorkflowException("只有任务接受者才能处理任务");
        }
    }

    /**
     * 任务处理完成
     *
     * @param user         处理用户
     * @param completeTime 完成时间
     */
    private void finishWorkItem(UserInfo user, Date completeTime) {
        // Makes user the sole owner, with signOn reset to now, then records finish data and sets
        // Complete for both statuses.
        setTaskOwner(user);
        finishUserId = user == null ? "" : user.getUserId();
        finishUserId_T = user == null ? "" : user.getUserName();
        finishOn = completeTime;
        this.setTaskInnerStatus(TaskInnerStatus.Complete);
        this.setBusiStatus(TaskBusiStatus.Complete);
    }

    /**
     * 流程结束时取消任务(所有任务)
     *
     * @param user user
     * @param now  处理完成时间
     */
    public void cancelWorkItemWhenTaskEnd(UserInfo user, Date now) {
        // Records who ended the task, with empty id and name for a null user.
        finishUserId = user == null ? "" : user.getUserId();
        finishUserId_T = user == null ? "" : user.getUserName();
        finishOn = now;
        // Owner strings are set to null, unlike cancelWorkItemWhenSplit which keeps them.
        this.setOwnerIds(null);
        this.setOwnerNames(null);
        this.setTaskInnerStatus(TaskInnerStatus.Cancel);
        this.setBusiStatus(TaskBusiStatus.Cancel);
        // The activity instance is loaded if needed and its trace closed with the same user and
        // time.
        this.getActivityInstance().finishTrace(user, now);
    }

    /**
     * 分支任务取消
     *
     * @param user user
     * @param now  处理完成时间
     */
    public void cancelWorkItemWhenSplit(UserInfo user, Date now) {
        // Same as the end-of-flow cancel, but the business status is Split and the owner strings
        // are kept.
        finishUserId = user == null ? "" : user.getUserId();
        finishUserId_T = user == null ? "" : user.getUserName();
        finishOn = now;
        this.setTaskInnerStatus(TaskInnerStatus.Cancel);
        this.setBusiStatus(TaskBusiStatus.Split);
        this.getActivityInstance().finishTrace(user, now);
    }

    /**
     * 任务处理人
     *
     * @param user 处理人
     */
    public void setTaskOwner(UserInfo user) {
        // signOn becomes the current time, replacing any earlier acceptance time; taskUsers is not
        // changed, so updateUserNames would later undo the owner strings set here.
        this.signOn = GeneralUtil.Now();
        this.userId = user.getUserId();
        this.ownerIds = user.getUserId();
        this.ownerNames = user.getUserName();
    }

    /**
     * 创建拆分任务
     *
     * @param splitCount 拆分任务数
     * @param user       处理人
     * @param now        时间
     */
    public List<TaskInfo> createSplitWorkItems(WorkflowContext context, int splitCount, UserInfo user, Date now) throws Exception
    {
        // Both a user and a resolvable activity instance are required before anything is created.
        if (user == null) throw new ArgumentNullException("user");
        if (this.getActivityInstance() == null) throw new ArgumentNullException("Trace");
        List<TaskInfo> lstWorkItems = new ArrayList<>();
        // One task per count; a count of zero or less returns an empty list. With a count of 3
        // there are three new traces and three new tasks.
        for (int i = 0; i < splitCount; i++) {
            // Each split task gets its own new trace created from the current activity instance.
            ActivityInstanceInfo newActInstance = this.getActivityInstance().createTrace(this.getActivityInstance(), now, user.getUserId(), TraceType.NormalTrace);
            TaskInfo newTask = this.createNormalWorkItem(context, now, user.getUserId()); //这有问题，要创建新的挂到上面
            newTask.setInstance(this.getInstance());
            // Split tasks start with no acceptor and no grantor; setGrantorId still runs the
            // engine lookup with an empty id.
            newTask.setUserId("");
            newTask.setGrantorId("");
            // A fresh split id per task distinguishes the branches.
            newTask.setSplitTaskId(GeneralUtil.UUID());
            newTask.setActivityInstanceId(newActInstance.getActivityInstanceId());
            newTask.setActivityInstance(newActInstance);
            // Type values are copied from this task, overriding the NormalWorkItem type set by
            // createNormalWorkItem.
            newTask.setTaskInnerType(this.getTaskInnerType());
            newTask.setBusiType(this.getBusiType());
            newTask.setIsNotExecute(this.getIsNotExecute());
            lstWorkItems.add(newTask);
        }

        return lstWorkItems;
    }

    /**
     * 创建常规的工作任务
     *
     * @param createTime    任务创建时间
     * @param createdUserId 处理用户
     */
    private TaskInfo createNormalWorkItem(WorkflowContext context, Date createTime, String createdUserId) throws Exception {
        // A resolvable activity instance is required because the new task is attached to it.
        if (getActivityInstance() == null) {
            throw new ArgumentNullException("ActivityInstance");
        }
        // The new task gets the NormalWorkItem inner type here and the matching business type on
        // the next line.
        TaskInfo task = createNewWorkItem(context,getActivityInstance(), TaskInnerType.NormalWorkItem, createTime, createdUserId);
        task.setBusiType(TaskBusiType.NormalWorkItem);
        return task;
    }

    /**
     * 从其它任务拷贝活动数据
     *
     * @param task 任务
     */
    public void copyActivityFrom(TaskInfo task) {
        // Copies the activity guid, id and name only.
        this.activityGuid = task.activityGuid;
        this.activityId = task.activityId;
        this.activityName = task.activityName;
    }

    /**
     * 从其它任务拷贝流程实例数据
     *
     * @param task 拷贝参照实例
     */
    public void copyInstanceFrom(TaskInfo task) {
        // Copies all instance-level fields, including the creator's resolved name, without any
        // engine lookup.
        this.processId = task.processId;
        this.processCode = task.processCode;
        this.processName = task.processName;
        this.entityId = task.entityId;
        this.entityName = task.entityName;
        this.recordId = task.recordId;
        this.instanceId = task.instanceId;
        this.instanceCode = task.instanceCode;
        this.instanceName = task.instanceName;
        this.instanceCreatedBy = task.instanceCreatedBy;
        this.instanceCreatedBy_T = task.instanceCreatedBy_T;
        this.instanceCreatedOn = task.instanceCreatedOn;
    }

    /**
     * 创建新的任务，供各创建任务的函数重用
     *
     * @param actIns 步骤实例
     * @param taskInnerType 任务类型
     * @param createTime 任务创建时间
     * @param createdUserId 任务创建用户
     * @return 新建任务
     */
    private TaskInfo createNewWorkItem(WorkflowContext context,ActivityInstanceInfo actIns, TaskInnerType taskInnerType, Date createTime, String createdUserId) {
        // Shared builder: a New task of the given inner type that copies this task's instance,
        // activity and userId, points at actIns and has one task user for that userId.
        TaskInfo task = new TaskInfo();
        task.setTaskId(GeneralUtil.UUID());
        task.copyInstanceFrom(this);
        task.copyActivityFrom(this);
        task.setActivityInstanceId(activityInstanceId);
        // Setting the activity instance also replaces the id set on the line before with actIns's
        // own id.
        task.setActivityInstance(actIns);
        task.copyActivityFrom(this);
        task.setUserId(this.userId);
        task.setCreatedOn(createTime);
        task.setCreatedBy(createdUserId);
        task.setTaskInnerStatus(TaskInnerStatus.New);
        task.setTaskInnerType(taskInnerType);

        task.setActInsId(actInsId);
        task.setTaskUsers(new ArrayList<>());
        // Web and mobile handling are disabled only when the UI type is exactly 0; null or any
        // other value gives 1, so a web type of 2 yields webCanDeal 1.
        task.setWebCanDeal(actIns.getWebUIType() != null && actIns.getWebUIType() == 0 ? 0 : 1);
        task.setMobCanDeal(actIns.getMobUIType() != null && actIns.getMobUIType() == 0 ? 0 : 1);

        TaskUserInfo itemUser = new TaskUserInfo();
        itemUser.setTaskUserId(GeneralUtil.UUID());
        itemUser.setInstanceId(task.getInstanceId());
        itemUser.setTaskId(task.getTaskId());
        itemUser.setUserId(task.getUserId());
        // Needs the engine to load the user for the copied userId in order to read its display
        // name.
        itemUser.setUserName(task.getUser().getDisplayName());
        task.addTaskUsers(context,CollectionUtil.list(itemUser));
        return task;
    }

    @JSONField(serialize = false)
    public UserInfo getFirstUser() {
        // The first User entry wins at once, even if its lookup returns null.
        for (TaskUserInfo userItem : this.getTaskUsers()) {
            if (userItem.getTaskUserType() == TaskUserType.User) {
                return getEngine().bussDataService().managerData().getUserById(userItem.getUserId());
            }
        }
        // With no User entry, the first Role or Department entry with at least one member supplies
        // that member; otherwise null is returned.
        for (TaskUserInfo userItem : this.getTaskUsers()) {
            if (userItem.getTaskUserType() == TaskUserType.Role) {
                List<UserInfo> lst = getEngine().bussDataService().managerData().getUsersByRole(userItem.getUserId());
                if (!lst.isEmpty()) {
                    return lst.get(0);
                }
            } else if (userItem.getTaskUserType() == TaskUserType.Department) {
                String deptid = userItem.getUserId();
                List<UserInfo> users = getEngine().bussDataService().managerData().getUsersByDepartment(deptid);
                if (users != null && !users.isEmpty()) {
                    return users.get(0);
                }
            }
        }
        return null;
    }

    /**
     * 处理完成工作任务
     *  @param user         完成用户
     * @param completeTime 完成时间
     * @param reason       完成状态
     */
    public void completeWorkItem(UserInfo user, Date completeTime, TaskBusiStatus reason) throws Exception {
        // Performs no permission or status checks; the business status ends as reason rather than
        // Complete.
        finishWorkItem(user, completeTime);
        this.setBusiStatus(reason);
    }

    /**
     * 完成指定任务
     *
     * @param user         用户
     * @param completeTime 完成时间
     */
    public void completeWorkItem(UserInfo user, Date completeTime) throws Exception {
        // Checks that the user is the current acceptor of a running, Processing task before
        // finishing it.
        checkUserCanCompleteWorkItem(user);
        finishWorkItem(user, completeTime);
    }

    /**
     * 完成工作项
     *  @param user         用户
     * @param completeTime 完成时间
     * @param type         工作项类型（常用工作项、转交工作项...）
     */
    public void completeWorkItem(UserInfo user, Date completeTime, TaskInnerType type) throws Exception {
        // The task type must match exactly before the user check runs.
        if (this.getTaskInnerType() != type) {
            throw new WorkflowException("任务类型必须为" + type);
        }
        checkUserCanCompleteWorkItem(user);
        finishWorkItem(user, completeTime);
    }

    public void completeNormalWorkItem(UserInfo user, Date completeTime) throws Exception {
        // Guards against a null user or an instance that cannot be loaded before delegating.
        if (user == null) {
            throw new ArgumentNullException("user");
        }
        if (this.getInstance() == null) {
            throw new ArgumentNullException("Instance");
        }
        completeWorkItem(user, completeTime, TaskInnerType.NormalWorkItem);
    }

    public void completeReturnWorkItem(UserInfo user, Date completeTime) throws Exception {
        completeWorkItem(user, completeTime, TaskInnerType.ReturnWorkItem);
        // After completion the activity instance's trace is also closed with the same user and
        // time.
        this.getActivityInstance().finishTrace(user, completeTime);
    }

    public TaskInfo createReturnWorkItem(WorkflowContext context, TaskInfo toTask, Date createTime, String operateUserId) {
        // The return trace is created on the target task's activity instance, starting from this
        // task's activity instance.
        ActivityInstanceInfo returnActInstance = toTask.getActivityInstance().createReturnTrace(this.getActivityInstance(), createTime, operateUserId);
        // Built by the target task, so instance, activity and assignee come from toTask rather
        // than from this task.
        TaskInfo task = toTask.createNewWorkItem(context,returnActInstance, TaskInnerType.ReturnWorkItem, createTime, operateUserId);
        task.setBusiType(TaskBusiType.ReturnWorkItem);

        // Dynamic group and split data come from the target task; not-execute flag and note come
        // from the returning task.
        task.setDynamicGroup(toTask.getDynamicGroup());
        task.setDynamicGroupName(toTask.getDynamicGroupName());
        task.copySplitFrom(toTask);

        task.setIsNotExecute(this.getIsNotExecute());
        task.setNote(this.getNote());

        // Normal tasks and come-back tasks flagged as the end of a come-back become the origin
        // themselves; compensate tasks point to the task they compensate, without an origin
        // activity instance id; any other type passes on its own origin.
        if (this.getTaskInnerType() == TaskInnerType.NormalWorkItem) {
            task.setReturnOriginTaskId(this.getTaskId());
            task.setReturnOriginActInsId(this.getActivityInstanceId());
        } else if (this.getTaskInnerType() == TaskInnerType.CompensateWorkItem) {
            task.setReturnOriginTaskId(this.getCompensateTaskOf());
        } else if (this.getTaskInnerType() == TaskInnerType.ComeBackWorkItem && this.getIsComeBackEnd() == 1) {
            task.setReturnOriginTaskId(this.getTaskId());
            task.setReturnOriginActInsId(this.getActivityInstanceId());
        } else {
            task.setReturnOriginTaskId(this.getReturnOriginTaskId());
            task.setReturnOriginActInsId(this.getReturnOriginActInsId());
        }
        // The return trace records the new task's type and status as text; the status is the
        // task's starting value, since only the type was set.
        returnActInstance.setTaskType(Convert.toString(task.getTaskType()));
        returnActInstance.setTaskStatus(Convert.toString(task.getTaskStatus()));
        return task;
    }

    /**
     * 工作拆分父子流转关系
     *
     * @param task 流转步骤
     */
    public void copySplitFrom(TaskInfo task) {
        // Copies all split-chain fields, including splitId.
        this.splitTaskId = task.splitTaskId;
        this.splitTaskName = task.splitTaskName;
        this.parentSplitTaskId = task.parentSplitTaskId;
        this.subSplitTaskId = task.subSplitTaskId;
        this.subSplitTaskName = task.subSplitTaskName;
        this.endSplitTaskId = task.endSplitTaskId;
        this.endSplitTaskName = task.endSplitTaskName;
        this.splitId = task.splitId;
    }

    /**
     * 创建指定环节追溯跳转下的任务
     *
     * @param fromActivityInstance 起始流转实例
     * @param createTime           创建时间
     * @param operateUserId        操作用户
     * @return TaskInfo return
     */
    public TaskInfo createComeBackWorkItem(WorkflowContext context, ActivityInstanceInfo fromActivityInstance,
                                           Date createTime, String operateUserId) throws Exception {
        // The come-back trace needs this task's activity instance as its base.
        if (this.getActivityInstance() == null) {
            throw new ArgumentNullException("Trace");
        }

        ActivityInstanceInfo actIns = this.getActivityInstance().createComeBackTrace(fromActivityInstance, createTime, operateUserId);

        TaskInfo task = createNewWorkItem(context,actIns, TaskInnerType.ComeBackWorkItem, createTime, operateUserId);
        // The new task keeps this task's return origin id but not its origin activity instance id.
        task.returnOriginTaskId = this.returnOriginTaskId;
        task.setBusiType(TaskBusiType.ComeBackWorkItem);

        // Execution ids come from the activity instance being returned to, not from this task.
        task.setExecution(fromActivityInstance);

        task.dynamicGroup = this.dynamicGroup;
        task.dynamicGroupName = this.dynamicGroupName;
        task.copySplitFrom(this);

        task.isNotExecute = this.isNotExecute;
        task.note = this.note;

        return task;
    }

    /**
     * 创建撤回任务
     *
     * @param createTime       任务创建时间
     * @param userId           用户Id
     */
    public TaskInfo createWithdrawWorkItem(WorkflowContext context,
                                           Date createTime, String userId) throws Exception {
        // Starts from a normal task and then changes its type to withdraw and copies split data.
        TaskInfo task = this.createNormalWorkItem(context,createTime, userId);
        task.setTaskInnerType(TaskInnerType.WithdrawWorkItem);
        task.setBusiType(TaskBusiType.WithdrawWorkItem);
        task.copySplitFrom(this);
        task.setIsNotExecute(this.getIsNotExecute());
        return task;
    }

    /**
     * 取消流程，关闭流程(不是中途发布流程)
     *
     * @param cancelTime    取消时间
     * @param operateUserId 操作人id
     */
    public void cancelWorkflow(Date cancelTime, String operateUserId) {
        // Inner status becomes Complete rather than Cancel, while the business status marks the
        // workflow as cancelled.
        this.setTaskInnerStatus(TaskInnerStatus.Complete);
        this.finishOn = cancelTime;
        this.setFinishUserId(operateUserId);
        this.setBusiStatus(TaskBusiStatus.CancelWorkflow);
        // This finishTrace overload takes the time and the operator id, rather than a user object.
        this.getActivityInstance().finishTrace(cancelTime, operateUserId);
    }

    /**
     * 任务终止
     *
     * @param cancelTime    终止时间
     * @param operateUserId 操作人id
     */
    public void closeWorkflow(Date cancelTime, String operateUserId) {
        // Same steps as cancelWorkflow, differing only in the business status.
        this.setTaskInnerStatus(TaskInnerStatus.Complete);
        this.finishOn = cancelTime;
        this.setFinishUserId(operateUserId);
        this.setBusiStatus(TaskBusiStatus.CloseWorkflow);
        this.getActivityInstance().finishTrace(cancelTime, operateUserId);
    }

    /**
     * 取消任务
     *
     * @param cancelTime    时间
     * @param operateUserId 操作用户
     */
    public void cancelTask(Date cancelTime, String operateUserId) {
        // Cancels only the task; the activity instance trace is not closed here.
        this.setTaskInnerStatus(TaskInnerStatus.Cancel);
        this.finishOn = cancelTime;
        this.setFinishUserId(operateUserId);
        this.setBusiStatus(TaskBusiStatus.Cancel);
    }

    /**
     * 任务挂起
     *
     * @param now
     */
    public void suspendTask(Date now, String operateUserId) {
        // Time and operator are not recorded; only the two statuses change.
        this.setTaskInnerStatus(TaskInnerStatus.Suspend);
        this.setBusiStatus(TaskBusiStatus.Suspend);
    }

    /**
     * 激活任务
     *
     * @param now
     */
    public void activateTask(Date now, String operateUserId) {
        // Sets New even for a task that was Processing before suspension, so it must be accepted
        // again; userId and task users are kept.
        this.setTaskInnerStatus(TaskInnerStatus.New);
        this.setBusiStatus(TaskBusiStatus.ToDo);
    }


    public boolean isNeedAutoRemind() {
        // Only the value 1 enables reminders; the Integer is unboxed for the comparison.
        if (this.getEnableRemind() != 1) {
            return false;
        }
        Date now = GeneralUtil.Now();
        // Due when now is at or after nextRemindOn: with next at 09:00, a check at 09:00 returns
        // true and one at 08:59 returns false.
        if (this.getNextRemindOn() == null || now.getTime() < this.getNextRemindOn().getTime()) {
            return false;
        }
        return true;
    }

    public boolean isNeedExpiredRemind() {
        // Both the expiry flag and the expiry-reminder flag must be 1 before the due time is
        // checked.
        if (this.getEnableExpired() != 1) {
            return false;
        }
        if (this.getEnableExpiredRemind() != 1) {
            return false;
        }
        Date now = GeneralUtil.Now();
        // Same timing rule as isNeedAutoRemind, applied to nextExpiredRemindOn.
        if (this.getNextExpiredRemindOn() == null || now.getTime() < this.getNextExpiredRemindOn().getTime()) {
            return false;
        }
        return true;
    }

    /**
     * Stores the id and resolves the user's name through the engine; an unknown id leaves the name
     * null.
     */
    public void setFromUserId(String v) {
        fromUserId = v;
        UserInfo u = getEngine().bussDataService().managerData().getUserById(this.fromUserId);
        this.fromUserId_T = u == null ? null : u.getUserName();
    }

    /**
     * The resolving variant of setInstanceCreatedBy, which fills instanceCreatedBy_T as well.
     */
    public void setInstanceCreateBy(String v) {
        instanceCreatedBy = v;
        UserInfo u = getEngine().bussDataService().managerData().getUserById(this.instanceCreatedBy);
        this.instanceCreatedBy_T = u == null ? null : u.getUserName();
    }

    /**
     * Resolves the creator's name into createdBy_T in the same way.
     */
    public void setCreatedBy(String v) {
        createdBy = v;
        UserInfo u = getEngine().bussDataService().managerData().getUserById(this.createdBy);
        this.createdBy_T = u == null ? null : u.getUserName();
    }

    /**
     * An empty or unknown id leaves grantorId_T null.
     */
    public void setGrantorId(String v) {
        grantorId = v;
        UserInfo u = getEngine().bussDataService().managerData().getUserById(this.grantorId);
        this.grantorId_T = u == null ? null : u.getUserName();
    }

    /**
     * Resolves the finishing user's name into finishUserId_T.
     */
    public void setFinishUserId(String v) {
        finishUserId = v;
        UserInfo u = getEngine().bussDataService().managerData().getUserById(this.finishUserId);
        this.finishUserId_T = u == null ? null : u.getUserName();
    }

    /**
     * v must not be null because it is unboxed for the name lookup.
     */
    public void setTaskStatus(Integer v) {
        this.taskStatus = v;
        this.taskStatus_T = TaskBusiStatus.valueOf(v.intValue()).getName();
    }

    /**
     * Stores the value and the name of the matching DueDayStatus; v must be a valid value.
     */
    public void setDueDayStatus(Integer v) {
        this.dueDayStatus = v;
        this.duedayStatus_T = DueDayStatus.valueOf(v).getName();
    }

    public void setDealResult(String dealResult) {
        // The comparison runs before the assignment, so setting "OK" over "OK" or null over null
        // records nothing, while "OK" over null records DealResult.
        if (!Objects.equals(dealResult, DealResult)){
            addChangedField("DealResult");
        }
        this.DealResult = dealResult;
    }

    public void setDealRemark(String dealRemark) {
        // Same rule as setDealResult, recorded under the name DealRemark.
        if (!Objects.equals(dealRemark, DealRemark)){
            addChangedField("DealRemark");
        }
        this.DealRemark = dealRemark;
    }

    /**
     * Excluded from JSON and persistence; returns the shared fixed list.
     */
    @Override
    @Transient
    @JSONField(serialize = false, deserialize = false)
    public List<String> getChangeFields() {
        return CHANGE_FIELDS;
    }

    /**
     * Creates the list on first use and ignores names already recorded.
     */
    @Override
    public void addChangedField(String field) {
        if (changedFields == null) {
            changedFields = new ArrayList<>();
        }
        if (!changedFields.contains(field)) {
            changedFields.add(field);
        }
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

    public String getActivityGuid() {
        return activityGuid;
    }

    /**
     * Raw ordinal of TaskBusiType; getBusiType maps it to the enum.
     */
    public Integer getTaskType() {
        return taskType;
    }

    /**
     * Raw business status value; getBusiStatus maps it to the enum.
     */
    public Integer getTaskStatus() {
        return taskStatus;
    }

    public String getUserId() {
        return userId;
    }

    public String getOwnerIds() {
        return ownerIds;
    }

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

    /**
     * Raw TaskInnerStatus ordinal, compared directly by userCanProcessTask.
     */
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

    public Integer getWebCanDeal() {
        return webCanDeal;
    }

    public Integer getMobCanDeal() {
        return mobCanDeal;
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
     * May be null until a change is recorded.
     */
    @Override
    public List<String> getChangedFields() {
        return changedFields;
    }

    public Boolean getIsWorkItemTitleSet() {
        return isWorkItemTitleSet;
    }

    public Boolean getIsGrantorCalculated() {
        return isGrantorCalculated;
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

    /**
     * Plain setter; setInstanceCreateBy is the variant that also looks up the name.
     */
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

    public void setActivityGuid(String activityGuid) {
        this.activityGuid = activityGuid;
    }

    /**
     * Writes the raw value; setBusiType stores an enum ordinal instead.
     */
    public void setTaskType(Integer taskType) {
        this.taskType = taskType;
    }

    /**
     * Does not reset the cached user or change taskUsers.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Overwritten the next time updateUserNames runs.
     */
    public void setOwnerIds(String ownerIds) {
        this.ownerIds = ownerIds;
    }

    public void setOwnerNames(String ownerNames) {
        this.ownerNames = ownerNames;
    }

    /**
     * Overwritten by updateUserNames while the task is New.
     */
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

    public void setSignOn(Date signOn) {
        this.signOn = signOn;
    }

    public void setFinishOn(Date finishOn) {
        this.finishOn = finishOn;
    }

    public void setTaskLast(Integer taskLast) {
        this.taskLast = taskLast;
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

    /**
     * Must hold a TaskInnerType ordinal for getTaskInnerType to map it.
     */
    public void setInnerTypeId(Integer innerTypeId) {
        this.innerTypeId = innerTypeId;
    }

    /**
     * Writes the raw status and bypasses the enum setter; the value must be a TaskInnerStatus
     * ordinal.
     */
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

    /**
     * createReturnWorkItem treats only 1 as the end of a come-back.
     */
    public void setIsComeBackEnd(Integer isComeBackEnd) {
        this.isComeBackEnd = isComeBackEnd;
    }

    public void setIsNotExecute(Integer isNotExecute) {
        this.isNotExecute = isNotExecute;
    }

    /**
     * Only 1 enables automatic reminders.
     */
    public void setEnableRemind(Integer enableRemind) {
        this.enableRemind = enableRemind;
    }

    public void setLastRemindOn(Date lastRemindOn) {
        this.lastRemindOn = lastRemindOn;
    }

    /**
     * Null disables the automatic reminder check.
     */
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

    public void setWebCanDeal(Integer webCanDeal) {
        this.webCanDeal = webCanDeal;
    }

    public void setMobCanDeal(Integer mobCanDeal) {
        this.mobCanDeal = mobCanDeal;
    }

    /**
     * The _T setters store names as given, without any engine lookup.
     */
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

    /**
     * Overwritten whenever setTaskStatus or setBusiStatus runs.
     */
    public void setTaskStatus_T(String taskStatus_T) {
        this.taskStatus_T = taskStatus_T;
    }

    public void setDuedayStatus_T(String duedayStatus_T) {
        this.duedayStatus_T = duedayStatus_T;
    }

    /**
     * Replaces the list addChangedField appends to; passing null restarts tracking on the next
     * change.
     */
    public void setChangedFields(List<String> changedFields) {
        this.changedFields = changedFields;
    }

    public void setIsWorkItemTitleSet(Boolean isWorkItemTitleSet) {
        this.isWorkItemTitleSet = isWorkItemTitleSet;
    }

    public void setIsGrantorCalculated(Boolean isGrantorCalculated) {
        this.isGrantorCalculated = isGrantorCalculated;
    }
}
