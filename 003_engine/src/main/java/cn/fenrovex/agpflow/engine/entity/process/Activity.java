/*
 * Holds the definition of one process node: identity, node and business type, linked form, title
 * and notification SQL, auto-submit, expiry, delay, cancel and judge settings, participants and
 * events. Each setting is a public field that is also reachable through a getter and setter, and
 * both routes reach the same field. The constructor gives the node fresh task split settings and
 * empty participant and event lists, while every other field, including EventDealers, starts null.
 * GenerateEventOrder sorts Events in place by global order through SortEvents and then assigns
 * display orders in steps of ten, and GetEventsByType and GetEvents filter that same list.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agpflow.engine.entity.EventDealer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

/**
 * <p>
 * Title:节点基础定义项
 * </p>
 */
public class Activity extends PropertyEntity {

	private static final long serialVersionUID = 1L;

	/** 
    节点的全局ID，用于标识唯一节点 <br></br>
    Guid唯一 <br></br>
	**/
	public String ActivityGuid; 

	/** 
    节点唯一编号
	**/
	public String ActivityId; 

	/** 
    节点编码
	**/
	public String ActivityCode; 

	/** 
   节点名称
	**/
	public String ActivityName; 

	/** 
   节点关联的Shape ID
	**/
	public String ShapeId; 

	/** 
    节点所属流程类型 <br></br>
    StartActivity 起始节点 <br></br>
    ManualActivity 人工处理节点 <br></br>
    CountSignActivity 依次串签节点 <br></br>
    AutoActivity 自动执行节点 <br></br>
    NotificationActivity 通知节点 <br></br>
    SplitActivity 拆分节点 <br></br>
    JoinActivity 合并节点 <br></br>
    ConditionActivity 条件判断节点 <br></br>
    ManualCountSignActivity 节点同时会签 <br></br>
    SubSplitActivity 子流程拆分节点 <br></br>
    SubJoinActivity 子流程合并节点 <br></br>
    EndIfActivity 判断分支合并 <br></br>
    DelayActivity 延时等待节点 <br></br>
    SubProcessActivity 多实例子流程节点 <br></br>
    EndActivity 结束节点 <br></br>
    CustomActivity 自定义活动 <br></br>
	**/
	public ActivityType ActivityType; 

	/** 
自定义活动项
	**/
	public String customClazz;

	/** 
    节点类型 <br></br>
    NormalNode 普通节点 <br></br>
    ReviewNode 回退节点 <br></br>
    CountSignNode 串签节点 <br></br>
	**/
	public ActivityNodeType ActivityNodeType; 

	/** 
    节点关联的表单Id
	**/
	public String FormId; 

	/** 
    节点关联的表单名称
	**/
	public String FormName; 

	/** 
    任务主题文本的SQL表达式
	**/
	public String WorkItemTitleSql; 

	/** 
    节点处理人是否根据表单数据自动提交
	**/
	public Boolean IsAutoSubmit; 

	/** 
    节点自动处理的条件
	**/
	public String AutoSubmitCondition; 

	/** 
    节点被退回后，是否允许重做，如果允许，则在后续的节点还没有进行处理时，原处理人还可以重新处理
	**/
	public Boolean IsGenerateCompensateTask; 

	/** 
    重做按钮的说明文字
	**/
	public String CompensateTaskDescription; 

	/** 
    节点类型描述
	**/
	public String Description; 

	/** 
    节点的参与者列表
	**/
	public List<ParticipantInfo> Participants; 

	/** 
    是否启用节点超期处理
	**/
	public Boolean EnableExpired; 

	/** 
    节点超期后，是否继续执行后续节点的处理
	**/
	public Boolean IsExpiredGoOn; 

	/** 
    当前节点的消息提示通知处理sql表达式
	**/
	public String NotifySql; 

	/** 
    当前节点的消息提示附件通知处理sql表达式
	**/
	public String NotifyAttachSql; 

	/** 
    延时等待检查
	**/
	public String DelayCheckExpression; 

	/** 
    延时等待是否进行循环检查，如果是，则会按照延时周期循环进行检查
	**/
	public Boolean DelayLoop; 

	/** 
    延时的跳出判断条件
	**/
	public String DelayEndCondition; 

