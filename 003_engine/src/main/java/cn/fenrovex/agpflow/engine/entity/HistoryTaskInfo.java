/*
 * Holds one row of the SYS_WF_HIS_TASK table, built from a TaskInfo by createFrom. createFrom
 * copies the task through SerializeFactory and then turns null owner ids and owner names into
 * empty strings. Each field carries two names: a fastjson @JSONField key in PascalCase for JSON,
 * and a @Column name taken from the upper-case constants near the end of the class. Fields marked
 * @Transient are left out of the table mapping under javax.persistence rules, even though they
 * also name a column. The rest is plain getters and setters with no checks; taskId is the @Id key.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * The table name comes from the public DbTableName constant, so the annotation and any other code
 * reading that constant use the same value; apart from createFrom the class adds no behaviour
 * beyond field access.
 */
@Table(name = HistoryTaskInfo.DbTableName)
public class HistoryTaskInfo extends PropertyEntity {

	/**
	 * Java serialization version stamp; while it stays 1L, serialized forms remain readable across
	 * compatible changes such as added fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A fresh instance has every field of this class null except ownerNames, which starts as the
	 * empty string.
	 */
	public HistoryTaskInfo() {
		super();
	}

	/**
	 * 由任务复制出历史任务，责任人为空时置为空串
	 */
	public static HistoryTaskInfo createFrom(TaskInfo task) {
		// Starts as null so that, if anything in the try block throws, the catch falls through and
		// the method returns null rather than a half-built object.
		HistoryTaskInfo htask = null;
		try {
			// Builds the history object from task in one call. If the result were null, the
			// getOwnerIds call below would throw a NullPointerException; that lands in the same
			// catch and also ends with a null return.
			htask = SerializeFactory.clone(task,HistoryTaskInfo.class);
			// Owner ids may arrive null from the copy, and replacing them with "" means callers of
			// getOwnerIds on a result from this method never see null. For example, a task with no
			// owners yields ownerIds "" and ownerNames "" on the history object.
			if (htask.getOwnerIds() == null)
				htask.setOwnerIds("");
			// This check runs on the value after the copy, so names end up non-null whether or not
			// the copy replaced the "" field initializer.
			if (htask.getOwnerNames() == null)
				htask.setOwnerNames("");
		} catch (Exception exp) {
			// The exception is printed to standard error and not rethrown, so a caller learns of a
			// failure only by getting null back and has to check for it before use.
			exp.printStackTrace();
		}

		// The result is either a copy whose ownerIds and ownerNames are both non-null, or null
		// when the copy or the checks threw.
		return htask;
	}

