/*
 * Drives workflow instances inside the engine. It turns the pending-activity queue of a
 * WorkflowContext into activity instances, state records, transitions and tasks, and it evaluates
 * the SQL and rule conditions that pick transitions and participants. A typical run locks the
 * instance and queues a start or continuation item. It then drains the queue in executeWorkflow,
 * where each activity implementation calls back into methods here such as initializeActivity,
 * goToNextTransition and createTaskForManualActivity, and finishes with unlockAndCheckInstanceEnd.
 * Changes collect in the context's update list and are written in one batch by updateCacheAndDb.
 * Timer jobs, next-step user queries, email sending and judge parameters reuse the same
 * context-building and condition-evaluation helpers.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.ExecutorServiceHelper;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.log.IAgpLogger;
import cn.fenrovex.agp.service.log.ILogTimeTaskBuilder;
import cn.fenrovex.agp.service.model.datasource.ActsCallResult;
import cn.fenrovex.agp.service.model.datasource.SysUISql;
import cn.fenrovex.agp.service.model.mq.MessageReceiverType;
import cn.fenrovex.agp.service.model.mq.PostMessageArgument;
import cn.fenrovex.agp.service.model.ruleengine.FlowGetRuleValueArgument;
import cn.fenrovex.agp.service.model.ruleengine.GetRuleValueService;
import cn.fenrovex.agpflow.apicore.model.NextStepActivity;
import cn.fenrovex.agpflow.apicore.model.NextStepGroup;
import cn.fenrovex.agpflow.apicore.model.NextStepUser;
import cn.fenrovex.agpflow.apicore.model.NextStepUsersResult;
import cn.fenrovex.agpflow.apicore.model.RunInstanceActivityArg;
import cn.fenrovex.agpflow.apicore.model.StartWorkflowArg;
import cn.fenrovex.agpflow.engine.IActsCallService;
import cn.fenrovex.agpflow.engine.IBussMessageService;
import cn.fenrovex.agpflow.engine.IEventDealerService;
import cn.fenrovex.agpflow.engine.IExecuteService;
import cn.fenrovex.agpflow.engine.ISchedulerService;
import cn.fenrovex.agpflow.engine.IThreePartyService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceStatus;
import cn.fenrovex.agpflow.engine.entity.CooperateType;
import cn.fenrovex.agpflow.engine.entity.EmailInfo;
import cn.fenrovex.agpflow.engine.entity.EmailStatus;
import cn.fenrovex.agpflow.engine.entity.EntityInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionType;
import cn.fenrovex.agpflow.engine.entity.InsStartInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.SplitTaskData;
import cn.fenrovex.agpflow.engine.entity.StateInfo;
import cn.fenrovex.agpflow.engine.entity.StateTransitionInfo;
import cn.fenrovex.agpflow.engine.entity.TaskBusiType;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInnerStatus;
import cn.fenrovex.agpflow.engine.entity.TaskInnerType;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserType;
import cn.fenrovex.agpflow.engine.entity.TimerInfo;
import cn.fenrovex.agpflow.engine.entity.TraceStatus;
import cn.fenrovex.agpflow.engine.entity.TraceType;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ActivityType;
import cn.fenrovex.agpflow.engine.entity.process.EventType;
import cn.fenrovex.agpflow.engine.entity.process.MessageSendMoment;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantUserType;
import cn.fenrovex.agpflow.engine.entity.process.ProcessDefinition;
import cn.fenrovex.agpflow.engine.entity.process.TaskSplitSetting;
import cn.fenrovex.agpflow.engine.entity.process.TransitionInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.model.DynamicGroupItem;
import cn.fenrovex.agpflow.engine.model.NextStepUsers;
import cn.fenrovex.agpflow.engine.model.activity.ActivityFactory;
import cn.fenrovex.agpflow.engine.model.activity.IActivity;
import cn.fenrovex.agpflow.engine.service.IEmailService;
import cn.fenrovex.agpflow.engine.service.IFindParticipant;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;
import cn.fenrovex.agpflow.engine.service.IUniqueService;
import cn.fenrovex.agpflow.engine.service.participant.FindParticipantFactory;
import cn.fenrovex.agpflow.engine.util.EventMqUtil;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * 流程执行服务类
 */
@Service("defaultIExecuteService")
public class ExecuteService extends BaseService implements IExecuteService {