	/** 
    延时之后的拆分处理实现类
	**/
	public String DelaySplitSql; 

	/** 
    是否允许取消任务，如果允许取消任务，则后续的节点的等待任务都会被取消，当前节点并不取消，仍然正常往后处理。
	**/
	public Boolean IsEnableCancelTask; 

	/** 
    取消的节点列表，以逗号分隔。默认，取消后续不进行等待的用户任务（不包括当前节点）
	**/
	public String CancelActivityIds; 

	/** 
    取消后的条件，如果符合条件，则任务会被取消，然后继续向下处理
	**/
	public String CancelActivityCondition; 

	/** 
计算任务截止日期的SQL表达式
	**/
	public String DueDaySql; 

	/** 
预警的条件： Activity，SubProcess
	**/
	public Integer WhenWarning; 

	/** 
    任务启动时拆分任务设置
	**/
	public TaskSplitSetting TaskStartSplitSetting; 

	/** 
    任务完成时拆分任务设置
	**/
	public TaskSplitSetting TaskEndSplitSetting; 

	/** 
    是否每次处理时更新任务标题
	**/
	public Boolean AutoUpdateTitle; 

	/** 
    是否不在生成重复任务
	**/
	public Boolean NotGenerateDuplicateTask; 

	/** 
    是否启用任务超时处理功能
	**/
	public Boolean IsEnableTaskExpiredProcess; 

	/** 
    前向同步等待key，同步的两个节点将执行同步等待实现。
	**/
	public String JoinMergeId; 

	/** 
    节点上定义的事件列表
	**/
	public List<EventInfo> Events; 

	/** 
（临时字段）节点对应事件处理。
	**/
	public List<EventDealer> EventDealers; 

//    #region UI配置项

	/** 
    业务表单元素
	**/
	public String NodeUICfgId; 

	/** 
    关联子流程名称，如果没值则为当前实例的子流程
	**/
	public String SubProcessId; 

	/** 
    关联起始节点id，如果没值则为当前实例的子流程
	**/
	public String EnterActivityId; 

//    #endregion


	/** 
节点回退方式： 0-所有节点 1-前一节点 2-发起人 3-指定节点
	**/
	public Integer EnterType; 

	/** 
Web表单操作按钮风格 0为默认 1下拉提交按钮 2分离提交按钮
	**/
	public Integer WebUIType; 

	/** 
移动端表单操作按钮风格 0为默认 1下拉提交按钮 2分离提交按钮
	**/
	public Integer MobUIType; 
	
	/** 
	判断类型<br></br>
	0系统定义条件<br></br>
	1 sql<br></br>
	2 自定义实例<br></br>
	
***/
	public Integer JudgeType; 
	
	/** 
	实现类<br></br>
	***/
	public String JudgeId; 
	
	/** 
	实现对象<br></br>
	***/
	public String JudgeObjId; 
	
	/** 
	文件会签|加签的比率，既通过率
	***/
	public Double AidSignRate; 
	/** 
	是否可以查看签署流程
	***/
	public Boolean CanSeeSignRem;

	/**
	 * Builds the label as name, space, dash, space, id; for name Review and id A3 it gives "Review
	 * - A3", and a null part prints as the text null.
	 */
	public String getDisplayName() {
		return String.format("%s - %s", this.ActivityName, this.ActivityId);
	}

	/**
	 * Start and end split settings and the participant and event lists are created here, so a new
	 * node can be filled without null checks; the setters can still replace any of them, including
	 * with null.
	 */
	public Activity() {
		this.setTaskStartSplitSetting(new TaskSplitSetting());
		this.setTaskEndSplitSetting(new TaskSplitSetting());
		this.setParticipants(new ArrayList<ParticipantInfo>());
		this.setEvents(new ArrayList<EventInfo>());
	}

	@Override
	public String toString() {
		// Uses the reverse order from getDisplayName, id first and then a bare dash, so id A3 and
		// name Review give "A3-Review".
		return String.format("%1$s-%2$s", this.getActivityId(), this.getActivityName());
	}

	public void NormalizeEnter() {
	}