	/**
	 * 任务Id
	 */
	@Id
	@JSONField(name = "TaskId")
	@Column(name = _TaskId)
	private String taskId;
	/**
	 * 实例的流程Id
	 */
	@JSONField(name = "ProcessId")
	@Column(name = _ProcessId)
	private String processId;
	/**
	 * 实例的流程代码
	 */
	@Transient
	@JSONField(name = "ProcessCode")
	@Column(name = _ProcessCode)
	private String processCode;
	/**
	 * 流程名称
	 */
	@JSONField(name = "ProcessName")
	@Column(name = _ProcessName)
	private String processName;
	/**
	 * 流程实例Id
	 */
	@JSONField(name = "InstanceId")
	@Column(name = _InstanceId)
	private String instanceId;
	/**
	 * 实例编码
	 */
	@JSONField(name = "InstanceCode")
	@Column(name = _InstanceCode)
	private String instanceCode;
	/**
	 * 实例名称
	 */
	@JSONField(name = "InstanceName")
	@Column(name = _InstanceName)
	private String instanceName;
	/**
	 * 绑定的实体类Id
	 */
	@Transient
	@JSONField(name = "EntityId")
	@Column(name = _EntityId)
	private String entityId;
	/**
	 * 流程绑定的实体类名称
	 */
	@Transient
	@JSONField(name = "EntityName")
	@Column(name = _EntityName)
	private String entityName;
	/**
	 * 绑定的数据记录主键Id
	 */
	@JSONField(name = "RecordId")
	@Column(name = _RecordId)
	private String recordId;
	/**
	 * 实例创建人Id
	 */
	@JSONField(name = "InstanceCreatedBy")
	@Column(name = _InstanceCreatedBy)
	private String instanceCreatedBy;
	/**
	 * 实例开始时间
	 */
	@JSONField(name = "InstanceCreatedOn")
	@Column(name = _InstanceCreatedOn)
	private Date instanceCreatedOn;
	/**
	 * 当前环节Id
	 */
	@JSONField(name = "ActivityId")
	@Column(name = _ActivityId)
	private String activityId;
	/**
	 * 环节名称
	 */
	@JSONField(name = "ActivityName")
	@Column(name = _ActivityName)
	private String activityName;
	/**
	 * 任务类型:1、待处理 2、已委托 3、协作 4、待阅
	 */
	@JSONField(name = "TaskType")
	@Column(name = _TaskType)
	private Integer taskType;
	/**
	 * 状态
	 */
	@JSONField(name = "TaskStatus")
	@Column(name = _TaskStatus)
	private Integer taskStatus;
	/**
	 * 执行用户
	 */
	@Transient
	@JSONField(name = "UserId")
	@Column(name = _UserId)
	private String userId;
	/**
	 * 原始责任人，就是任务最原始的分配人
	 */
	@Transient
	@JSONField(name = "OwnerIds")
	@Column(name = _OwnerIds)
	private String ownerIds;
	/**
	 * 原始责任人名称
	 */
	@Transient
	@JSONField(name = "OwnerNames")
	@Column(name = _OwnerNames)
	private String ownerNames = "";
	/**
	 * 所有平行节点的参与者
	 */
	@Transient
	@JSONField(name = "Participants")
	@Column(name = _Participants)
	private String participants;
	/**
	 * 任务标题
	 */
	@JSONField(name = "Title")
	@Column(name = _Title)
	private String title;
	/**
	 * 备注意见
	 */
	@JSONField(name = "Note")
	@Column(name = _Note)
	private String note;
	/**
	 * 任务标记，如：回退、跳转、收回、批准、否决等，转办时这个值不存入
	 */
	@Transient
	@JSONField(name = "TaskFlag")
	@Column(name = _TaskFlag)
	private String taskFlag;
	/**
	 * 任务是谁创建的，一般是上一环节的执行用户Id转、委托、传阅或提交时都要设
	 */
	@JSONField(name = "FromUserId")
	@Column(name = _FromUserId)
	private String fromUserId;
	/**
	 * 任务创建时间，这个属性和CreatedOn不一样
	 */
	@JSONField(name = "SignOn")
	@Column(name = _SignOn)
	private Date signOn;
	/**
	 * 委托人Id
	 */
	@Transient
	@JSONField(name = "GrantorId")
	@Column(name = _GrantorId)
	private String grantorId;
	/**
	 * 完成人Id
	 */
	@JSONField(name = "FinishUserId")
	@Column(name = _FinishUserId)
	private String finishUserId;
	/**
	 * 任务完成时间
	 */
	@JSONField(name = "FinishOn")
	@Column(name = _FinishOn)
	private Date finishOn;
	/**
	 * 当前互操作完成的耗时
	 */
	@JSONField(name = "TaskLast")
	@Column(name = _TaskLast)
	private Integer taskLast;
	/**
	 * 到期日状态
	 */
	@JSONField(name = "DueDayStatus")
	@Column(name = _DueDayStatus)
	private Integer dueDayStatus;
	/**
	 * 到期日
	 */
	@JSONField(name = "DueDayTime")
	@Column(name = _DueDayTime)
	private Date dueDayTime;
	/**
	 * 超期耗时
	 */
	@JSONField(name = "ExpiredLast")
	@Column(name = _ExpiredLast)
	private Integer expiredLast;
	/**
	 * 催办
	 */
	@Transient
	@JSONField(name = "RemindCount")
	@Column(name = _RemindCount)
	private Integer remindCount;
	/**
	 * 当前环节拆分批次标识
	 */
	@JSONField(name = "SplitId")
	@Column(name = _SplitId)
	private String splitId;
	/**
	 * 动态组标识
	 */
	@Transient
	@JSONField(name = "DynamicGroup")
	@Column(name = _DynamicGroup)
	private String dynamicGroup;
	/**
	 * 动态组名称
	 */
	@Transient
	@JSONField(name = "DynamicGroupName")
	@Column(name = _DynamicGroupName)
	private String dynamicGroupName;
	/**
	 * 环节实例编号
	 */
	@JSONField(name = "ActInsId")
	@Column(name = _ActInsId)
	private String actInsId;
	/**
	 * 任务创建时间
	 */
	@JSONField(name = "CreatedOn")
	@Column(name = _CreatedOn)
	private Date createdOn;
	/**
	 * 创建人Id
	 */
	@Transient
	@JSONField(name = "CreatedBy")
	@Column(name = _CreatedBy)
	private String createdBy;
	