	/**
	 * Waits 10 seconds before registering timers. Any exception from the wait or from initTimers
	 * is printed and swallowed, so startup continues without the timers.
	 */
	@Override
	protected void init() {
		try {
			Thread.sleep(10000);
			initTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the activity instance and makes it current, then builds a StateInfo and records
	 * transitions into it from the pending item's source states. The order matters:
	 * addStateTransition uses the state created here as its target and reads the current pending
	 * item, which executeWorkflow sets before calling the activity. Only ManualActivity instances
	 * are queued for insertion into the activity instance table; other types are kept only in the
	 * instance state. The activity start event fires last, after the state exists.
	 */
	@Override
	public void initializeActivity(final WorkflowContext context) throws Exception {
		final ActivityInstanceInfo actInsInfo = createActivityInstance(context);
		if (context.getCurrentActivity().getActivityType() == ActivityType.ManualActivity) {
			actInsInfo.set_TableName(context.getProcessInfo().getActivityInstanceTable());
			context.getUpdateList().insert(actInsInfo);
		}
		context.getInstance().saveToInstanceState(actInsInfo);
		context.setCurrentActivityInstance(actInsInfo);
		final StateInfo state = new StateInfo();
		state.setContext(context);
		context.getInstance().saveToInstanceState(state);
		context.setCurrentState(state);
		addStateTransition(context, state);
		IEventDealerService eventDealerSerivce=ServiceContext.findService(IEventDealerService.class);
		eventDealerSerivce.executeActivityStartEvent(context);
	}

	/**
	 * Builds an unsaved activity instance for the current execution and activity, with a fresh
	 * UUID, the creator and time, status Processing and trace type NormalTrace. Callers decide
	 * whether to persist it.
	 */
	@Override
	public ActivityInstanceInfo createActivityInstance(final WorkflowContext context) {
		final ActivityInstanceInfo actInsInfo = new ActivityInstanceInfo();
		actInsInfo.setActivityInstanceId(GeneralUtil.UUID());
		actInsInfo.setExecution(context.getCurrentExecution());
		actInsInfo.setActivity(context.getCurrentActivity());
		actInsInfo.setInstanceId(context.getInstance().getInstanceId());
		actInsInfo.setCreatedOn(GeneralUtil.Now());
		actInsInfo.setCreatedBy(context.getCurrentUserId());
		actInsInfo.setStatus(TraceStatus.Processing);
		actInsInfo.setActInsType(TraceType.NormalTrace);
		return actInsInfo;
	}

	/**
	 * Marks the current activity instance as finished by the current user and sets the current
	 * state to Complete before the end event fires. As in initializeActivity, only ManualActivity
	 * instances are queued as table updates.
	 */
	@Override
	public void completeActivity(final WorkflowContext context) throws Exception {
		final ActivityInstanceInfo activityInstance = context.getCurrentActivityInstance();
		activityInstance.setStatus(TraceStatus.Finish);
		activityInstance.setFinishOn(GeneralUtil.Now());
		activityInstance.setFinishBy(context.getCurrentUserId());
		if (context.getCurrentActivity().getActivityType() == ActivityType.ManualActivity) {
			activityInstance.set_TableName(context.getProcessInfo().getActivityInstanceTable());
			context.getUpdateList().update(activityInstance);
		}

		final StateInfo currentState = context.getCurrentState();
		currentState.setActivityStatus(ActivityInstanceStatus.Complete);

		final IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
		eventDealerService.executeActivityEndEvent(context);
	}

	/**
	 * Queues the next activity chosen by getNextTransition, carrying the current execution,
	 * activity instance and state so the next activity can record a transition from this state.
	 * With no chosen transition, the current execution is completed instead. The warning is logged
	 * only when outgoing transitions exist but none qualified, so an activity with no outgoing
	 * transitions ends its branch silently.
	 */
	@Override
	public void goToNextTransition(final WorkflowContext context) throws Exception {

		final TransitionInfo nextTransition = getNextTransition(context);
		if (nextTransition == null) {
			final List<TransitionInfo> outTransitions = context.getDefinition()
					.getOutTransitions(context.getCurrentActivity().ActivityId);
			if (outTransitions.size() > 0) {
				final String msg = String.format("activity[%s] can not find out transition.",
						context.getCurrentActivity());
				log.warn(msg);
			}
			// 没有可流转的下一步时结束当前执行
			final ExecutionInfo execution = context.getCurrentExecution();
			execution.complete(context.getCurrentUserId());

			return;
		}
		final Activity activity = context.getDefinition().getActivity(nextTransition.ToActivityId);
		context.addPendingItem(new WorkflowContext.PendingActivityItem(activity, context.getCurrentExecution(),
				context.getCurrentActivityInstance(), context.getCurrentState(), nextTransition));
	}

	/**
	 * Picks the first conditional transition, in the order the definition returns them, whose SQL
	 * evaluates true. If none does, it falls back to the first unconditional transition, and it
	 * returns null when both are absent. Example: c1 false and c2 true with unconditional u1 gives
	 * c2; c1 and c2 both false gives u1.
	 */
	private TransitionInfo getNextTransition(final WorkflowContext context) throws Exception {
		TransitionInfo nextTransition = null;
		final Activity current = context.getCurrentActivity();

		final List<TransitionInfo> conditionTransitions = context.getDefinition()
				.getOutConditionTransitions(current.ActivityId);
		for (final TransitionInfo transition : conditionTransitions) {
			final boolean conditionResult = evaluationTransition(context, transition);
			if (conditionResult) {
				nextTransition = transition;
				break;
			}
		}

		if (nextTransition == null) {
			final List<TransitionInfo> nonConditionTransitions = context.getDefinition()
					.getOutNonConditionTransitions(current.ActivityId);
			if (nonConditionTransitions.size() > 0) {
				nextTransition = nonConditionTransitions.get(0);
			}
		}

		return nextTransition;
	}

	/**
	 * Unlike evaluateCondition, which treats a blank condition as true, a null transition or a
	 * blank CanPassSql evaluates to false here, so such a transition is never taken as a
	 * conditional branch. The UI values and the current task are passed so their parameters can be
	 * substituted into the SQL.
	 */
	private boolean evaluationTransition(final WorkflowContext context, final TransitionInfo transition)
			throws Exception {
		boolean conditionResult = false;
		if (transition != null && !StringUtils.isBlank(transition.getCanPassSql())) {
			final String sql = transition.getCanPassSql();
			conditionResult = evaluateCondition(context, sql, context.getUIValues(), context.getCurrentTask());
			return conditionResult;
		}
		return false;
	}

	/**
	 * Writes one StateTransitionInfo per source state of the current pending item, each with the
	 * next sequence number from the instance. For example, a join reached from two states gets two
	 * rows that point at the same target state.
	 */
	@Override
	public void addStateTransition(final WorkflowContext context, final StateInfo toState) throws Exception {
		final WorkflowContext.PendingActivityItem pendingItem = context.getCurrentPendingItem();
		// 开始节点没有来源状态，此时不记录流转
		if (pendingItem.FromStates != null && pendingItem.FromStates.size() > 0) {
			for (final StateInfo fromState : pendingItem.FromStates) {
				final StateTransitionInfo transIns = new StateTransitionInfo();
				transIns.setInstanceId(context.getInstance().getInstanceId());
				transIns.setExecutionId(context.getExecutionId());
				transIns.setFromState(fromState);
				transIns.setToState(toState);
				transIns.setSeqNumber(context.getInstance().nextId());
				context.getInstance().saveToInstanceState(transIns);
			}
		}
	}

	/**
	 * The activities upstream of each ignorable incoming transition, up to this activity's
	 * JoinMergeId, are gathered into one list. Their still-open normal and return work items are
	 * then flagged as not executed, so the join does not wait for those branches.
	 */
	@Override
	public void markCanIgnoreWorkItemNotExecute(final WorkflowContext context) throws Exception {
		// step 1:查到该活动可忽略的来源连线，逐个分支递归查找前面所有分支的活动，加到集合中
		final List<Activity> lstDefinitionActivity = new ArrayList<>();
		final Activity current = context.getCurrentActivity();
		final List<TransitionInfo> comeInTransitions = context.getDefinition().getComeInTransitions(current.ActivityId);
		for (final TransitionInfo comeInTransition : comeInTransitions) {
			if (comeInTransition.CanIgnore) {
				context.getDefinition().getComeInActivitiesInSplit(comeInTransition.FromActivityId, current.JoinMergeId,
						lstDefinitionActivity);
			}
		}
		// step 2:取出所有待办工作项，分别标记普通工作项和会退工作项中活动在step 1集合内的为不执行
		final List<TaskInfo> lstAllWorkItem = context.getInstance().getToDoTaskInfos();
		markCanIgnoreNormalWorkItemNotExecute(context, lstAllWorkItem, lstDefinitionActivity);
		markCanIgnoreReturnWorkItemNotExecute(context, lstAllWorkItem, lstDefinitionActivity);
	}

	/**
	 * Selects processable normal work items whose activity is in the gathered list, narrowed to
	 * the current execution's split task id when that id is set. Each one gets IsNotExecute set to
	 * 1 and is queued as an update against the task table. The reverse loop only changes the order
	 * in which the items are queued.
	 */
	public void markCanIgnoreNormalWorkItemNotExecute(final WorkflowContext context,
			final List<TaskInfo> lstAllWorkItem, final List<Activity> lstDefinitionActivity)
			throws Exception {
		// 1.可处理的普通工作项
		List<TaskInfo> lstNormalWorkItem = CollectionUtil.select(lstAllWorkItem, e -> e.canProcess()
				&& e.getTaskInnerType() == TaskInnerType.NormalWorkItem, e -> e);
		if (!StringUtils.isEmpty(context.getCurrentExecution().getSplitTaskId())) {
			lstNormalWorkItem = CollectionUtil.select(lstNormalWorkItem,
					e -> StringUtils.equals(e.getSplitTaskId(), context.getCurrentExecution().getSplitTaskId()),
					e -> e);
		}
		final List<TaskInfo> lstNeedUPdateWorkItem = new ArrayList<>();
		for (int i = lstNormalWorkItem.size() - 1; i >= 0; i--) {
			final TaskInfo item = lstNormalWorkItem.get(i);
			if (CollectionUtil.any(lstDefinitionActivity, t -> StringUtils.equals(t.ActivityId, item.getActivityId()))) {
				lstNeedUPdateWorkItem.add(item);
			}
		}
		// step 4:更新数据,物理表要更新,内存数据不用删除,后续会保存
		for (int i = 0; i < lstNeedUPdateWorkItem.size(); i++) {
			final TaskInfo item = lstNeedUPdateWorkItem.get(i);
			item.setIsNotExecute(1);
			item.set_TableName(context.getProcessInfo().getTaskTable());
			context.getUpdateList().update(item);
		}
	}

	/**
	 * A return work item points back to the task it came from through ReturnOriginTaskId. The
	 * method first collects the origin ids referenced by processable return items, then keeps the
	 * origin tasks that pass the split filter and lie on a gathered activity. It then adds every
	 * work item whose ReturnOriginTaskId is one of the kept ids, and both the origins and those
	 * return items are flagged as not executed. Example: return item R points to origin T on
	 * gathered activity A, so T and R are both flagged. The origin tasks themselves are matched by
	 * id only, not by canProcess.
	 */
	public void markCanIgnoreReturnWorkItemNotExecute(final WorkflowContext context,
			final List<TaskInfo> lstAllWorkItem, final List<Activity> lstDefinitionActivity)
			throws Exception {
		// 2.会退工作项，找到被允许会退的工作项，
		final List<String> lstAllOriginWorkItemId = CollectionUtil.select(lstAllWorkItem,
				e -> e.canProcess() && !StringUtils.isEmpty(e.getReturnOriginTaskId()),
				e -> e.getReturnOriginTaskId());
		List<TaskInfo> lstReturnOriginWorkItem = CollectionUtil.select(lstAllWorkItem,
				e -> lstAllOriginWorkItemId.contains(e.getTaskId()), e -> e);
		if (!StringUtils.isEmpty(context.getCurrentExecution().getSplitTaskId())) {
			lstReturnOriginWorkItem = CollectionUtil.select(lstReturnOriginWorkItem,
					e -> StringUtils.equals(e.getSplitTaskId(), context.getCurrentExecution().getSplitTaskId()),
					e -> e);
		}
		lstReturnOriginWorkItem = CollectionUtil.select(lstReturnOriginWorkItem,
				e -> CollectionUtil.any(lstDefinitionActivity, t -> t.ActivityId.equals(e.getActivityId())), e -> e);
		final List<String> lstReturnOriginWorkItemId = CollectionUtil.select(lstReturnOriginWorkItem,
				e -> e.getTaskId());
		// step 3:查找上面两个对应待处理的会退工作项
		final List<TaskInfo> lstNeedUpdateReturnWorkItem = CollectionUtil.select(lstAllWorkItem,
				e -> lstReturnOriginWorkItemId.contains(e.getReturnOriginTaskId()), e -> e);

		final List<TaskInfo> lstNeedUPdateWorkItem = new ArrayList<>();
		lstNeedUPdateWorkItem.addAll(lstReturnOriginWorkItem);
		lstNeedUPdateWorkItem.addAll(lstNeedUpdateReturnWorkItem);
		// step 4:更新数据,物理表要更新,内存数据不用删除,后续会保存
		for (int i = 0; i < lstNeedUPdateWorkItem.size(); i++) {
			final TaskInfo item = lstNeedUPdateWorkItem.get(i);
			item.setIsNotExecute(1);
			item.set_TableName(context.getProcessInfo().getTaskTable());
			context.getUpdateList().update(item);
		}
	}

	/**
	 * Decides whether a join may fire. It collects the activity ids that still have to-do tasks in
	 * the current execution; a return task counts under the activity of the activity instance
	 * named by its ReturnOriginActInsId. For each non-ignorable incoming transition it walks the
	 * upstream activities inside the split. The result is false if any of them has an unfinished
	 * activity instance in this execution or still holds a to-do task, and true otherwise,
	 * including when every incoming transition is ignorable.
	 */
	@Override
	public boolean checkAllSubSplitBranchCompleted(final WorkflowContext context) {
		final Activity current = context.getCurrentActivity();
		final ExecutionInfo currentExecution = context.getCurrentExecution();
		final List<TaskInfo> toDoTasks = context.getInstance().getToDoTaskInfos();
		final List<String> lstActivity = CollectionUtil.select(toDoTasks, e -> StringUtils.equals(
				e.getInstanceExecutionId(), currentExecution.getInstanceExecutionId())
				&& StringUtils.isEmpty(e.getReturnOriginActInsId()), e -> e.getActivityId(), true);
		final List<String> lstReturnActIds = CollectionUtil.select(toDoTasks,
				e -> StringUtils.equals(e.getInstanceExecutionId(), currentExecution.getInstanceExecutionId())
						&& !StringUtils.isEmpty(e.getReturnOriginActInsId()),
				e -> e.getReturnOriginActInsId());
		final List<String> lstReturnActivityIds = CollectionUtil.select(context.getInstance().getActivityInstanceInfos(),
				e -> lstReturnActIds.contains(e.getActivityInstanceId()), e -> e.getActivityId(), true);
		lstActivity.addAll(lstReturnActivityIds);
		final List<String> lstActivity2 = CollectionUtil.select(lstActivity, null, e -> e, true);
		final List<TransitionInfo> comeInTransitions = context.getDefinition().getComeInTransitions(current.ActivityId);
		for (final TransitionInfo comeInTransition : comeInTransitions) {
			if (comeInTransition.CanIgnore) {
				continue;
			}
			final List<Activity> lstDefinitionActivity = new ArrayList<>();
			context.getDefinition().getComeInActivitiesInSplit(comeInTransition.FromActivityId, current.JoinMergeId,
					lstDefinitionActivity);
			if (!lstDefinitionActivity.isEmpty()) {
				for (final Activity activity : lstDefinitionActivity) {
					if (CollectionUtil.any(context.getInstance().getActivityInstanceInfos(),
							a -> !a.isFinish() && StringUtils.equals(a.getActivityId(), activity.ActivityId)
									&& StringUtils.equals(a.getInstanceExecutionId(),
											currentExecution.getInstanceExecutionId()))) {
						return false;// 前面分支有活动未完成
					}
				}

			}
			if (CollectionUtil.any(lstDefinitionActivity, t -> lstActivity2.contains(t.ActivityId))) {
				return false;// 前面分支有活动存在待办工作项
			}
		}
		return true;
	}

	/**
	 * Wraps the start activity in a pending item built from the activity alone, then runs the
	 * queue.
	 */
	@Override
	public void startExecuteWorkflow(final WorkflowContext context, final String startActivityId) throws Exception {
		final Activity activity = context.getDefinition().getActivity(startActivityId);
		startExecuteWorkflow(context, new WorkflowContext.PendingActivityItem(activity));
	}

	@Override
	public void startExecuteWorkflow(final WorkflowContext context, final WorkflowContext.PendingActivityItem pendingItem)
			throws Exception {
		context.addPendingItem(pendingItem);
		executeWorkflow(context);
	}

	/**
	 * The InActivity start type begins by executing the given activity itself. Any other start
	 * type only asks that activity's implementation to select its outgoing transition, and the run
	 * starts from the next activity instead.
	 */
	@Override
	public void startExecuteWorkflow(final WorkflowContext context, final String startActivityId,
			final InsStartInfo.WorkflowStartType startType) throws Exception {
		if (startType == InsStartInfo.WorkflowStartType.InActivity) {
			startExecuteWorkflow(context, startActivityId);
		} else {
			final Activity activity = context.getDefinition().getActivity(startActivityId);
			context.setCurrentActivity(activity);
			final IActivity currentActivity = ActivityFactory
					.getActivity(context.getCurrentActivity().ActivityType);
			currentActivity.goToNextTransitionForStartWorkflow(context);

			executeWorkflow(context);
		}
	}

	/**
	 * Unlike goToNextTransition, this throws when outgoing transitions exist but none qualifies,
	 * instead of completing the execution. The queued item carries only the activity, not the
	 * current execution, activity instance or state.
	 */
	@Override
	public void goToNextTransitionForStartWorkflow(final WorkflowContext context) throws Exception {
		final TransitionInfo nextTransition = getNextTransition(context);
		if (nextTransition == null) {
			final List<TransitionInfo> outTransitions = context.getDefinition()
					.getOutTransitions(context.getCurrentActivity().getActivityId());
			if (outTransitions.size() > 0) {
				throw new Exception(
						String.format("activity[%s] can not find out transition.", context.getCurrentActivity()));
			}
			return;
		}

		final Activity activity = context.getDefinition().getActivity(nextTransition.ToActivityId);
		context.addPendingItem(new WorkflowContext.PendingActivityItem(activity));
	}

	/**
	 * Drains the pending queue from the front. Activities executed here append further items, so
	 * one call runs until no activity queues more work. The current execution is replaced only
	 * when an item carries one, so items built from an activity alone run on whatever execution
	 * the context already has.
	 */
	private void executeWorkflow(final WorkflowContext context) throws Exception {
		while (context.getPendingItems().size() > 0) {

			final WorkflowContext.PendingActivityItem firstItem = context.getPendingItems().get(0);
			context.getPendingItems().remove(0);
			if (firstItem.Execution != null)
				context.setCurrentExecution(firstItem.Execution);
			context.setCurrentActivity(firstItem.Activity);
			context.setCurrentPendingItem(firstItem);
			final IActivity currentActivity = ActivityFactory
					.getActivity(context.getCurrentActivity().ActivityType);
			currentActivity.execute(context);
		}
	}

	/**
	 * The lock is re-entrant per context: a lock already held by the same context id returns at
	 * once. A lock held by another context fails unless the context is forced. Unlocked or forced
	 * instances go to IUniqueService for the lock, and any failure evicts the cached instance
	 * state before throwing.
	 */
	@Override
	public void lockWorkflowInstance(final WorkflowContext context) throws Exception {
		final InstanceState instanceState = context.getInstanceState();
		if (instanceState.isLocked()) {
			if (StringUtils.equals(instanceState.getLockedContextId(), context.getContextId())) {
				return; // 同事务
			}
			if (!context.isForce()) {
				clearCache(String.class.getSimpleName(), CollectionUtil.list(instanceState));
				throw new WorkflowException("其他用户正在运行流程，请稍候再试.");
			}
		}
		final IUniqueService uniqueService = ServiceContext.find(IUniqueService.class);
		final boolean lockSuccess = uniqueService.lockInstanceState(instanceState, context.getCurrentUserId(),
				context.getContextId());
		if (!lockSuccess) {
			clearCache(String.class.getSimpleName(), CollectionUtil.list(instanceState));
			throw new WorkflowException("其他用户正在运行流程，请稍候再试.");
		}
	}

	/**
	 * The order matters. The instance is ended first, so continueExecuteParentInstance can see
	 * isEnd for a finished sub-process. The parent is then resumed while this instance is still
	 * locked. Only after that are this instance's changes saved and its lock released.
	 */
	@Override
	public void unlockAndCheckInstanceEnd(final WorkflowContext context) throws Exception {
		checkEndInstance(context);
		checkTransferInstanceDataToHisTable(context);
		continueExecuteParentInstance(context);
		unlockInstance(context);
	}

	/**
	 * Ends the instance only when it is not already ended, has no to-do tasks and every activity
	 * instance is finished. The end is queued as an update and written later by updateCacheAndDb.
	 */
	private void checkEndInstance(final WorkflowContext context) {
		if (!context.getInstance().isEnd() && context.getInstance().getToDoTaskInfos().size() <= 0
				&& !CollectionUtil.any(context.getInstance().getActivityInstanceInfos(), t -> !t.isFinish())) {
			context.getInstance().end(context.getCurrentUserId());
			context.getUpdateList().update(context.getInstance());
		}
	}

	/**
	 * When an ended instance has both a parent instance id and a parent activity instance id, the
	 * waiting activity in the parent is resumed. It stops silently if the parent state is missing,
	 * the parent has already ended, or the parent activity instance is missing or finished.
	 * Otherwise the parent is locked, continued and passed through unlockAndCheckInstanceEnd, so
	 * an ending parent can in turn resume its own parent.
	 */
	@Override
	public void continueExecuteParentInstance(final WorkflowContext context) throws Exception {
		if (context.getInstance() != null && context.getInstance().isEnd()) {
			final InstanceInfo instance = context.getInstance();
			if (StringUtils.isNotBlank(instance.getParentInstanceId())
					&& StringUtils.isNotBlank(instance.getParentActivityInstanceId())) {
				// 子流程结束后，继续执行父流程所在的活动
				final String parentProcessId = instance.getParentProcessId();
				final String parentInstanceId = instance.getParentInstanceId();
				final String parentActivityInstanceId = instance.getParentActivityInstanceId();
				final InstanceState instanceState = getEngine().bussDataService().instanceData()
						.getInstanceStateByInstanceId(parentInstanceId, parentProcessId);
				if (instanceState == null) {
					return;
				}
				if (instanceState.getInstanceInfo().isEnd()) {
					return;
				}
				final InstanceInfo parentInstance = instanceState.getInstanceInfo();

				final WorkflowContext parentProcessContext = getEngine().executeService()
						.buildWorkflowContext(null, parentInstance, context.getCurrentUser());
				final ActivityInstanceInfo actInstance = CollectionUtil.findOne(
						parentInstance.getActivityInstanceInfos(),
						t -> StringUtils.equals(t.getActivityInstanceId(), parentActivityInstanceId));
				if (actInstance == null) {
					return;
				}
				if (actInstance.isFinish()) {
					return;
				}

				lockWorkflowInstance(parentProcessContext);
				parentProcessContext.applyActivityInstance(actInstance);
				getEngine().executeService().continueExecuteWorkflow(parentProcessContext, actInstance.getActivityId());
				unlockAndCheckInstanceEnd(parentProcessContext);
			}
		}
	}

	@Override
	public void checkTransferInstanceDataToHisTable(final WorkflowContext context) throws Exception {
		if (context.getInstance() != null && context.getInstance().isEnd()) {
			return;
		}
	}

	/**
	 * 保存数据、释放流程锁并发送待办变更消息
	 */
	@Override
	public void unlockInstance(final WorkflowContext context) throws Exception {
		if (context.isNestingFlag())
		{
			return;
		}
		updateCacheAndDb(context);

		// 注销流程锁
		handelUnlockInstance(context);
		postEventMessage(context);
	}

	/**
	 * After the event dealer submits its queued event tasks, one TaskNumChanged message is sent
	 * per receiver type to the event users collected during the run. Users with type 1 go into a
	 * Role message; all others, including a null type treated as 0, go into a User message. Ids
	 * are joined with commas and repeats are skipped. Example: users A (0), B (1) and A (0) give a
	 * User message to "A" and a Role message to "B".
	 */
	private void postEventMessage(final WorkflowContext context) {
		final IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
		eventDealerService.submitEventTask();
		if (context.getEventUsers().isEmpty()) {
			return;
		}
		final Map<Integer, PostMessageArgument> argmap = new HashMap<>();
		PostMessageArgument postArg = null;
		for (final TaskUserInfo taskUserInfo : context.getEventUsers()) {
			final Integer userType = taskUserInfo.getUserType() == null ? 0 : taskUserInfo.getUserType();
			postArg = argmap.get(userType);
			if (postArg == null) {
				postArg = new PostMessageArgument();
				postArg.setAppId(context.getCurrentAppId());
				postArg.setMsgType("FlowEvent");
				postArg.setQueueName("AGPClientMQ");
				postArg.setTopic("TaskNumChanged");
				postArg.setData("TaskNumChanged");
				postArg.setRecieverType(userType == 1 ? MessageReceiverType.Role : MessageReceiverType.User);
				argmap.put(userType, postArg);
			}
			// Wrapping both the list and the id in commas makes the test match whole ids, so id
			// "12" is not found in "112,5".
			if (!(("," + postArg.getRecieverIds() + ",").contains("," + taskUserInfo.getUserId() + ",")))
				postArg.setRecieverIds(postArg.getRecieverIds() == null ? taskUserInfo.getUserId()
						: postArg.getRecieverIds() + "," + taskUserInfo.getUserId());
		}
		EventMqUtil.postMessage(argmap.values());
	}

	/**
	 * Releases the lock through IUniqueService without saving anything. The error paths that call
	 * it directly therefore leave the context's update list unwritten for that run. A failed
	 * release evicts the cached instance state and throws.
	 */
	@Override
	public void handelUnlockInstance(final WorkflowContext context) throws Exception {
		final InstanceState instanceState = context.getInstanceState();
		final IUniqueService uniqueService = ServiceContext.find(IUniqueService.class);
		final boolean success = uniqueService.unLockInstanceState(instanceState, context.getCurrentUserId(),
				context.getContextId());
		if (!success) {
			clearCache(String.class.getSimpleName(), CollectionUtil.list(instanceState));
			throw new WorkflowException("其他用户正在运行流程，请稍候再试.");
		}
	}

	/**
	 * When anything was queued, the instance state and the instance are appended to the same batch
	 * with their table names, so they are written together with the rest. The batch is then handed
	 * to the business data service even when it is empty. Afterwards the list and the instance's
	 * record tokens are cleared.
	 */
	@Override
	public void updateCacheAndDb(final WorkflowContext context) throws Exception {
		if (!context.getUpdateList().isEmpty()) {
			context.getInstanceState().updateBeforeInsert();
			final InstanceState instanceState = context.getInstanceState();
			instanceState.set_TableName(context.getProcessInfo().getInstanceStateTable());
			final InstanceInfo instance = context.getInstance();
			instance.set_TableName(context.getProcessInfo().getInstanceTable());
			context.getUpdateList().update(instanceState);
			context.getUpdateList().update(instance);
		}
		context.getEngine().bussDataService().update(context.getUpdateList());
		context.getUpdateList().clear();
		context.getInstance().clearRecordTokens();
	}

	/**
	 * Returns split data only when the activity's start split setting is enabled, has a split SQL,
	 * and its split condition evaluates true; a blank condition counts as true. Every other case,
	 * including a query that yields no rows, returns null rather than an empty list.
	 */
	@Override
	public List<SplitTaskData> getSplitTaskDataWhenSplitTaskOnCreate(final WorkflowContext context) throws Exception {
		final Activity activity = context.getCurrentActivity();
		final TaskSplitSetting splitSetting = activity.TaskStartSplitSetting;
		if (splitSetting != null && splitSetting.isEnableSplit()) {
			if (!StringUtils.isEmpty(splitSetting.getSplitSql())) {
				final boolean isAutoSplitTask = evaluateCondition(context, splitSetting.getSplitCondition(), null,
						null);
				if (isAutoSplitTask) {
					final List<SplitTaskData> splitTaskDatas = calculateAutoSplitTask(context,
							splitSetting.getSplitSql());
					if (splitTaskDatas != null && splitTaskDatas.size() > 0) {
						return splitTaskDatas;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only the first ';'-separated statement is run, after split, instance and record-token
	 * parameters are substituted with SQL encoding. Each row becomes one SplitTaskData, taking
	 * values in the row map's iteration order: the first value is the id and the second is the
	 * name, or "" for a one-column row. Example: rows (7, "East") and (8, "West") give two splits
	 * with ids "7" and "8".
	 */
	private List<SplitTaskData> calculateAutoSplitTask(final WorkflowContext context, final String autoSplitTaskSql)
			throws Exception {
		if (StringUtils.isEmpty(autoSplitTaskSql)) {
			return null;
		}
		final List<String> splitTaskSqls = StringUtils.stringToList(autoSplitTaskSql, ';', true);
		if (splitTaskSqls.size() < 1)
		{
			return null;
		}
		String splitTaskTokenSql = splitTaskSqls.get(0);
		final IEncoder sqlEncoder = new Encoder.SqlEncoder();
		final ISqlParamService sqlParamService = ServiceContext.findService(ISqlParamService.class);
		splitTaskTokenSql = sqlParamService.replaceSplitParameters(context, splitTaskTokenSql, sqlEncoder);
		splitTaskTokenSql = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstance(),
				splitTaskTokenSql, sqlEncoder);
		splitTaskTokenSql = sqlParamService.replaceRecordTokensParam(context, context.getInstance().getRecordTokens(),
				splitTaskTokenSql, sqlEncoder);
		final List<Map<String, Object>> dtTaskToken = context.getEngine().bussDataService().instanceData()
				.selectMap(splitTaskTokenSql, null);
		if (dtTaskToken == null || dtTaskToken.size() == 0) {
			return null;
		}
		final List<SplitTaskData> splitTaskDatas = new ArrayList<>();
		for (int i = 0; i < dtTaskToken.size(); i++) {
			Object[] objs = new Object[dtTaskToken.get(i).size()];
			objs = dtTaskToken.get(i).values().toArray(objs);
			final String splitId = String.format("%s", objs[0]);
			String splitName = "";
			if (objs.length > 1) {
				splitName = String.format("%s", objs[1]);
			}
			final SplitTaskData splitDataItem = new SplitTaskData();
			splitDataItem.SplitTaskId = splitId;
			splitDataItem.SplitTaskName = splitName;
			splitTaskDatas.add(splitDataItem);
		}

		return splitTaskDatas;
	}

	/**
	 * Creates one task per participant group, then the copy-to tasks and the countersign primary
	 * and normal tasks configured on the same activity. The note and form id are read once and
	 * shared by the group tasks.
	 */
	@Override
	public void createTaskForManualActivity(final WorkflowContext context) throws Exception {
		final ActivityInstanceInfo actIns = context.getCurrentActivityInstance();
		final Activity activity = context.getCurrentActivity();

		final String note = getWorkItemNote(context);
		final String formId = getWorkItemFormId(context);

		final DynamicGroup dynamicGroup = getDynamicGroup(context, activity);
		for (final DynamicGroupItem groupItem : dynamicGroup.GroupItems) {
			createTask(context, groupItem, actIns, note, formId);
		}

		createCopyTaskForUsers(context, actIns);
		createCountSignPrimaryTask(context);
		createCountSignNormalTask(context);
	}

	/**
	 * A group with no users is logged and skipped rather than failing the activity. When the group
	 * carries a selected user, the task is signed by that user at once. The task is added to the
	 * to-do list before the TaskStart event and the creation notification are fired.
	 */
	private void createTask(final WorkflowContext context, final DynamicGroupItem groupItem,
			final ActivityInstanceInfo actIns, final String note, final String formId) throws Exception {
		final List<TaskUserInfo> workItemUsers = getWorkItemUser(groupItem);
		if (workItemUsers == null || workItemUsers.isEmpty()) {
			log.error(new WorkflowException(String.format("参与人分组[%s]找不到参与者", groupItem)));
			return;
		}
		final TaskInfo task = createNewWorkItem(context, actIns, note, formId);
		task.setInstance(context.getInstance());
		task.setDynamicGroup(groupItem.getGroupId());
		task.setDynamicGroupName(groupItem.getGroupName());
		task.addTaskUsers(context, workItemUsers);
		if (!StringUtils.isEmpty(groupItem.getSelectedUserId())) {
			final UserInfo user = context.getEngine().bussDataService().managerData()
					.getUserById(groupItem.getSelectedUserId());
			task.signWorkItemUser(context, context.getUpdateList(), user);
		}
		context.getInstance().addToDoTask(context, task);

		final IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
		eventDealerService.executeTaskEvent(context, task, EventType.TaskStart);

		// send remind message
		sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskCreate);
	}

	/**
	 * Maps each participant item of a group to a TaskUserInfo, carrying the item's id, name and
	 * type.
	 */
	private List<TaskUserInfo> getWorkItemUser(final DynamicGroupItem groupItem) {
		final List<TaskUserInfo> workItemUsers = new ArrayList<>();
		for (final DynamicGroupItem.ParticipantItem item : groupItem.getItems()) {
			final TaskUserInfo itemUser = new TaskUserInfo();
			itemUser.setUserId(item.getId());
			itemUser.setUserName(item.getName());
			itemUser.setTaskUserType(item.getType());
			workItemUsers.add(itemUser);
		}
		return workItemUsers;
	}

	private List<TaskUserInfo> getWorkItemUser(final UserInfo userinfo) {
		final List<TaskUserInfo> workItemUsers = new ArrayList<>();
		final TaskUserInfo itemUser = new TaskUserInfo();
		itemUser.setUserId(userinfo.getUserId());
		itemUser.setUserName(userinfo.getUserName());
		itemUser.setTaskUserType(TaskUserType.User);
		workItemUsers.add(itemUser);
		return workItemUsers;
	}

	private List<TaskUserInfo> getWorkItemUser(final String userId, final String userName, final Integer userType) {
		final List<TaskUserInfo> workItemUsers = new ArrayList<>();
		final TaskUserInfo itemUser = new TaskUserInfo();
		itemUser.setUserId(userId);
		itemUser.setUserName(userName);
		itemUser.setTaskUserType(TaskUserType.valueOf(userType));
		workItemUsers.add(itemUser);
		return workItemUsers;
	}

	/**
	 * Builds a new normal work item in state New for the current activity; the execution id is set
	 * only when an execution exists. Web and mobile handling default to allowed: each flag is 0
	 * only when the activity instance's UI type is exactly 0, so null or 2 gives 1. The form id is
	 * stored through setActInsId.
	 */
	private TaskInfo createNewWorkItem(final WorkflowContext context, final ActivityInstanceInfo actIns,
			final String workItemNote, final String formId) {
		final TaskInfo task = new TaskInfo();
		task.setTaskId(GeneralUtil.UUID());
		if (context.getCurrentExecution() != null) {
			task.setExecutionId(context.getExecutionId());
		}
		task.setActivityInstance(actIns);
		task.setActivity(context.getCurrentActivity());
		task.setCreatedOn(GeneralUtil.Now());
		task.setCreatedBy(context.getCurrentUserId());
		task.setInstance(context.getInstance());
		task.setTaskInnerStatus(TaskInnerStatus.New);
		task.setTaskInnerType(TaskInnerType.NormalWorkItem);
		task.setBusiType(TaskBusiType.NormalWorkItem);
		task.setWebCanDeal(actIns.getWebUIType() != null && actIns.getWebUIType() == 0 ? 0 : 1);
		task.setMobCanDeal(actIns.getMobUIType() != null && actIns.getMobUIType() == 0 ? 0 : 1);
		task.setTaskUsers(new ArrayList<TaskUserInfo>());
		task.setNote(workItemNote);
		task.setActInsId(formId);
		return task;
	}

	/**
	 * Builds the task groups for a manual activity. Users preselected for this activity come
	 * first, and configured Participant groups are merged only when their group id is not already
	 * present, so a preselected group keeps its members. Example: preselected G1 plus configured
	 * G1 and G2 gives the preselected G1 and the configured G2. Without a non-empty preselection,
	 * the configured groups are used as they are. SplitUser groups are then merged in, and an
	 * empty result throws.
	 */
	private DynamicGroup getDynamicGroup(final WorkflowContext context, final Activity activity) throws Exception {
		DynamicGroup dynamicGroup = null;
		if (context.isSetNextStepUser(activity.ActivityId)) {
			dynamicGroup = new DynamicGroup();
			dynamicGroup.mergeDynamicGroup(context.getNextStepUser(activity.ActivityId));
		}
		if (dynamicGroup == null || dynamicGroup.getCount() == 0) {
			dynamicGroup = getParticipants(context, ParticipantUserType.Participant);
		} else {
			final DynamicGroup dg = getParticipants(context, ParticipantUserType.Participant);
			for (final DynamicGroupItem dgi : dg.getGroupItems()) {
				if (dynamicGroup.findByGroupId(dgi.getGroupId(), false) == null)
					dynamicGroup.mergeGroupItem(dgi);
			}
		}
		final DynamicGroup splitDG = getParticipants(context, ParticipantUserType.SplitUser);

		if (dynamicGroup == null) {
			dynamicGroup = splitDG;
		} else {
			dynamicGroup.mergeDynamicGroup(splitDG);
		}
		if (dynamicGroup == null || dynamicGroup.isEmpty()) {
			throw new WorkflowException(
					"找不到参与者." + activity.getActivityName() + "[" + activity.getActivityId() + "]");
		}
		dynamicGroup.generateGroupName();
		return dynamicGroup;
	}

	@Override
	public DynamicGroup getParticipants(final WorkflowContext context, final ParticipantUserType userType)
			throws Exception {
		return getParticipants(context, userType, null);
	}

	/**
	 * Only the current activity's participants of the requested user type contribute. The
	 * condition cache lives for this one call, so participants that share the same ConditionSql
	 * text run its query once.
	 */
	public DynamicGroup getParticipants(final WorkflowContext context, final ParticipantUserType userType,
			final Map<String, String> vars) throws Exception {
		final DynamicGroup dynamicGroup = new DynamicGroup();
		final Activity activity = context.getCurrentActivity();
		final Map<String, Boolean> conditionCache = new HashMap<>();
		for (final ParticipantInfo participant : activity.Participants) {
			if (participant.getUserType() == userType) {
				addUserToDynamicGroup(context, vars, dynamicGroup, conditionCache, participant);
			}
		}
		return dynamicGroup;
	}

	/**
	 * Resolves users through the finder for the participant's type. SplitUser results are
	 * flattened: each active user of every returned group is added with that user's own id as the
	 * group id. Other user types merge the returned groups as they are.
	 */
	@Override
	public void addUserToListByParticipantType(final WorkflowContext context, final ParticipantInfo participant,
			final DynamicGroup dynamicGroup) throws Exception {
		final IFindParticipant findParticipant = FindParticipantFactory
				.getFindParticipant(participant.participantType);
		final DynamicGroup newDynamicGroup = findParticipant.getUsers(context, participant,
				getEngine().bussDataService());
		if (participant.getUserType() == ParticipantUserType.SplitUser) {
			if (!newDynamicGroup.isEmpty()) {
				for (final DynamicGroupItem groupItem : newDynamicGroup.getGroupItems()) {
					final List<UserInfo> users = groupItem.getActiveAllUsers();
					if (users != null) {
						for (final UserInfo user : users) {
							dynamicGroup.addUserToGroup(user.getUserId(), user);
						}
					}
				}

			}
		} else {
			dynamicGroup.mergeDynamicGroup(newDynamicGroup);
		}
	}

	/**
	 * Same as the activity-based overload, but over an explicit participant list with no user-type
	 * filter.
	 */
	@Override
	public DynamicGroup getParticipants(final WorkflowContext context, final List<ParticipantInfo> participants,
			final Map<String, String> vars) throws Exception {
		final DynamicGroup dynamicGroup = new DynamicGroup();
		final Map<String, Boolean> conditionCache = new HashMap<>();
		for (final ParticipantInfo participant : participants) {
			addUserToDynamicGroup(context, vars, dynamicGroup, conditionCache, participant);
		}
		return dynamicGroup;
	}

	/**
	 * A blank ConditionSql counts as true. Otherwise the result is taken from the per-call cache,
	 * keyed by the SQL text, before any evaluation runs.
	 */
	private void addUserToDynamicGroup(final WorkflowContext context, final Map<String, String> vars,
			final DynamicGroup dynamicGroup, final Map<String, Boolean> conditionCache,
			final ParticipantInfo participant) throws Exception {
		boolean evaluateResult;
		if (StringUtils.isEmpty(participant.ConditionSql)) {
			evaluateResult = true;
		} else if (conditionCache.containsKey(participant.ConditionSql)) {
			evaluateResult = conditionCache.get(participant.ConditionSql);
		} else {
			evaluateResult = evaluateParticipantCondition(context, participant, vars);
			conditionCache.put(participant.ConditionSql, evaluateResult);
		}
		if (evaluateResult) {
			addUserToListByParticipantType(context, participant, dynamicGroup);
		}
	}

	@Override
	public boolean evaluateParticipantCondition(final WorkflowContext context, final ParticipantInfo participant,
			final Map<String, String> vars) throws Exception {
		String conditionSql = participant.ConditionSql;
		final boolean result = evaluateCondition(context, conditionSql, vars, null);
		return result;
	}

	/**
	 * Accepts two forms. Text starting with "sql:" or "select" in any case is a full query: after
	 * parameter substitution the "sql:" prefix is dropped, and the scalar result is true only when
	 * its text is "1", so 1 passes while 0, "true" or null fail. Any other text is a simple
	 * criterion checked against the instance's entity table for its record id. Blank text is true.
	 * The prefix test looks at the text before it is trimmed.
	 */
	@Override
	public boolean evaluateCondition(final WorkflowContext context, String conditionSql,
			final Map<String, String> vars, final TaskInfo task) throws Exception {
		if (StringUtils.isBlank(conditionSql)) {
			return true;
		}
		boolean isSampleSql = true;
		String lowerSql = conditionSql.toLowerCase();
		if (lowerSql.startsWith("sql:") || lowerSql.startsWith("select")) {
			isSampleSql = false; // 非简易表达式。
		}
		conditionSql = tranceSql(context, conditionSql, vars, task);
		boolean result = false;
		if (isSampleSql) {
			// step2:构造sql进行实体表查询，判断是否包含当前数据
			final String entityId = context.getInstance().getEntityId();
			final String recordId = context.getInstance().getRecordId();
			final EntityInfo entity = getEngine().bussDataService().definitionData().getEntityById(entityId);
			final String tableName = entity.getDatabaseTableName();
			final String pkField = entity.getTablePKField();

			final String criteria = conditionSql;
			result = getEngine().bussDataService().instanceData()
					.evaluateSimpleSqlExpression(tableName, pkField, recordId, criteria);
			return result;
		} else {
			if (lowerSql.startsWith("sql:")) {
				conditionSql = conditionSql.substring(4);
			}
			final Object obj = getEngine().bussDataService().instanceData().executeScalar(conditionSql);
			final String s = String.format("%s", obj);
			result = s.equals("1");
			return result;
		}
	}

	/**
	 * Substitutes in this order: call vars, judge parameters, split parameters, instance
	 * parameters, record tokens merged with the UI values, and finally work item parameters when a
	 * task is given. Every replacement encodes values with the SQL encoder.
	 */
	private String tranceSql(final WorkflowContext context, String conditionSql, final Map<String, String> vars,
			final TaskInfo task) throws Exception {
		final IEncoder sqlEncoder = new Encoder.SqlEncoder();
		conditionSql = conditionSql.trim();
		if (vars != null) {
			conditionSql = ParamUtility.replaceParam(conditionSql, vars, sqlEncoder);
		}
		// 判断条件中可以带动作参数
		if (context.getJudgeParams() != null) {
			conditionSql = ParamUtility.replaceParam(conditionSql, context.getJudgeParams(), sqlEncoder);
		}
		final ISqlParamService sqlParamService = ServiceContext.findService(ISqlParamService.class);
		if (context != null) {
			conditionSql = sqlParamService.replaceSplitParameters(context, conditionSql, sqlEncoder);
			conditionSql = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstance(),
					conditionSql, sqlEncoder);
			final Map<String, String> recordTokens = context.getInstance().getRecordTokens();
			ParamUtility.mergeParams(recordTokens, context.getUIValues());
			conditionSql = sqlParamService.replaceParam(conditionSql, recordTokens, sqlEncoder);
			if (task != null) {
				conditionSql = sqlParamService.replaceWorkflowWorkItemParam(context, task, conditionSql, sqlEncoder);
			}
		}

		return conditionSql;
	}

	/**
	 * Variant without a context, for a flow that may have no instance yet. Only the given vars are
	 * substituted, and a simple criterion is checked against the entity table of flowId's process
	 * definition using the given record id. Unlike the context form, the text is trimmed before
	 * the prefix test.
	 */
	@Override
	public boolean evaluateCondition(final String flowId, final String recordId, String conditionSql,
			final Map<String, String> vars) throws Exception {
		if (StringUtils.isBlank(conditionSql)) {
			return true;
		}
		final IEncoder sqlEncoder = new Encoder.SqlEncoder();
		conditionSql = conditionSql.trim();
		boolean isSampleSql = true;
		final String lowerSql = conditionSql.toLowerCase();
		if (lowerSql.startsWith("sql:") || lowerSql.startsWith("select")) {
			isSampleSql = false; // 非简易表达式。
		}
		if (vars != null) {
			conditionSql = ParamUtility.replaceParam(conditionSql, vars, sqlEncoder);
		}
		boolean result = false;
		if (isSampleSql) {
			// step2:构造sql进行实体表查询，判断是否包含当前数据
			final ProcessDefinitionInfo pdi = getEngine().instanceService().getProcessDefinitionInfo(flowId);
			final String entityId = pdi.getProcessInfo().getEntityId();
			final EntityInfo entity = getEngine().bussDataService().definitionData().getEntityById(entityId);
			final String tableName = entity.getDatabaseTableName();
			final String pkField = entity.getTablePKField();
			final String criteria = conditionSql;
			result = getEngine().bussDataService().instanceData()
					.evaluateSimpleSqlExpression(tableName, pkField, recordId, criteria);
			return result;
		} else {
			if (lowerSql.startsWith("sql:")) {
				conditionSql = conditionSql.substring(4);
			}
			final Object obj = getEngine().bussDataService().instanceData().executeScalar(conditionSql);
			final String s = String.format("%s", obj);
			result = s.equals("1");
			return result;
		}
	}

	@SuppressWarnings("unused")
	private DynamicGroup getPreviousUserForActivity(final WorkflowContext context) {
		final List<UserInfo> users = new ArrayList<>();
		final Activity activity = context.getCurrentActivity();
		final List<UserInfo> previousUsers = new ArrayList<UserInfo>();
		final List<TaskInfo> workItems = context.getInstance().getToDoTaskInfos();
		for (final TaskInfo workItem : workItems) {
			if (workItem.getActivityId().equals(activity.getActivityId())
					&& workItem.getTaskInnerStatus() == TaskInnerStatus.Complete) {
				final UserInfo user = getEngine().bussDataService().managerData().getUserById(workItem.getUserId());
				previousUsers.add(user);
			}
		}
		addUserToList(users, previousUsers);
		final DynamicGroup dynamicGroup = new DynamicGroup();
		dynamicGroup.addUserToGroup(users);
		return dynamicGroup;
	}

	private void addUserToList(final List<UserInfo> users, final List<UserInfo> lstUser) {
		if (lstUser == null || lstUser.size() == 0) {
			return;
		}
		final Map<String, UserInfo> map = new HashMap<>();
		for (final UserInfo userInfo : lstUser) {
			addUserToList(users, userInfo, map);
		}
	}

	private void addUserToList(final List<UserInfo> users, final UserInfo user, final Map<String, UserInfo> map) {
		if (user == null) {
			return;
		}
		if (!user.getIsActive()) {
			return;
		}
		if (!map.containsKey(user.getUserId())) {
			users.add(user);
			map.put(user.getUserId(), user);
		}
	}

	private String getWorkItemNote(final WorkflowContext context) {
		return context.getNote();
	}

	private String getWorkItemFormId(final WorkflowContext context) {
		return context.getCurrentActivity().FormId;
	}

	@Override
	public WorkflowContext buildWorkflowContext(WorkflowContext context, final InstanceInfo instance,
			final UserInfo user) {
		context = buildWorkflowContext(context, instance, null, user);
		return context;
	}

	@Override
	public WorkflowContext buildWorkflowContext(WorkflowContext context, final InstanceInfo instance,
			final String userId) {
		// Resolves the user by id and delegates to the user-object overload.
		final UserInfo user = getEngine().bussDataService().managerData().getUserById(userId);
		context = buildWorkflowContext(context, instance, user);
		return context;
	}

	@Override
	public WorkflowContext buildWorkflowContext() {
		// Creates a bare context bound to the current app, branch and config ids from
		// IThreePartyService.
		final WorkflowContext context = new WorkflowContext(getEngine());
		context.setCurrentAppId(IThreePartyService.AppId());
		context.setCurrentBrhNo(IThreePartyService.BrhNo());
		context.setCurrentCfigId(IThreePartyService.CfigId());
		return context;
	}

	@Override
	public WorkflowContext buildWorkflowContext(WorkflowContext context, final InstanceInfo instance,
			final ProcessDefinitionInfo definitionInfo, final UserInfo user) {
		// Fills the context from the instance and definition, creating the context when it is
		// null. Outside debug mode, a versioned process whose definition is not deployed is
		// rejected, and any definition whose EngineVersion is not 4 is rejected. Record tokens are
		// cleared on every build; a failure there is printed and ignored.
		if (context == null) {
			context = buildWorkflowContext();
		}
		context.buildWorkflowContext(instance, definitionInfo, user);
		if (!getEngine().instanceService().isDebug()
				&& context.getProcessInfo().getIsEnableVersion() != null
				&& context.getProcessInfo().getIsEnableVersion()
				&& !context.getDefinitionInfo().getIsDeployed()) {
			throw new WorkflowException("流程未布署." + context.getDefinitionInfo().getProcessDefinitionId());
		}
		if (context.getDefinition().EngineVersion != 4) {
			throw new WorkflowException("该流程的版本与流程引擎版本不一致，请先升级流程");
		}
		try {
			context.getInstance().clearRecordTokens();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return context;
	}

	@Override
	public void validateBusinessProcess(final WorkflowContext context, final TaskInfo task, final UserInfo user)
			throws Exception {
		// do nothing here
		// 继承后可以从activity中获取各种属性，然后校验是否能继续流转往下流转。
	}

	@Override
	public void continueExecuteWorkflow(final WorkflowContext context, final String activityId)
			throws Exception {
		// Resumes at an existing activity. The implementation's continueExecute may queue
		// follow-up items, which are then run by draining the pending queue.
		context.setCurrentActivity(context.getDefinition().getActivity(activityId));
		final IActivity continueActivity = ActivityFactory
				.getActivity(context.getCurrentActivity().ActivityType);
		continueActivity.continueExecute(context, continueActivity);
		executeWorkflow(context);
	}

	@Override
	public void goToSelfTransition(final WorkflowContext context) throws Exception {
		// Queues the target of the first self-condition transition whose SQL is true, passing the
		// same execution, activity instance and state as goToNextTransition. If none qualifies,
		// nothing is queued.
		final TransitionInfo nextTransition = getNextSelfTransiton(context);
		if (nextTransition != null) {
			final Activity activity = context.getDefinition().getActivity(nextTransition.ToActivityId);
			context.addPendingItem(new WorkflowContext.PendingActivityItem(activity, context.getCurrentExecution(),
					context.getCurrentActivityInstance(), context.getCurrentState(), nextTransition));
		}
	}

	private TransitionInfo getNextSelfTransiton(final WorkflowContext context) throws Exception {
		TransitionInfo nextTransition = null;
		final Activity current = context.getCurrentActivity();
		final List<TransitionInfo> selfTransitions = context.getDefinition()
				.getSelfConditionTransitions(current.ActivityId);
		for (final TransitionInfo transition : selfTransitions) {
			final boolean conditionResult = evaluationTransition(context, transition);
			if (conditionResult) {
				nextTransition = transition;
				break;
			}
		}

		return nextTransition;
	}

	@Override
	public NextStepUsers parseNextStepActivityUsers(final NextStepUsersResult orgin,
			final ProcessDefinition definition) {
		// Converts a next-step selection into NextStepUsers. An entry without an activity id
		// becomes a placeholder activity with id "-1". Each group of an entry is built with its id
		// and name and merged into that activity's group set. A null input or activity list gives
		// null, and the result passes through RemoveEmptyActivity before it is returned.
		if (orgin == null) {
			return null;
		}
		if (orgin.getActivities() == null) {
			return null;
		}
		final NextStepUsers activityUsers = new NextStepUsers();
		final NextStepUsersResult root = orgin;
		for (final NextStepActivity activityElem : root.getActivities()) {
			final String activityId = activityElem.getActivityId();
			Activity activity;
			if (StringUtils.isEmpty(activityId)) {
				activity = new Activity() {
					private static final long serialVersionUID = 1L;
					{
						this.ActivityId = "-1";
					}
				};
			} else {
				activity = definition.getActivity(activityId);
			}
			activityUsers.getActivities().add(activity);
			final DynamicGroup activityUserGroup = new DynamicGroup();
			activityUsers.getActivityUsers().put(activity.ActivityId, activityUserGroup);
			for (final NextStepGroup groupElem : activityElem.getGroups()) {
				final DynamicGroup dynamicGroup = new DynamicGroup();
				final String groupId = groupElem.getGroupId();
				final String groupName = groupElem.getGroupName();
				dynamicGroup.SetGroupName(groupId, groupName);
				parseUserGroup(groupElem, dynamicGroup, groupId);
				activityUserGroup.mergeDynamicGroup(dynamicGroup);
			}
		}
		activityUsers.RemoveEmptyActivity();
		return activityUsers;
	}

	private void parseUserGroup(final NextStepGroup groupElem, final DynamicGroup dynamicGroup,
			final String groupId) {
		// A null user type or the User ordinal adds a user, and the Role and Department ordinals
		// add a role or department by id. Any other type is ignored. Example: type null with id
		// "u1" adds user u1.
		for (final NextStepUser userElem : groupElem.getUsers()) {
			final Integer userType = userElem.getUserType();
			if (null != userType && userType != TaskUserType.User.ordinal()) {
				if (userType == TaskUserType.Role.ordinal()) {
					final String roleId = userElem.getUserId();
					final RoleInfo r = getEngine().bussDataService().managerData().getRoleById(roleId);
					dynamicGroup.addRoleToGroup(groupId, r);
				} else if (userType == TaskUserType.Department.ordinal()) {
					final String deptId = userElem.getUserId();
					final UnitDepartmentInfo d = getEngine().bussDataService().managerData().getDepartmentById(deptId);
					dynamicGroup.addDepartmentToGroup(groupId, d);
				}
			} else {
				final String userId = userElem.getUserId();
				final UserInfo u = getEngine().bussDataService().managerData().getUserById(userId);
				dynamicGroup.addUserToGroup(groupId, u);
			}
		}
	}

	@Override
	public NextStepUsers queryNextStepActivities(final WorkflowContext context) throws Exception {
		// Starts from the current activity without adding it, follows the chosen transition and
		// collects the manual and countersign activities it reaches. It returns null instead of an
		// empty result. The walk changes the context's current activity.
		final NextStepUsers result = new NextStepUsers();
		getNextStepActivity(context, result, false);
		if (result.getActivities().size() == 0)
		{
			return null;
		}
		return result;
	}

	private void getNextStepActivity(final WorkflowContext context, final NextStepUsers result) throws Exception {
		getNextStepActivity(context, result, true);
	}

	private void getNextStepActivity(final WorkflowContext context, final NextStepUsers result,
			final boolean needCheckActivity) throws Exception {
		// With needCheckActivity false, the current activity is skipped and the walk moves along
		// getNextTransition. When it is true, end and sub-process activities stop the walk, manual
		// and countersign activities are collected, and split activities fan out over every
		// outgoing transition; any other type is passed through by taking its next transition.
		// Example: from A to split S, whose branches reach manual B and an automatic C that leads
		// to manual D, the result is B then D.
		if (needCheckActivity) {
			final Activity current = context.getCurrentActivity();
			if (current.ActivityType == ActivityType.EndActivity) {
				return;
			}
			if (current.ActivityType == ActivityType.SubProcessActivity) {
				return; // 子流程活动不继续计算下一步。
			}
			if (current.ActivityType == ActivityType.ManualActivity
					|| current.ActivityType == ActivityType.ManualCountSignActivity) {
				result.getActivities().add(current);
			} else if (current.ActivityType == ActivityType.SplitActivity
					|| current.ActivityType == ActivityType.SubSplitActivity) {
				final List<TransitionInfo> transitions = context.getDefinition()
						.getOutTransitions(current.ActivityId);
				for (final TransitionInfo transition : transitions) {
					final Activity activity = context.getDefinition().getActivity(transition.ToActivityId);
					context.setCurrentActivity(activity);
					getNextStepActivity(context, result);
				}
			} else {
				getNextStepActivity(context, result, false);
			}
		} else {
			final TransitionInfo nextTransition = getNextTransition(context);
			if (nextTransition == null) {
				return; // 没有下一步不报错。
			}
			final Activity toActivity = context.getDefinition().getActivity(nextTransition.ToActivityId);
			context.setCurrentActivity(toActivity);
			getNextStepActivity(context, result);
		}
	}

	@Override
	public NextStepUsers queryNextStepUsers(final WorkflowContext context, final NextStepUsers queryActivityResult,
			final String userSelectorType, final String dealerType, final String selectorFilterId) throws Exception {
		// For each activity, adds the configured Participant groups of a manual activity, or the
		// CountSignPrimaryUser groups of a countersign activity, to any groups already present,
		// then names the groups. A selector type of "2" also fills the selector user sets. Throws
		// when there are no activities.
		final NextStepUsers result = queryActivityResult;
		if (result == null || result.getActivities().size() == 0) {
			throw new WorkflowException("没有满足条件的下一步活动");
		}
		for (final Activity activity : result.getActivities()) {
			if (!result.getActivityUsers().containsKey(activity.ActivityId)) {
				result.getActivityUsers().put(activity.ActivityId, new DynamicGroup());
			}
			context.setCurrentActivity(activity);
			final DynamicGroup activityUserGroup = result.getActivityUsers().get(activity.ActivityId);
			if (activity.ActivityType == ActivityType.ManualActivity) {
				final DynamicGroup dynamicGroup = getParticipants(context, ParticipantUserType.Participant);
				activityUserGroup.mergeDynamicGroup(dynamicGroup);
			} else if (activity.ActivityType == ActivityType.ManualCountSignActivity) {
				final DynamicGroup dynamicGroup = getParticipants(context,
						ParticipantUserType.CountSignPrimaryUser);
				activityUserGroup.mergeDynamicGroup(dynamicGroup);
			}
			activityUserGroup.generateGroupName();
		}
		if (StringUtils.equals(userSelectorType, "2")) {
			querySelectorUsers(context, result, dealerType, selectorFilterId);
		}
		return result;
	}

	private void querySelectorUsers(final WorkflowContext context, final NextStepUsers nextActivities,
			final String dealerType, final String selectorFilterId) throws Exception {
		// The filter SQL is loaded by id, and instance parameters and record tokens merged with UI
		// values are substituted once. For each group, PAM_WFNEXTNODEID and PAM_WFNEXTGROUPID are
		// then set. The dealer type (SYS_ROLE, SYS_USERS or SYS_UNITDEPART, in any case) decides
		// whether roles, users or departments are fetched with that WHERE text. Any other dealer
		// type fetches nothing but still names the group.
		String where = null;
		where = getSqlById(selectorFilterId);
		final ISqlParamService sqlParamService = ServiceContext.find(ISqlParamService.class);
		final IEncoder encoder = new Encoder.SqlEncoder();
		if (StringUtils.isNotBlank(where)) {
			where = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstanceInfo(), where,
					encoder);
			final Map<String, String> recordTokens = context.getInstance().getRecordTokens();
			ParamUtility.mergeParams(recordTokens, context.getUIValues());
			where = sqlParamService.replaceParam(where, recordTokens, encoder);
		}
		for (final Activity activity : nextActivities.getActivities()) {
			context.setCurrentActivity(activity);
			final Map<String, String> params = new HashMap<>();
			// One params map is reused for all groups of an activity, and its group id entry is
			// overwritten for each group before substitution.
			ParamUtility.addParam(params, "PAM_WFNEXTNODEID", activity.ActivityId);
			final DynamicGroup activityUserGroup = nextActivities.getActivityUsers().get(activity.ActivityId);
			for (final DynamicGroupItem dgItem : activityUserGroup.getGroupItems()) {
				final String groupId = dgItem.getGroupId();
				final String groupName = dgItem.getGroupName();
				ParamUtility.addParam(params, "PAM_WFNEXTGROUPID", groupId);
				// 每个分组都从原始条件替换活动与分组参数
				String groupWhere = where;
				if (StringUtils.isNotBlank(groupWhere)) {
					groupWhere = ParamUtility.replaceParam(groupWhere, params, encoder);
				}
				if (!nextActivities.getSelectorActivityUsers().containsKey(activity.ActivityId)) {
					nextActivities.getSelectorActivityUsers().put(activity.ActivityId, new DynamicGroup());
				}
				final DynamicGroup selectActivityUserGroup = nextActivities.getSelectorActivityUsers()
						.get(activity.ActivityId);
				if (StringUtils.equalsIgnoreCase(dealerType, "SYS_ROLE")) {
					final List<RoleInfo> roles = context.getEngine().bussDataService().managerData()
							.getRoleInfos(groupWhere);
					final DynamicGroup dynamicGroup = new DynamicGroup();
					for (final RoleInfo role : roles) {
						dynamicGroup.addRoleToGroup(groupId, role);
					}
					selectActivityUserGroup.mergeDynamicGroup(dynamicGroup);
				} else if (StringUtils.equalsIgnoreCase(dealerType, "SYS_USERS")) {
					final List<UserInfo> users = context.getEngine().bussDataService().managerData()
							.getUserInfos(groupWhere);
					final DynamicGroup dynamicGroup = new DynamicGroup();
					dynamicGroup.addUserToGroup(groupId, users);
					selectActivityUserGroup.mergeDynamicGroup(dynamicGroup);
				} else if (StringUtils.equalsIgnoreCase(dealerType, "SYS_UNITDEPART")) {
					final List<UnitDepartmentInfo> departments = context.getEngine().bussDataService()
							.managerData().getDepartmentInfos(groupWhere);
					final DynamicGroup dynamicGroup = new DynamicGroup();
					for (final UnitDepartmentInfo dept : departments) {
						dynamicGroup.addDepartmentToGroup(groupId, dept);
					}
					selectActivityUserGroup.mergeDynamicGroup(dynamicGroup);
				}
				selectActivityUserGroup.SetGroupName(groupId, groupName);
			}
		}
	}

	@Override
	public String getSqlById(final String sqlId) {
		// Returns null for a blank id or a missing SQL entry. Otherwise it returns the stored text
		// with a trailing ';' trimmed, so "select id from t;" becomes "select id from t".
		String sqlstr = null;
		if (StringUtils.isNotBlank(sqlId)) {
			// 获取sql语句
			final SysUISql sql = SysUISql.getSysUISql(sqlId, true);
			if (sql != null) {
				sqlstr = sql.getSqlstr();
				if (sqlstr != null) {
					sqlstr = StringUtils.trimEnd(sqlstr, ';');
				}
			}
		}
		return sqlstr;
	}

	@Override
	public void clearCache(final String cacheType, final List objs) {
		// Passes the cache type and objects to the cache data service for removal; the lock paths
		// evict the instance state this way.
		getEngine().bussDataService().cacheDataService().removeCache(cacheType, objs);
	}

	@Override
	public NextStepUsers parseNextStepActivityUsers(final String xml, final ProcessDefinition definition)
			throws Exception {
		// XML form of the next-step selection. Each root child is an activity element with an
		// ActivityId attribute, its children are groups with GroupId and GroupName, and their
		// children are users with UserId. Every member is looked up as a user, and
		// RemoveEmptyActivity is not called here, unlike the object form. Empty text gives null.
		if (StringUtils.isEmpty(xml)) {
			return null;
		}
		final NextStepUsers activityUsers = new NextStepUsers();
		final Element root = parseXmlRoot(xml);
		for (final Object ae : root.elements()) {
			final Element activityElem = Element.class.cast(ae);
			final String activityId = getAttribute(activityElem, "ActivityId");
			Activity activity;
			if (StringUtils.isEmpty(activityId)) {
				activity = new Activity() {
					private static final long serialVersionUID = 1L;

					{
						this.ActivityId = "-1";
					}
				};
			} else {
				activity = definition.getActivity(activityId);
			}
			activityUsers.getActivities().add(activity);
			final DynamicGroup activityUserGroup = new DynamicGroup();
			activityUsers.getActivityUsers().put(activity.ActivityId, activityUserGroup);
			for (final Object ge : activityElem.elements()) {
				final Element groupElem = Element.class.cast(ge);
				final DynamicGroup dynamicGroup = new DynamicGroup();
				final String groupId = getAttribute(groupElem, "GroupId");
				final String groupName = getAttribute(groupElem, "GroupName");
				dynamicGroup.SetGroupName(groupId, groupName);
				final List<UserInfo> users = new ArrayList<>();
				for (final Object ue : groupElem.elements()) {
					final Element userElem = Element.class.cast(ue);
					final String userId = getAttribute(userElem, "UserId");
					final UserInfo u = getEngine().bussDataService().managerData().getUserById(userId);
					users.add(u);
				}
				dynamicGroup.addUserToGroup(groupId, users);
				activityUserGroup.mergeDynamicGroup(dynamicGroup);
			}
		}
		return activityUsers;
	}

	/**
	 * 从xml构建流程上下文
	 *
	 */
	public WorkflowContext parseWorkflowContext(final String xml) throws Exception {
		// Reads the values stored in a timer's context XML, where each missing child yields "".
		// The current activity instance and the current state are both matched by CurrentTraceId,
		// and the execution by CurrentExecutionId. Preselected next-step users are restored from
		// the nested NextStepUsersXml.
		final Element root = parseXmlRoot(xml);
		final String instanceId = getChildNodeValue(root, "InstanceId");
		final String processId = getChildNodeValue(root, "ProcessId");

		final String executionId = getChildNodeValue(root, "CurrentExecutionId");
		final String currentActivityId = getChildNodeValue(root, "CurrentActivityId");
		final String currentTraceId = getChildNodeValue(root, "CurrentTraceId");
		final String currentUserId = getChildNodeValue(root, "CurrentUserId");
		final String nextStepUsersXml = getChildNodeValue(root, "NextStepUsersXml");

		// step1: 获取流程实例状态
		final InstanceState instanceState = getEngine().bussDataService().instanceData()
				.getInstanceStateByInstanceId(instanceId, processId);

		// step2: 初始化流程上下文
		final WorkflowContext context = buildWorkflowContext(null, instanceState.getInstanceInfo(), currentUserId);
		context.setCurrentActivity(context.getDefinition().getActivity(currentActivityId));
		context.setCurrentActivityInstance(CollectionUtil.findOne(context.getInstance().getActivityInstanceInfos(),
				t -> t.getActivityInstanceId().equals(currentTraceId)));
		context.setCurrentState(CollectionUtil.findOne(context.getInstance().getStateInfos(),
				t -> t.getActivityInstanceId().equals(currentTraceId)));
		context.setCurrentExecution(CollectionUtil.findOne(context.getInstance().getExecutionInfos(),
				t -> t.getExecutionId().equals(executionId)));

		final NextStepUsers stepUsers = parseNextStepActivityUsers(nextStepUsersXml, context.getDefinition());
		context.setNextStepActivityUsers(stepUsers);
		return context;
	}

	/**
	 * 解析xml并返回根节点，不加载外部实体
	 */
	private Element parseXmlRoot(final String xml) throws Exception {
		final SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(xml)).getRootElement();
	}

	private String getAttribute(final Element elem, final String attributeName) {
		// Returns "" for a null element, and dom4j returns null for an absent attribute, so both
		// cases pass the isEmpty test on ActivityId in parseNextStepActivityUsers.
		if (elem == null) {
			return "";
		}
		final String attributeValue = elem.attributeValue(attributeName);
		return attributeValue;
	}

	/**
	 * 获取子节点值.
	 *
	 * @param node
	 *            父节点
	 * @param childNodeName
	 *            子节点名称
	 */
	public String getChildNodeValue(final Element node, final String childNodeName) {
		// A missing child gives "" rather than null, so the lookups in parseWorkflowContext
		// compare against "" instead of failing on null.
		String childNodeValue = "";
		final Element childNode = node.element(childNodeName);
		if (childNode != null) {
			childNodeValue = childNode.getStringValue();
		}
		return childNodeValue;
	}

	/**
	 * A five-thread pool, named flow_timers, on which timer registration runs.
	 */
	Executor executor = ExecutorServiceHelper.newFixedThreadPool(5, "flow_timers");
	/**
	 * This list is static, so every instance of this class shares it. It holds the
	 * cfgId_appId_brhNo keys already initialised and also serves as the lock for initTimers.
	 */
	protected static final List<String> initApps = new ArrayList<>();

	@Override
	public void initTimers() throws Exception {
		// Initialises timers once per key built from config id, app id and branch number. The key
		// is recorded before onInitTimers runs, so a later call for the same key does nothing even
		// if that run threw.
		synchronized (initApps) {
			final String appId = IThreePartyService.AppId();
			final String brhNo = IThreePartyService.BrhNo();
			final String cfgId = AppContext.getCfgId();
			final String key = String.format("%s_%s_%s", cfgId, appId, brhNo);
			if (!initApps.contains(key)) {
				initApps.add(key);
				onInitTimers();
			}
		}
	}

	void onInitTimers() throws Exception {
		// Skips when there is no app id. The timer list is loaded on the calling thread and
		// registered on the pool thread, which is given the caller's AppContext and config id so
		// that each timer is registered under them.
		if (StringUtils.isEmpty(IThreePartyService.AppId())) {
			return;
		}
		final List<TimerInfo> timers = getEngine().instanceService().getNeedInitTimeInfo();
		final AppContext appContext = AppContext.Current();
		final String cfgId = AppContext.getCfgId();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					AppContext.setCurrent(appContext);
					for (final TimerInfo ti : timers) {
						ti.setCfigId(cfgId);
						getSchedulerService().registerTimer(null, ti);
					}
				} catch (final Exception ee) {
					log.error(ee);
				}
			}
		});
	}

	@Override
	public void executeActivityTimer(final TimerInfo timerInfo) throws Exception {
		// Runs a fired timer while holding this TimerInfo object's monitor, so two runs on the
		// same object do not overlap. Wait timers resume the delayed activity, auto-submit timers
		// submit its tasks, and other types do nothing. A null timer is ignored.
		if (timerInfo == null) {
			return;
		}
		synchronized (timerInfo) {
			switch (timerInfo.getTimerType()) {
				case WaitActivityTimer:
					delayActivityJob(timerInfo);
					break;
				case AutoSubmitTimer:
					autoSubmitTaskJob(timerInfo);
					break;
				default:
					break;
			}
		}
	}

	private void delayActivityJob(final TimerInfo timerInfo) throws Exception {
		// Rebuilds the context from the timer's saved XML, locks the instance and continues at the
		// stored activity. A failure releases the lock without saving the run's changes, and is
		// logged with the timing record and rethrown. On success, unlockAndCheckInstanceEnd saves,
		// unlocks and resumes any parent.
		final ILogTimeTaskBuilder timelog = IAgpLogger.logTimeTaskBuilder()
				.timeTaskName(String.format("%s(%s)", timerInfo.getTimerType(), timerInfo.getTimerId()))
				.timeTaskInfo(timerInfo).start();
		try {
			log.debug("timer[{0}] start execute DelayActivityJob", timerInfo.getTimerId());
			final String contextXml = timerInfo.getContextXml();
			final WorkflowContext context = parseWorkflowContext(contextXml);
			context.setTimer(timerInfo);

			final InstanceInfo instance = context.getInstance();
			final Activity activity = context.getCurrentActivity();
			lockWorkflowInstance(context);
			try {
				continueExecuteWorkflow(context, context.getCurrentActivity().ActivityId);
			} catch (final Exception e) {
				handelUnlockInstance(context);
				throw e;
			}
			unlockAndCheckInstanceEnd(context);
			timelog.end().info("execute true");
			log.debug("timer[{0}] end execute DelayActivityJob[{1}] 。instance:{2} activity:{3}",
					timerInfo.getTimerId(), instance.getInstanceName(), activity.getActivityName());
		} catch (final Exception ex) {
			log.debug("timer[{0}] execute DelayActivityJob fail, error: {1}", timerInfo.getTimerId(), ex);
			timelog.end().error(ex);
			throw ex;
		}
	}

	private void autoSubmitTaskJob(final TimerInfo timerInfo) throws Exception {
		// Submits the processable normal work items of the timer's activity instance under the
		// instance lock. The context has no current user and carries the timer's note. When no
		// tasks remain, the timer is unregistered before any lock is taken. The first submit that
		// returns false stops the loop and leaves the timer registered; only a fully successful
		// pass removes the timer from the instance state and unregisters it. An exception releases
		// the lock without saving and is rethrown.
		final ILogTimeTaskBuilder timelog = IAgpLogger.logTimeTaskBuilder()
				.timeTaskName(String.format("%s(%s)", timerInfo.getTimerType(), timerInfo.getTimerId()))
				.timeTaskInfo(timerInfo).start();
		try {
			log.info("timer[{0}] start execute autoSubmitTaskJob", timerInfo.getTimerId());
			// get instance
			final InstanceState instanceState = getEngine().bussDataService().instanceData()
					.getInstanceStateByInstanceId(timerInfo.getInstanceId(), timerInfo.getProcessId());
			if (instanceState == null) {
				throw new Exception("流程实例为空 或者 已处理完。");
			}
			final WorkflowContext context = buildWorkflowContext(null, instanceState.getInstanceInfo(),
					(UserInfo) null);
			// get task
			final List<TaskInfo> tasks = instanceState
					.getTaskInfosByActivityInstanceId(timerInfo.getActivityInstanceId());
			if (tasks.isEmpty()) {
				log.info("定时任务autoSubmitTaskJob未找到待执行活动任务,活动实例ID:"
						+ timerInfo.getActivityInstanceId());
				unRegisterTimer(context, timerInfo);
				timelog.end().info("定时任务autoSubmitTaskJob未找到待执行活动任务,活动实例ID:"
						+ timerInfo.getActivityInstanceId());
				return;
			}
			context.setNote(timerInfo.getNote());
			// auto submit
			lockWorkflowInstance(context);
			boolean isSuccess;
			boolean executeSuccess = true;
			for (final TaskInfo task : tasks) {
				// submit
				if (task.getTaskInnerType() != TaskInnerType.NormalWorkItem || !task.canProcess()) {
					continue;
				}
				isSuccess = false;
				try {
					isSuccess = getEngine().taskService().autoSubmitWorkItem(context, task);
				} catch (final Exception e) {
					handelUnlockInstance(context);
					throw e;
				}
				if (!isSuccess) {
					executeSuccess = false;
					break;
				}
			}
			// unregister timer
			if (executeSuccess) {
				instanceState.remove(timerInfo);
				unRegisterTimer(context, timerInfo);
			}
			unlockAndCheckInstanceEnd(context);
			log.info("activity timer[{0}] execute " + executeSuccess, timerInfo.getTimerId());
			timelog.end().info("execute " + executeSuccess);
		} catch (final Exception ee) {
			timelog.end().error(ee);
			throw ee;
		}
	}

	protected void unRegisterTimer(final WorkflowContext context, final TimerInfo timerInfo) {
		// A null timer is ignored.
		if (timerInfo != null) {
			getSchedulerService().unRegisterTimer(timerInfo);
		}
	}

	protected ISchedulerService getSchedulerService() {
		// The scheduler is looked up on each call rather than held in a field.
		return ServiceContext.findService(ISchedulerService.class);
	}

	@Override
	public void runInstanceActivity(final RunInstanceActivityArg arg) throws Exception {
		InstanceState instanceState = null;
		Assert.isTrue(!StringUtils.isEmpty(arg.getInstanceId())
				|| !StringUtils.isEmpty(arg.getFlowId()) && !StringUtils.isEmpty(arg.getResInsId()),
				"参数不全，请求检查输入参数是否正确。");
		if (!StringUtils.isEmpty(arg.getInstanceId())) {
			instanceState = getEngine().bussDataService().instanceData()
					.getInstanceStateByInstanceId(arg.getInstanceId(), arg.getProcessId());
		} else {
			// step1: 查找符合条件的流程实例id(除去已完成实例）
			final InstanceInfo existInstance = getEngine().bussDataService().instanceData()
					.getNotEndInstanceByEntityAndRecord(arg.getFlowId(), arg.getResInsId());
			instanceState = existInstance != null ? existInstance.getInstanceState() : null;
		}
		final UserInfo user = getEngine().bussDataService().managerData().getUserById(arg.getUserId());
		if (instanceState != null) {
			if (user == null) {
				throw new WorkflowException("用户不存在");
			}
			instanceState.getInstanceInfo().checkRunning();
			// 初始化流程上下文
			final WorkflowContext context = buildWorkflowContext(null, instanceState.getInstanceInfo(), user);
			context.setNote(arg.getNote());
			// 条件判断
			if (!StringUtils.isEmpty(arg.getCanDoIf())) {
				final boolean cando = evaluateCondition(context, arg.getCanDoIf(), null, null);
				if (!cando) {
					log.info("执行条件不满足 : " + arg.getCanDoIf());
					return;
				}
			}
			ExecutionInfo execution = null;
			// With a split id, a split that already has an execution is skipped, so each split id
			// starts once. Without one, the main instance execution that has no split is reused,
			// or created when missing.
			if (!StringUtils.isEmpty(arg.getSplitId())) {
				// 是否已存在执行
				execution = CollectionUtil.findOne(context.getInstance().getExecutionInfos(),
						t -> StringUtils.equals(t.getSplitTaskId(), arg.getSplitId()));
				if (execution != null) {
					log.info("已存在执行。 ");
					return;
				}
				execution = context.createExecution(null, ExecutionType.InstanceExecution);
				execution.setSplitTaskId(arg.getSplitId());
				execution.setEndSplitTaskId(arg.getSplitId());
				context.getInstance().saveToInstanceState(execution);
			} else {
				execution = CollectionUtil.findOne(context.getInstance().getExecutionInfos(),
						t -> t.getExecutionType() == ExecutionType.InstanceExecution
								&& StringUtils.isEmpty(t.getSplitTaskId()));
				if (execution == null) {
					execution = context.createExecution(null, ExecutionType.InstanceExecution);
					context.getInstance().saveToInstanceState(execution);
				}
			}
			// The lock is taken after any new execution is saved into the instance state. The
			// start runs inside try, so a failure releases the lock without saving.
			lockWorkflowInstance(context);
			context.setCurrentExecution(execution);
			try {
				startExecuteWorkflow(context, arg.getActivityId());
			} catch (final Exception e) {
				handelUnlockInstance(context);
				throw e;
			}
			unlockAndCheckInstanceEnd(context);
			
		} else {
			// 分支是否可以执行判断
			if (!StringUtils.isEmpty(arg.getCanDoIf())) {
				final boolean cando = evaluateCondition(arg.getFlowId(), arg.getResInsId(),
						arg.getCanDoIf(), toMapArg(arg));
				if (!cando) {
					log.info("执行条件不满足 : " + arg.getCanDoIf());
					return;
				}
			}
			// step2:实例不存在，则启动流程以及指定的活动节点
			final StartWorkflowArg sarg = new StartWorkflowArg();
			sarg.setFlowId(arg.getFlowId());
			sarg.setActivityId(arg.getActivityId());
			sarg.setNodeId(arg.getActivityId());
			sarg.setResInsId(arg.getResInsId());
			sarg.setUserId(arg.getUserId());
			sarg.setSplitId(arg.getSplitId());
			sarg.setInputArgument(arg.getInputArgument());
			sarg.setDataSaveArgument(arg.getDataSaveArgument());
			getEngine().instanceService().saveStartWorkflow(sarg);
		}
	}

	private Map<String, String> toMapArg(final RunInstanceActivityArg arg) {
		// Builds the condition vars. Each input argument goes in under its key token, then the
		// fields of the first addItems object of the first item in a JSON dataSaveArgument; a
		// later key with the same token replaces the earlier value. Example:
		// {"items":[{"addItems":[{"amount":5}]}]} adds "5" under the token for "amount". Missing
		// items or addItems return the input arguments alone.
		final Map<String, String> args = new CaseMap();
		if (arg.getInputArgument() != null) {
			arg.getInputArgument().forEach((a, b) -> {
				final String s = args.put(ParamUtility.toKeyToken(a), Convert.toString(b));
			});
		}

		if (arg.getDataSaveArgument() instanceof JSONObject) {
			final JSONObject sarg = (JSONObject) arg.getDataSaveArgument();

			final JSONArray items = sarg.getJSONArray("items");
			if (items == null || items.isEmpty()) {
				return args;
			}
			final JSONArray addItems = items.getJSONObject(0).getJSONArray("addItems");
			if (addItems == null || addItems.isEmpty()) {
				return args;
			}
			addItems.getJSONObject(0).forEach((a, b) -> {
				final String s = args.put(ParamUtility.toKeyToken(a), Convert.toString(b));
			});
		}
		return args;
	}

	@Override
	public void createPrimaryTaskForManualCountSignActivity(final WorkflowContext context) throws Exception {
		// Preselected users for this activity replace the configured CountSignPrimaryUser groups
		// entirely, unlike getDynamicGroup, which merges them. The configured groups are used only
		// when there is no preselection. Each group becomes one primary countersign task.
		final Activity activity = context.getCurrentActivity();
		DynamicGroup dynamicGroup = null;
		if (context.isSetNextStepUser(activity.ActivityId)) {
			dynamicGroup = new DynamicGroup();
			dynamicGroup.mergeDynamicGroup(
					context.getNextStepActivityUsers().getActivityUsers().get(activity.ActivityId));
		}
		if (dynamicGroup == null) {
			dynamicGroup = getParticipants(context, ParticipantUserType.CountSignPrimaryUser);
		}
		dynamicGroup.generateGroupName();
		for (final DynamicGroupItem groupItem : dynamicGroup.GroupItems) {
			createCountSignTaskByGroup(context, getWorkItemNote(context), getWorkItemFormId(context), groupItem,
					TaskBusiType.CountSignPrimaryWorkItem);
		}
	}

	@Override
	public void runCompensateBusiness(final WorkflowContext context, final String activityId) throws Exception {
		// Makes the activity current, then lets the event dealer run its compensation process for
		// it.
		context.setCurrentActivity(context.getDefinition().getActivity(activityId));
		final IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
		eventDealerService.executeCompensateProcess(context);
	}

	@Override
	public void createTaskForCountSignActivity(final WorkflowContext context) throws Exception {
		// Participant groups are reshaped by getDynamicGroupForCountSign, and each group becomes a
		// task. An empty result is logged and returns before any copy-to tasks are made. A group
		// without users still gets a task and is only logged, unlike in createTask, which skips
		// such groups.
		final ActivityInstanceInfo actIns = context.getCurrentActivityInstance();
		final String note = getWorkItemNote(context);
		final String formId = getWorkItemFormId(context);
		DynamicGroup dynamicGroup = getParticipants(context, ParticipantUserType.Participant);

		dynamicGroup = dynamicGroup.getDynamicGroupForCountSign();
		if (dynamicGroup.isEmpty()) {
			log.error(new WorkflowException("找不到参与者"));
			return;
		}
		for (final DynamicGroupItem groupItem : dynamicGroup.GroupItems) {
			final TaskInfo task = createNewWorkItem(context, actIns, note, formId);
			task.setInstance(context.getInstance());
			task.setDynamicGroup(groupItem.getGroupId());
			task.setDynamicGroupName(groupItem.getGroupName());
			final List<TaskUserInfo> workItemUsers = getWorkItemUser(groupItem);
			if (workItemUsers.size() > 0) {
				task.addTaskUsers(context, workItemUsers);
			} else {
				log.error(new WorkflowException("参与人分组找不到参与者"));
			}
			context.getInstance().addToDoTask(context, task);

			// send remind message
			sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskCreate);
		}

		createCopyTaskForUsers(context, actIns);
	}

	@Override
	public TaskInfo createCooperateWorkItem(final WorkflowContext context, final String userId,
			final Integer userType, final String userName, final String cooperateNote, final String formId) {
		// Builds a cooperate work item for one user, marked as a copy entry and as executable. It
		// is returned without being added to the to-do list or notified, so the caller must do
		// both.
		final TaskInfo task = createNewWorkItem(context, context.getCurrentActivityInstance(), cooperateNote,
				formId);
		task.setTaskInnerType(TaskInnerType.CooperateWorkItem);
		task.setBusiType(TaskBusiType.CooperateWorkItem);
		task.setCooperateType(CooperateType.CooperateWorkItem);
		task.setUserId(userId);
		final List<TaskUserInfo> workItemUsers = getWorkItemUser(userId, userName, userType);
		workItemUsers.get(0).setIsCopy(1);
		task.setIsNotExecute(0);
		task.addTaskUsers(context, workItemUsers);
		return task;
	}

	private void createCopyTaskForUsers(final WorkflowContext context, final ActivityInstanceInfo actIns)
			throws Exception {
		// Creates one copy-to task per user in the CopyToUser groups. These users are also added
		// to the context's event users, so postEventMessage tells them their task count changed.
		// No TaskStart event or notification is sent for these tasks.
		final DynamicGroup copyGroup = getParticipants(context, ParticipantUserType.CopyToUser);
		final List<UserInfo> copyUsers = copyGroup.getAllUsers(getEngine().bussDataService());
		for (final UserInfo copyUser : copyUsers) {
			final String note = getWorkItemNote(context);
			final String formId = getWorkItemFormId(context);
			final TaskInfo task = createNewWorkItem(context, actIns, note, formId);
			task.setInstance(context.getInstance());
			task.setBusiType(TaskBusiType.CopyToWorkItem);
			final List<TaskUserInfo> workItemUsers = getWorkItemUser(copyUser);
			workItemUsers.get(0).setIsCopy(1);
			task.addTaskUsers(context, workItemUsers);
			context.addEventUsers(workItemUsers);
			context.getInstance().addToDoTask(context, task);
		}
	}

	private void createCountSignPrimaryTask(final WorkflowContext context) throws Exception {
		// Returns silently when there are no CountSignPrimaryUser groups, so a plain manual
		// activity without them gets no primary tasks.
		final String note = getWorkItemNote(context);
		final String formId = getWorkItemFormId(context);
		DynamicGroup dynamicGroup = getParticipants(context, ParticipantUserType.CountSignPrimaryUser);

		dynamicGroup = dynamicGroup.getDynamicGroupForCountSign();
		if (dynamicGroup.isEmpty()) {
			return;
		}
		for (final DynamicGroupItem groupItem : dynamicGroup.GroupItems) {
			createCountSignTaskByGroup(context, note, formId, groupItem, TaskBusiType.CountSignPrimaryWorkItem);
		}
	}

	private void createCountSignNormalTask(final WorkflowContext context) throws Exception {
		// Same as createCountSignPrimaryTask but for CountSignNormalUser groups, whose tasks get
		// the child countersign type.
		final String note = getWorkItemNote(context);
		final String formId = getWorkItemFormId(context);
		DynamicGroup dynamicGroup = getParticipants(context, ParticipantUserType.CountSignNormalUser);
		dynamicGroup = dynamicGroup.getDynamicGroupForCountSign();
		if (dynamicGroup.isEmpty()) {
			return;
		}
		for (final DynamicGroupItem groupItem : dynamicGroup.GroupItems) {
			createCountSignTaskByGroup(context, note, formId, groupItem, TaskBusiType.CountSignChildWorkItem);
		}
	}

	private void createCountSignTaskByGroup(final WorkflowContext context, final String note, final String formId,
			final DynamicGroupItem groupItem, final TaskBusiType taskType) throws Exception {
		// Creates one countersign task for a group on the current activity instance, with the
		// given business type. A group without users still produces a task.
		final ActivityInstanceInfo actIns = context.getCurrentActivityInstance();
		final TaskInfo task = createNewWorkItem(context, actIns, note, formId);
		task.setInstance(context.getInstance());
		task.setDynamicGroup(groupItem.getGroupId());
		task.setDynamicGroupName(groupItem.getGroupName());

		task.setBusiType(taskType);
		final List<TaskUserInfo> workItemUsers = getWorkItemUser(groupItem);
		if (workItemUsers.size() > 0) {
			task.addTaskUsers(context, workItemUsers);
		} else {
			log.error(new WorkflowException("参与人分组找不到参与者"));
		}
		context.getInstance().addToDoTask(context, task);

		// send remind message
		sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskCreate);
	}

	@Override
	public List<TransitionInfo> getNextTransitions(final WorkflowContext context) throws Exception {
		// Unlike getNextTransition, this returns every conditional transition that evaluates true,
		// followed by all unconditional ones. Example: c1 true, c2 false and u1 give [c1, u1].
		final List<TransitionInfo> lst = new ArrayList<TransitionInfo>();
		final Activity current = context.getCurrentActivity();
		final List<TransitionInfo> conditionTransitions = context.getDefinition()
				.getOutConditionTransitions(current.ActivityId);
		for (final TransitionInfo transition : conditionTransitions) {
			final boolean conditionResult = evaluationTransition(context, transition);
			if (conditionResult) {
				lst.add(transition);
			}
		}
		final List<TransitionInfo> nonConditionTransitions = context.getDefinition()
				.getOutNonConditionTransitions(current.ActivityId);
		if (nonConditionTransitions.size() > 0) {
			lst.addAll(nonConditionTransitions);
		}
		return lst;
	}

	@Override
	public SplitTaskData calculateDelayActivitySplit(final WorkflowContext context, final String delaySplitSql)
			throws Exception {
		// Resolves one split for a delayed activity from the first row of the substituted query,
		// where the first value is the id and the second the name. No rows gives a new split with
		// a UUID id and no name.
		String splitTaskTokenSql = delaySplitSql;
		final IEncoder sqlEncoder = new Encoder.SqlEncoder();
		final ISqlParamService sqlParamService = ServiceContext.find(ISqlParamService.class);
		splitTaskTokenSql = sqlParamService.replaceSplitParameters(context, splitTaskTokenSql, sqlEncoder);
		splitTaskTokenSql = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstance(),
				splitTaskTokenSql, sqlEncoder);
		final Map<String, String> recordTokens = context.getInstance().getRecordTokens();
		splitTaskTokenSql = ParamUtility.replaceParam(splitTaskTokenSql, recordTokens, sqlEncoder);
		final List<Map<String, Object>> dtTaskToken = context.getEngine().bussDataService().instanceData()
				.selectMap(splitTaskTokenSql, null);
		// 没查找出记录，直接按当前分支新建一个
		if (dtTaskToken == null || dtTaskToken.size() == 0) {
			final SplitTaskData splitData = new SplitTaskData();
			splitData.SplitTaskId = GeneralUtil.UUID();

			return splitData;
		}
		final Map rowMap = dtTaskToken.get(0);
		final Object[] row = rowMap.values().toArray();
		final String splitId = Convert.toString(row[0]);
		String splitName = "";
		if (row.length > 1) {
			splitName = Convert.toString(row[1]);
		}
		final SplitTaskData splitTaskData = new SplitTaskData();
		splitTaskData.SplitTaskId = splitId;
		splitTaskData.SplitTaskName = splitName;
		return splitTaskData;
	}

	@Override
	public void sendNotification(final WorkflowContext context, final Activity activity, final TaskInfo task,
			final MessageSendMoment moment) throws Exception {
		// Delegates to the business message service, passing the moment unchanged.
		final IBussMessageService bms = ServiceContext.findService(IBussMessageService.class);
		bms.sendNotification(context, activity, task, moment);
	}

	@Override
	public void autoSendEmail() throws Exception {
		// Each email still in NeedSend is first marked Sending through the versioned update, and
		// the email is skipped when that update returns false. After sending, it is marked
		// SendSuccess. On failure it is marked SendFail with the workflow exception message, or,
		// for other exceptions, with the exception text after logging.
		final IEmailService emailService = ServiceContext.find(IEmailService.class);
		final List<EmailInfo> lstEmail = getEngine().bussDataService().instanceData().getNeedSendEmails();
		for (final EmailInfo email : lstEmail) {
			final EmailInfo info = email;
			if (info != null && info.getStatusId() != EmailStatus.NeedSend.ordinal()) {
				continue;
			}
			try {
				final boolean locked = updateSendEmailResult(email, EmailStatus.Sending, "");
				if (!locked) {
					continue;
				}
				emailService.sendEmail(email);
				updateSendEmailResult(email, EmailStatus.SendSuccess, "");
			} catch (final WorkflowException wfex) {
				updateSendEmailResult(email, EmailStatus.SendFail, wfex.getMessage());
			} catch (final Exception ex) {
				this.log.error("发送邮件失败.", ex);
				final String error = ex.toString();
				updateSendEmailResult(email, EmailStatus.SendFail, error);
			}
		}
	}

	private boolean updateSendEmailResult(final EmailInfo email, final EmailStatus status, final String note)
			throws Exception {
		// Stores the status as its enum ordinal and resets the send time on every status change.
		email.setStatusId(status.ordinal());
		email.setNote(note);
		email.setSendOn(GeneralUtil.Now());
		return getEngine().bussDataService().instanceData().updateSendEmailResultWithVersion(email);
	}

	@Override
	public void judgeConditionBegin(final WorkflowContext context) {
		// Fills the context's judge parameters for the current activity according to JudgeType.
		// Type 0 runs a stored SQL and maps the first row's columns to @@column@@ keys. Type 1
		// calls a server action. Type 2 asks the rule service by rule code and type 3 by pack
		// label, storing the result under both return-code keys. A null type, a blank judge id or
		// any other type leaves an empty map, and any failure becomes an AppException. tranceSql
		// substitutes these keys until judgeConditionEnd clears them.
		final Activity activity = context.getCurrentActivity();
		final Map<String, String> judgeParams = new HashMap<>();
		if (activity.JudgeType == null || StringUtils.isBlank(activity.getJudgeId())) {
			context.setJudgeParams(judgeParams);
			return;
		}
		if (activity.JudgeType == 0) {
			// 获取sql语句
			final SysUISql uiSql = SysUISql.getSysUISql(activity.JudgeId, true);
			if (uiSql != null) {
				String sql = uiSql.getSqlstr();
				try {
					// The substitution here still sees the judge parameters from before this call,
					// because the new map is stored only at the end.
					sql = tranceSql(context, sql, null, context.getCurrentTask());
					final List<Map<String, Object>> vs = getEngine().bussDataService().instanceData()
							.selectMap(sql, null);
					if (vs != null && vs.size() > 0) {
						final Map map = vs.get(0);
						for (final Object k : map.keySet()) {
							if (k == null) {
								continue;
							}
							judgeParams.put(getParamKey(k), Convert.toString(map.get(k)));
						}
					}
				} catch (final Exception e) {
					throw new AppException(e);
				}
			}
		} else if (activity.JudgeType == 1) {
			final IActsCallService actCallService = ContextManager.find(IActsCallService.class);
			final IEventDealerService eventDealerSerivce = ServiceContext
					.findService(IEventDealerService.class);
			ActsCallResult result = null;
			try {
				result = (ActsCallResult) actCallService.exeServerActIns(activity.getJudgeId(), eventDealerSerivce
						.getActParams(context, context.getCurrentTask()));
			} catch (final Exception e) {
				throw new AppException(e);
			}
			// A non-map result sets both return-code keys to the data's text; a null result leaves
			// the map empty.
			if (result == null || !(result.getData() instanceof Map)) {
				if (result != null) {
					judgeParams.put("@@RetCode@@", Convert.toString(result.getData()));
					judgeParams.put("@@returncode@@", Convert.toString(result.getData()));
				}
				context.setJudgeParams(judgeParams);
				return;
			}
			final Map map = (Map) result.getData();
			// The first entry, in the map's iteration order, supplies the return code. Every entry
			// is also stored under @@key@@, and nested maps are flattened with dotted paths.
			// Example: {code:"0", info:{name:"x"}} gives @@RetCode@@ "0", @@code@@ "0", @@info@@
			// the map's text and @@info.name@@ "x".
			int id = 0;
			for (final Object k : map.keySet()) {
				final Object val = map.get(k);
				if (id == 0) {
					judgeParams.put("@@RetCode@@", Convert.toString(val));
					judgeParams.put("@@returncode@@", Convert.toString(val));
				}
				id++;
				judgeParams.put(getParamKey(k), Convert.toString(val));
				if (val instanceof Map) {
					handleMapParams((Map) val, Convert.toString(k), judgeParams);
				}
			}
		} else if (activity.JudgeType == 2) {
			try {
				// Both the rule code and the judge object id can hold placeholders, so they pass
				// through tranceSql like conditions do.
				final String rulecode = tranceSql(context, activity.getJudgeId(), null,
						context.getCurrentTask());
				final String judgeobjid = tranceSql(context, activity.getJudgeObjId(), null,
						context.getCurrentTask());
				final GetRuleValueService ruleValueService = ContextManager
						.find(GetRuleValueService.class);
				final FlowGetRuleValueArgument arg = new FlowGetRuleValueArgument();
				arg.setRulecode(rulecode);
				arg.setJudgeobjid(judgeobjid);
				final Object result = ruleValueService.analysisFlowGetRuleValue(arg);
				judgeParams.put("@@RetCode@@", Convert.toString(result));
				judgeParams.put("@@returncode@@", Convert.toString(result));
			} catch (final Exception e) {
				throw new AppException(e);
			}
		} else if (activity.JudgeType == 3) {
			try {
				final String packlabel = tranceSql(context, activity.getJudgeId(), null,
						context.getCurrentTask());
				final String judgeobjid = tranceSql(context, activity.getJudgeObjId(), null,
						context.getCurrentTask());
				final GetRuleValueService ruleValueService = ContextManager
						.find(GetRuleValueService.class);
				final FlowGetRuleValueArgument arg = new FlowGetRuleValueArgument();
				arg.setPacklabel(packlabel);
				arg.setJudgeobjid(judgeobjid);
				final Object result = ruleValueService.analysisFlowGetRuleValue(arg);
				judgeParams.put("@@RetCode@@", Convert.toString(result));
				judgeParams.put("@@returncode@@", Convert.toString(result));
			} catch (final Exception e) {
				throw new AppException(e);
			}
		}
		context.setJudgeParams(judgeParams);
	}

	private void handleMapParams(final Map result, String prefix, final Map<String, String> params) {
		// Writes each leaf value under @@path@@, recursing into nested maps and joining their keys
		// with dots. A blank prefix uses the key alone.
		for (final Object o : result.entrySet()) {
			final Map.Entry ent = (Map.Entry) o;
			final Object key = ent.getKey();
			final Object val = ent.getValue();
			final String path = StringUtils.isBlank(prefix) ? Convert.toString(key) : prefix + "." + key;
			if (val instanceof Map) {
				handleMapParams((Map) val, path, params);
				continue;
			}
			params.put(getParamKey(path), Convert.toString(val));
		}
	}

	private String getParamKey(final Object key) {
		// Wraps a key in the @@ markers used by judge placeholders, so "amount" becomes
		// "@@amount@@".
		return "@@" + key + "@@";
	}

	@Override
	public void judgeConditionEnd(final WorkflowContext context) {
		// Setting the parameters to null makes tranceSql skip the judge-parameter step in later
		// evaluations.
		context.setJudgeParams(null);
	}
}