	/**
	 * A new empty map is built on every call, so a caller may add entries without affecting this
	 * node or other callers.
	 */
	public HashMap<String, String> PrepareParams() {
		HashMap<String, String> paramList = new HashMap<String, String>();
		return paramList;
	}

	public void GenerateEventOrder() {
		// A null event list means there is nothing to number; an empty list passes through and the
		// loop does nothing.
		if (this.getEvents() == null) {
			return;
		}
		// Sorting must come first: numbering follows list position, so display orders only make
		// sense after events are arranged by global order.
		SortEvents();
		// Starting from EventType.None means the counter is zero before the first event either
		// way, so the first event always receives 10.
		EventType preType = EventType.None;
		int num =0;
		for (EventInfo item : this.getEvents()) {
			// The counter restarts only when the type differs from the previous event, not once
			// per type overall: sorted types A, A, B, A get 10, 20, 10, 10, because the last A
			// follows a B.
			if (item.getEventType() != preType) {
				num = 0;
			}
			// Steps of ten leave room between neighbours: a value such as 15 sorts between 10 and
			// 20 without renumbering.
			num += 10;
			item.setDisplayOrder(num);
			preType = item.getEventType();
		}
	}

	public void SortEvents() {
		if (this.getEvents() != null) {
			// Sorts the live list held in Events, which getEvents also returns, so anyone holding
			// that list sees the new order; sorting is ascending, so global orders 30, 10, 20 end
			// up as 10, 20, 30.
			this.getEvents().sort(new Comparator<EventInfo>(){

				@Override
				public int compare(EventInfo x, EventInfo y) {
					return x.getGlobalOrder() - y.getGlobalOrder();
				}});
		}
	}

	public List<EventInfo> GetEventsByType(EventType eventType) {
		// Enum constants are compared by identity, which is exact for enums; the filter runs over
		// Events through GetEvents.
		return GetEvents(t -> t.getEventType() == eventType);
	}

	public List<EventInfo> GetEvents(Predicate<EventInfo> match)
    {
        // Passes the Events field itself to CollectionUtil.find, so the result reflects whatever
        // list is currently set.
        return CollectionUtil.find(Events, match);
    }

	public String getActivityGuid() {
		return ActivityGuid;
	}

	public String getActivityId() {
		return ActivityId;
	}

	public String getActivityCode() {
		return ActivityCode;
	}


	public String getActivityName() {
		return ActivityName;
	}


	public String getShapeId() {
		return ShapeId;
	}


	public ActivityType getActivityType() {
		return ActivityType;
	}

	public String getCustomClazz() {
		return customClazz;
	}

	public ActivityNodeType getActivityNodeType() {
		return ActivityNodeType;
	}


	public String getFormId() {
		return FormId;
	}


	public String getFormName() {
		return FormName;
	}


	public String getWorkItemTitleSql() {
		return WorkItemTitleSql;
	}


	/**
	 * Boolean settings here have no default and return null until set; unboxing the result
	 * straight into a condition throws NullPointerException when unset.
	 */
	public Boolean getIsAutoSubmit() {
		return IsAutoSubmit;
	}


	public String getAutoSubmitCondition() {
		return AutoSubmitCondition;
	}


	public Boolean getIsGenerateCompensateTask() {
		return IsGenerateCompensateTask;
	}


	public String getCompensateTaskDescription() {
		return CompensateTaskDescription;
	}


	public String getDescription() {
		return Description;
	}


	/**
	 * Returns the list object itself rather than a copy, so adding participants through it changes
	 * this node.
	 */
	public List<ParticipantInfo> getParticipants() {
		return Participants;
	}


	public Boolean getEnableExpired() {
		return EnableExpired;
	}


	public Boolean getIsExpiredGoOn() {
		return IsExpiredGoOn;
	}


	public String getNotifySql() {
		return NotifySql;
	}


	public String getNotifyAttachSql() {
		return NotifyAttachSql;
	}


	public String getDelayCheckExpression() {
		return DelayCheckExpression;
	}


	public Boolean getDelayLoop() {
		return DelayLoop;
	}


	public String getDelayEndCondition() {
		return DelayEndCondition;
	}


	public String getDelaySplitSql() {
		return DelaySplitSql;
	}


	public Boolean getIsEnableCancelTask() {
		return IsEnableCancelTask;
	}