	/**
	 * 外部自定义Id
	 */
	@JSONField(name = "OuterId")
	@Column(name = _OuterId)
	private String outerId;
	
	/**
	 * 相关流程实例Id
	 */
	@Transient
	@JSONField(name="ExecutionId")
	@Column(name=_ExecutionId)
	private String executionId;
	/**
	 * 流程实例Id
	 */
	@Transient
	@JSONField(name="InstanceExecutionId")
	@Column(name=_InstanceExecutionId)
	private String instanceExecutionId;
	/**
	 * 相关环节实例Id
	 */
	@JSONField(name="ActivityInstanceId")
	@Column(name=_ActivityInstanceId)
	private String activityInstanceId;
	/**
	 * 创建此任务的相关环节实例类型Id
	 * 1：协办，2：传阅，3：撤销发文，4：逆向过程中的退还
	 */
	@Transient
	@JSONField(name="InnerTypeId")
	@Column(name=_InnerTypeId)
	private Integer innerTypeId;
	/**
	 * 退还的状态
	 * 1：协办退回;2、退回发文
	 */
	@Transient
	@JSONField(name="InnerStatusId")
	@Column(name=_InnerStatusId)
	private Integer innerStatusId;
	/**
	 * 退回发起任务Id
	 */
	@Transient
	@JSONField(name="ReturnOriginTaskId")
	@Column(name=_ReturnOriginTaskId)
	private String returnOriginTaskId;
	@Transient
	@JSONField(name="ReturnOriginActInsId")
	@Column(name=_ReturnOriginActInsId)
	private String returnOriginActInsId;
	/**
	 * 是补偿事务的任务，补偿一般是对当前事务范围或当前子流程范围，那么补偿执行对象是任务
	 */
	@Transient
	@JSONField(name="CompensateTaskOf")
	@Column(name=_CompensateTaskOf)
	private String compensateTaskOf;
	/**
	 * 此任务是谁产生的
	 */
	@JSONField(name="FromTaskId")
	@Column(name=_FromTaskId)
	private String fromTaskId;
	/**
	 * 此任务是那个上级环节(个人)任务产生的，动态生成人工节点要用到此属性
	 */
	@JSONField(name="ParentTaskId")
	@Column(name=_ParentTaskId)
	private String parentTaskId;
	/**
	 * 会签类别，冗余属性，执行时从环节或环节上取
	 */
	@Transient
	@JSONField(name="CountSignTypeId")
	@Column(name=_CountSignTypeId)
	private Integer countSignTypeId;
	/**
	 * 协作类别，冗余属性，执行时从环节或环节上取
	 */
	@Transient
	@JSONField(name="CooperateTypeId")
	@Column(name=_CooperateTypeId)
	private Integer cooperateTypeId;

	/**
	 * 分发类别，冗余属性，执行时从环节或环节上取
	 */
	@Transient
	@JSONField(name="DispatchTypeId")
	@Column(name=_DispatchTypeId)
	private Integer dispatchTypeId;
	/**
	 * 是否可逆拓展属性，打标记，在逆向退回时要用到
	 * 1、不可逆;2、可逆
	 */
	@Transient
	@JSONField(name="IsComeBackEnd")
	@Column(name=_IsComeBackEnd)
	private Integer isComeBackEnd;
	/**
	 * 是否必须执行的拓展属性，打标记，执行时要用到
	 * 1、可以不要执行;2、必须执行
	 */
	@Transient
	@JSONField(name="IsNotExecute")
	@Column(name=_IsNotExecute)
	private Integer isNotExecute;
	/**
	 * 启用催办
	 */
	@Transient
	@JSONField(name="EnableRemind")
	@Column(name=_EnableRemind)
	private Integer enableRemind;
	/**
	 * 最后一次发送催办的日期
	 */
	@Transient
	@JSONField(name="LastRemindOn")
	@Column(name=_LastRemindOn)
	private Date lastRemindOn;
	/**
	 * 下次计算开始发送催办开始时间
	 */
	@Transient
	@JSONField(name="NextRemindOn")
	@Column(name=_NextRemindOn)
	private Date nextRemindOn;
	/**
	 * 启用超期
	 */
	@Transient
	@JSONField(name="EnableExpired")
	@Column(name=_EnableExpired)
	private Integer enableExpired;
	/**
	 * 启用超期提醒
	 */
	@Transient
	@JSONField(name="EnableExpiredRemind")
	@Column(name=_EnableExpiredRemind)
	private Integer enableExpiredRemind;
	/**
	 * 最后一次发送超期提醒的日期
	 */
	@Transient
	@JSONField(name="LastExpiredRemindOn")
	@Column(name=_LastExpiredRemindOn)
	private Date lastExpiredRemindOn;
	/**
	 * 下次发送超期提醒的日期
	 */
	@Transient
	@JSONField(name="NextExpiredRemindOn")
	@Column(name=_NextExpiredRemindOn)
	private Date nextExpiredRemindOn;
	/**
	 * 已经循环超期提醒的次数
	 */
	@Transient
	@JSONField(name="ExpiredRemindCount")
	@Column(name=_ExpiredRemindCount)
	private Integer expiredRemindCount;
	/**
	 * 上次计算到期日时间
	 */
	@Transient
	@JSONField(name="DueDayCalculateTime")
	@Column(name=_DueDayCalculateTime)
	private Date dueDayCalculateTime;
	/**
	 * 下次计算到期日
	 */
	@Transient
	@JSONField(name="DueDayNextCalculateTime")
	@Column(name=_DueDayNextCalculateTime)
	private Date dueDayNextCalculateTime;
	/**
	 * 启用到期预警
	 */
	@Transient
	@JSONField(name="EnableDueDayWarn")
	@Column(name=_EnableDueDayWarn)
	private Integer enableDueDayWarn;
	/**
	 * 到期日预警开始时间
	 */
	@JSONField(name="DueDayWarnTime")
	@Column(name=_DueDayWarnTime)
	private Date dueDayWarnTime;

	/**
	 * 拆分事务编号
	 */
	@Transient
	@JSONField(name="SplitTaskId")
	@Column(name=_SplitTaskId)
	private String splitTaskId;

	/**
	 * 拆分事务名称
	 */
	@Transient
	@JSONField(name="SplitTaskName")
	@Column(name=_SplitTaskName)
	private String splitTaskName;

	/**
	 * 上级拆分事务编号
	 */
	@Transient
	@JSONField(name="ParentSplitTaskId")
	@Column(name=_ParentSplitTaskId)
	private String parentSplitTaskId;

	/**
	 * 子拆分事务编号
	 */

	@Transient
	@JSONField(name="SubSplitTaskId")
	@Column(name=_SubSplitTaskId)
	private String subSplitTaskId;

	/**
	 * 子拆分事务名称
	 */
	@Transient
	@JSONField(name="SubSplitTaskName")
	@Column(name=_SubSplitTaskName)
	private String subSplitTaskName;

	/**
	 * 拆分结束事务编号(子拆分)
	 */
	@Transient
	@JSONField(name="EndSplitTaskId")
	@Column(name=_EndSplitTaskId)
	private String endSplitTaskId;

	/**
	 * 拆分结束事务名称(子拆分)
	 */
	@Transient
	@JSONField(name="EndSplitTaskName")
	@Column(name=_EndSplitTaskName)
	private String endSplitTaskName;