	public String getCancelActivityIds() {
		return CancelActivityIds;
	}


	public String getCancelActivityCondition() {
		return CancelActivityCondition;
	}


	public String getDueDaySql() {
		return DueDaySql;
	}


	public Integer getWhenWarning() {
		return WhenWarning;
	}


	/**
	 * Returns the settings object held by this node; changes made through it apply to this node,
	 * and the constructor makes it non-null until replaced.
	 */
	public TaskSplitSetting getTaskStartSplitSetting() {
		return TaskStartSplitSetting;
	}


	public TaskSplitSetting getTaskEndSplitSetting() {
		return TaskEndSplitSetting;
	}


	public Boolean getAutoUpdateTitle() {
		return AutoUpdateTitle;
	}


	public Boolean getNotGenerateDuplicateTask() {
		return NotGenerateDuplicateTask;
	}


	public Boolean getIsEnableTaskExpiredProcess() {
		return IsEnableTaskExpiredProcess;
	}


	public String getJoinMergeId() {
		return JoinMergeId;
	}


	/**
	 * This is the same list GenerateEventOrder sorts and renumbers, so display orders written
	 * there show up here without a setter call.
	 */
	public List<EventInfo> getEvents() {
		return Events;
	}


	/**
	 * Unlike Events, this list is not created by the constructor and stays null until
	 * setEventDealers is called.
	 */
	public List<EventDealer> getEventDealers() {
		return EventDealers;
	}


	public String getNodeUICfgId() {
		return NodeUICfgId;
	}


	public String getSubProcessId() {
		return SubProcessId;
	}


	public String getEnterActivityId() {
		return EnterActivityId;
	}


	/**
	 * Integer settings such as this one start null; callers must handle null before comparing with
	 * the numeric codes in the field's comment.
	 */
	public Integer getEnterType() {
		return EnterType;
	}


	public Integer getWebUIType() {
		return WebUIType;
	}


	public Integer getMobUIType() {
		return MobUIType;
	}

	public Integer getJudgeType() {
		return JudgeType;
	}

	public String getJudgeId() {
		return JudgeId;
	}

	public String getJudgeObjId() {
		return JudgeObjId;
	}

	/**
	 * The rate is a Double wrapper, so an unset rate reads as null rather than 0.0.
	 */
	public Double getAidSignRate() {
		return AidSignRate;
	}

	public Boolean getCanSeeSignRem() {
		return CanSeeSignRem;
	}

	public void setActivityGuid(String activityGuid) {
		ActivityGuid = activityGuid;
	}

	public void setActivityId(String activityId) {
		ActivityId = activityId;
	}

	public void setActivityCode(String activityCode) {
		ActivityCode = activityCode;
	}

	/**
	 * The name feeds both getDisplayName and toString, so changing it changes both labels.
	 */
	public void setActivityName(String activityName) {
		ActivityName = activityName;
	}

	public void setShapeId(String shapeId) {
		ShapeId = shapeId;
	}

	public void setActivityType(ActivityType activityType) {
		ActivityType = activityType;
	}

	public void setCustomClazz(String customClazz) {
		this.customClazz = customClazz;
	}

	public void setActivityNodeType(ActivityNodeType activityNodeType) {
		ActivityNodeType = activityNodeType;
	}

	public void setFormId(String formId) {
		FormId = formId;
	}

	public void setFormName(String formName) {
		FormName = formName;
	}

	public void setWorkItemTitleSql(String workItemTitleSql) {
		WorkItemTitleSql = workItemTitleSql;
	}

	public void setIsAutoSubmit(Boolean isAutoSubmit) {
		IsAutoSubmit = isAutoSubmit;
	}

	public void setAutoSubmitCondition(String autoSubmitCondition) {
		AutoSubmitCondition = autoSubmitCondition;
	}

	public void setIsGenerateCompensateTask(Boolean isGenerateCompensateTask) {
		IsGenerateCompensateTask = isGenerateCompensateTask;
	}

	public void setCompensateTaskDescription(String compensateTaskDescription) {
		CompensateTaskDescription = compensateTaskDescription;
	}

	public void setDescription(String description) {
		Description = description;
	}