	/**
	 * 签署标题
	 */
	@Transient
	@JSONField(name="SignTitle")
	@Column(name=_SignTitle)
	private String signTitle;

	/**
	 * 是否自动更新标题
	 **/
	@Transient
	@JSONField(name="AutoUpdateTitle")
	@Column(name=_AutoUpdateTitle)
	private Integer autoUpdateTitle;

	/**
	 * 工作内容
	 */
	@Transient
	@JSONField(name="WorkContent")
	@Column(name=_WorkContent)
	private String workContent;
	
	@JSONField(name="DealResult")
	private String DealResult;
	
	@JSONField(name="DealRemark")
	private String DealRemark;

	@Transient
	private String fromUserId_T;
	/**
	 * Paired by name with instanceCreatedBy, which is a mapped column; this one is a plain
	 * transient string.
	 */
	@Transient
	private String instanceCreatedBy_T;
	@Transient
	private String createdBy_T;
	@Transient
	private String grantorId_T;
	/**
	 * Paired with finishUserId, which is mapped to the FINISHUSERID column.
	 */
	@Transient
	private String finishUserId_T;
	/**
	 * A String, while taskStatus is an Integer; the two are separate values, and nothing here
	 * converts one into the other.
	 */
	@Transient
	private String taskStatus_T;
	/**
	 * Spelled with a lower-case "day", unlike dueDayStatus, and its getter follows that spelling,
	 * so the derived JSON name is duedayStatus_T.
	 */
	@Transient
	private String duedayStatus_T;

	public static final String DbTableName = "SYS_WF_HIS_TASK";
	public static final String DbResId = "SYS_WF_His_Task";
	public static final String _TaskId = "TASKID";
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

	/**
	 * Returns the stored Date object itself, not a copy, so changing it through the result also
	 * changes this entity; every Date getter here behaves the same way.
	 */
	public Date getInstanceCreatedOn() {
		return instanceCreatedOn;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	/**
	 * A boxed Integer that is null until set, so unboxing it into an int in a caller throws
	 * NullPointerException in that case; this applies to every Integer getter in the class.
	 */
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
	 * On an object from createFrom this is never null; on one made with the constructor it starts
	 * null, unlike ownerNames.
	 */
	public String getOwnerIds() {
		return ownerIds;
	}

	/**
	 * Starts as "" from the field initializer and is normalized to "" by createFrom, but
	 * setOwnerNames can still store null.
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
	
	/**
	 * Reads the capitalized DealResult field; the getter name follows bean naming, which gives the
	 * property dealResult, different in case from the field.
	 */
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
	 * Sets the primary key with no check, so a null or duplicate id is accepted here and only
	 * surfaces, if at all, when the row is written.
	 */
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

	/**
	 * Accepts any Integer, null included; nothing here restricts the value to the codes listed on
	 * the field.
	 */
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
	 * Stores the value as given, null included; createFrom calls this with "" only when the copied
	 * value is null.
	 */
	public void setOwnerIds(String ownerIds) {
		this.ownerIds = ownerIds;
	}

	/**
	 * Overwrites the "" initializer with whatever is passed, null included, so the non-null
	 * guarantee holds only for results of createFrom.
	 */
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

	/**
	 * Keeps the caller's Date object rather than a copy, so later changes the caller makes to that
	 * Date show up here; all Date setters behave this way.
	 */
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
	 * The parameter shares the field's capitalized name, so this.DealResult is needed to reach the
	 * field; without it the assignment would set the parameter to itself.
	 */
	public void setDealResult(String DealResult) {
		this.DealResult = DealResult;
	}

	/**
	 * Uses the same this-qualified assignment as setDealResult, because the parameter again
	 * shadows the field.
	 */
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

	/**
	 * Takes a String and is independent of setTaskStatus, so setting either one leaves the other
	 * unchanged.
	 */
	public void setTaskStatus_T(String taskStatus_T) {
		this.taskStatus_T = taskStatus_T;
	}

	/**
	 * Follows the field's lower-case "day" spelling; a caller looking for setDueDayStatus_T will
	 * not find it.
	 */
	public void setDuedayStatus_T(String duedayStatus_T) {
		this.duedayStatus_T = duedayStatus_T;
	}
}