	/**
	 * Replacing the list drops the one created by the constructor; passing null means every reader
	 * must check for null again.
	 */
	public void setParticipants(List<ParticipantInfo> participants) {
		Participants = participants;
	}

	public void setEnableExpired(Boolean enableExpired) {
		EnableExpired = enableExpired;
	}

	public void setIsExpiredGoOn(Boolean isExpiredGoOn) {
		IsExpiredGoOn = isExpiredGoOn;
	}

	public void setNotifySql(String notifySql) {
		NotifySql = notifySql;
	}

	public void setNotifyAttachSql(String notifyAttachSql) {
		NotifyAttachSql = notifyAttachSql;
	}

	public void setDelayCheckExpression(String delayCheckExpression) {
		DelayCheckExpression = delayCheckExpression;
	}

	public void setDelayLoop(Boolean delayLoop) {
		DelayLoop = delayLoop;
	}

	public void setDelayEndCondition(String delayEndCondition) {
		DelayEndCondition = delayEndCondition;
	}

	public void setDelaySplitSql(String delaySplitSql) {
		DelaySplitSql = delaySplitSql;
	}

	public void setIsEnableCancelTask(Boolean isEnableCancelTask) {
		IsEnableCancelTask = isEnableCancelTask;
	}

	public void setCancelActivityIds(String cancelActivityIds) {
		CancelActivityIds = cancelActivityIds;
	}

	public void setCancelActivityCondition(String cancelActivityCondition) {
		CancelActivityCondition = cancelActivityCondition;
	}

	public void setDueDaySql(String dueDaySql) {
		DueDaySql = dueDaySql;
	}

	public void setWhenWarning(Integer whenWarning) {
		WhenWarning = whenWarning;
	}

	/**
	 * Passing null removes the default created by the constructor, so getTaskStartSplitSetting may
	 * then return null.
	 */
	public void setTaskStartSplitSetting(TaskSplitSetting taskStartSplitSetting) {
		TaskStartSplitSetting = taskStartSplitSetting;
	}

	public void setTaskEndSplitSetting(TaskSplitSetting taskEndSplitSetting) {
		TaskEndSplitSetting = taskEndSplitSetting;
	}

	public void setAutoUpdateTitle(Boolean autoUpdateTitle) {
		AutoUpdateTitle = autoUpdateTitle;
	}

	public void setNotGenerateDuplicateTask(Boolean notGenerateDuplicateTask) {
		NotGenerateDuplicateTask = notGenerateDuplicateTask;
	}

	public void setIsEnableTaskExpiredProcess(Boolean isEnableTaskExpiredProcess) {
		IsEnableTaskExpiredProcess = isEnableTaskExpiredProcess;
	}

	public void setJoinMergeId(String joinMergeId) {
		JoinMergeId = joinMergeId;
	}

	/**
	 * GenerateEventOrder and SortEvents act on whichever list is set here when they run; a null
	 * list makes them return without work.
	 */
	public void setEvents(List<EventInfo> events) {
		Events = events;
	}

	public void setEventDealers(List<EventDealer> eventDealers) {
		EventDealers = eventDealers;
	}

	public void setNodeUICfgId(String nodeUICfgId) {
		NodeUICfgId = nodeUICfgId;
	}

	public void setSubProcessId(String subProcessId) {
		SubProcessId = subProcessId;
	}

	public void setEnterActivityId(String enterActivityId) {
		EnterActivityId = enterActivityId;
	}

	public void setEnterType(Integer enterType) {
		EnterType = enterType;
	}

	public void setWebUIType(Integer webUIType) {
		WebUIType = webUIType;
	}

	public void setMobUIType(Integer mobUIType) {
		MobUIType = mobUIType;
	}

	public void setJudgeType(Integer judgeType) {
		JudgeType = judgeType;
	}

	public void setJudgeId(String judgeId) {
		JudgeId = judgeId;
	}

	public void setJudgeObjId(String judgeObjId) {
		JudgeObjId = judgeObjId;
	}

	public void setAidSignRate(Double aidSignRate) {
		AidSignRate = aidSignRate;
	}

	public void setCanSeeSignRem(Boolean canSeeSignRem) {
		CanSeeSignRem = canSeeSignRem;
	}
}
