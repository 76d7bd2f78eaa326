package cn.fenrovex.agpflow.engine.core;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.apicore.model.SubmitTaskArg;
import cn.fenrovex.agpflow.apicore.model.WorkflowArg;
import cn.fenrovex.agpflow.engine.IEventDealerService;
import cn.fenrovex.agpflow.engine.ITaskService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceStatus;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ReturnHistoryInfo;
import cn.fenrovex.agpflow.engine.entity.ReturnStatus;
import cn.fenrovex.agpflow.engine.entity.StateInfo;
import cn.fenrovex.agpflow.engine.entity.StateTransitionInfo;
import cn.fenrovex.agpflow.engine.entity.TaskBusiStatus;
import cn.fenrovex.agpflow.engine.entity.TaskDoneInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInnerStatus;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.EventType;
import cn.fenrovex.agpflow.engine.entity.process.MessageSendMoment;
import cn.fenrovex.agpflow.engine.model.NextStepUsers;
import cn.fenrovex.agpflow.engine.model.SubmitTaskResult;
import cn.fenrovex.agpflow.engine.model.SubmitTaskResultType;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import cn.fenrovex.agp.platform.core.app.ArgumentNullException;
import cn.fenrovex.agpflow.engine.ICalendarService;
import cn.fenrovex.agpflow.engine.entity.DispatchType;
import cn.fenrovex.agpflow.engine.entity.TaskBusiType;
import cn.fenrovex.agpflow.engine.entity.TaskInnerType;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.process.ActivityNodeType;
import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agpflow.engine.entity.DelegateInfo;
import cn.fenrovex.agpflow.engine.entity.DueDayStatus;
import cn.fenrovex.agpflow.engine.entity.EntityInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionType;
import cn.fenrovex.agpflow.engine.entity.SplitTaskData;
import cn.fenrovex.agpflow.engine.entity.TaskUserType;
import cn.fenrovex.agpflow.engine.entity.process.ActivityType;
import cn.fenrovex.agpflow.engine.entity.process.TaskSplitSetting;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;
import java.util.stream.Collectors;
import cn.fenrovex.agpflow.apicore.model.QueryNextStepUserArg;
import cn.fenrovex.agpflow.engine.ISchedulerService;
import cn.fenrovex.agpflow.engine.entity.HistoryTaskInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceStatus;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.TimerInfo;
import cn.fenrovex.agpflow.engine.model.DueDayResult;
import cn.fenrovex.agpflow.apicore.model.QueryReassignUserArg;
import cn.fenrovex.agpflow.apicore.model.ReassignTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReassignUser;
import cn.fenrovex.agpflow.apicore.model.ReassignUsers;
import cn.fenrovex.agpflow.apicore.model.ReturnActivity;
import cn.fenrovex.agpflow.apicore.model.ReturnGroup;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskUsers;
import cn.fenrovex.agpflow.apicore.model.ReturnUser;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.model.DynamicGroupItem;
import cn.fenrovex.agpflow.engine.model.ReturnDynamicGroup;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUserItem;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUsers;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantUserType;
import cn.fenrovex.agpflow.apicore.model.QueryReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReturnComebackArg;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.entity.TaskWithdrawType;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agpflow.apicore.model.WFTransferTaskArg;
import cn.fenrovex.agpflow.engine.IThreePartyService;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import cn.fenrovex.agpflow.apicore.model.CoTaskUser;
import cn.fenrovex.agpflow.apicore.model.CoTaskUsers;
import cn.fenrovex.agpflow.apicore.model.CreateCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.GetActivityByIdsArg;
import cn.fenrovex.agpflow.apicore.model.QueryCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.WFCancelTaskArg;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.process.ProcessDefinition;
import cn.fenrovex.agpflow.engine.model.ActivityData;

/**
 * 任务服务：提交各类工作项并推进流程。
 */
@Service("defaultITaskService")
public class TaskService extends BaseService implements ITaskService
{ 
    

    /**
     * Set by acceptWorkItem to the id of a user who takes over an item even though
     * userCanProcessWorkItem rejects them, and read back through getSrcUserId. It belongs to the
     * service object, not to one call, so it holds whatever the latest such acceptance wrote;
     * nothing here resets it.
     */
    private String SrcUserId;
	@Override
	public String getSrcUserId() {
		return SrcUserId;
	}
	/**
	 * 设置原始用户的用户id
	 * @param v
	 */
	public void  setSrcUserId(String v) {
		SrcUserId = v;
	}
    
    /**
     * 提交工作项
     * @param arg
     * @throws Exception 
     */
    @Override
    public SubmitTaskResult submitTaskWithQuery(SubmitTaskArg arg) throws Exception
    {
        // Entry point for a form-driven submit. The user id must resolve to a known user, or the
        // call fails with the id in the message; a disabled user is rejected later by
        // checkExistAndAcceptIt. The steps run in this order: load the task, build a context for
        // its instance, apply the task, copy the note and the chosen next-step users, load UI
        // values from the form payload, accept the item if needed, then doSubmitTask, which locks,
        // completes by inner type and unlocks.
        UserInfo user = getEngine().bussDataService().managerData().getUserById(arg.getUserId());
        if (user == null) throw new WorkflowException("未知用户：" + arg.getUserId());

        // getTask throws when the id is not among the instance's to-do items, so task is never
        // null from here on; the object returned is the one held in the instance state.
        TaskInfo task = getTask(arg.getTaskId(), arg.getProcessId());
        log.info(String.format("提交任务,实例:%s,id:%s,活动:%s, 用户:%s", task.getInstanceId(), task.getRecordId(), task.getActivityName(), user.getUserId()));

        SubmitTaskResult result = new SubmitTaskResult();
        // Passing null makes the builder start a new context; the task's own instance is passed so
        // later state changes land on the instance that getTask returned the task from.
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null,task.getInstance(), user);

        //获取真实工作项
        context.applyTask(task);

        //备注
        context.setNote(arg.getNote());

        //nextStep
        context.setNextStepUserToWorkflowContext(arg.getNextStepUsers());

        //工作项提交表单处理
        setUIVars(arg.getDataSaveArgument(), context);

        //查询工作项状态，如果工作项被取消，则该工作项已经被处理过
        checkExistAndAcceptIt(context, task, user);

        //提交任务
        doSubmitTask(context, task, user);

        // Reached only when every step above returned normally, so the result always reports
        // success by the enum's ordinal; failures surface as exceptions, not as a result type.
        result.setResultTypeId(SubmitTaskResultType.SubmitTaskSuccess.ordinal());
        return result;
    }

    /**
     * Turns the submitted form payload into context UI values. The payload is serialized with
     * fastjson keeping null-valued keys, parsed back, and only its sharedArgument object is read;
     * each key and its string value go through ParamUtility.addParam. Example: a payload whose
     * sharedArgument is {AMOUNT: "100", NOTE: null} passes AMOUNT with 100 and NOTE with a null
     * value. A null payload leaves the context's UI values untouched, while a payload without
     * sharedArgument sets an empty map.
     */
    private void setUIVars(Object dataSaveArg, WorkflowContext context)
    {
        if (dataSaveArg == null) return;
       
        //绑定
        String argument = JSON.toJSONString(dataSaveArg,new SerializerFeature[] {SerializerFeature.WriteMapNullValue});
        JSONObject jsonArg, sharedArg;
        jsonArg = JSON.parseObject(argument);
        sharedArg = jsonArg == null ? null : jsonArg.getJSONObject("sharedArgument");

        Map<String, String> uiVars = new HashMap<String, String>();
        if (sharedArg != null)
            for (final Iterator<String> ite = sharedArg.keySet().iterator(); ite.hasNext();) {
                String key = ite.next();
                // getString returns a nested object or array as its JSON text, so a nested value
                // arrives as one string.
                String value = sharedArg.getString(key);
                
                ParamUtility.addParam(uiVars, key, value);
            }
        // Runs whenever a payload was given, so an empty or missing sharedArgument replaces any
        // earlier UI values with an empty map.
        context.setUIValues(uiVars);
    }

    /**
     * XML-driven submit: unlike submitTaskWithQuery it carries no note and no form values, and the
     * next-step users come from an XML string read against the process definition.
     */
    @Override
    public void submitTask(WorkflowArg arg, String nextStepActivityUsersXml) throws Exception
    {
        // The user is not checked here; a null or disabled user is rejected by checkExist once the
        // task has been loaded.
        UserInfo user = getEngine().bussDataService().managerData().getUserById(arg.getUserId());
        TaskInfo task = getTask(arg.getTaskId(), arg.getProcessId());
        checkExist(task, user);

        // Logged only after checkExist, because user.getUserId() here needs a non-null user.
        log.info(String.format("提交任务,实例:%s,id:%s,活动:%s, 用户:%s", task.getInstanceId(), task.getRecordId(), task.getActivityName(), user.getUserId()));
        // A bare context is built first and then filled for the task's instance and user by the
        // second call, which receives it instead of null.
        WorkflowContext context = getEngine().executeService().buildWorkflowContext();
        context = getEngine().executeService().buildWorkflowContext(context, task.getInstance(), user);
        context.applyTask(task);

        // The XML is read against the instance's own process definition, which the context
        // carries.
        NextStepUsers nextStepUsers = getEngine().executeService().parseNextStepActivityUsers(nextStepActivityUsersXml, context.getDefinition());
        context.setNextStepUser(nextStepUsers);

        //查询工作项状态，如果工作项被取消，则该工作项已经被处理过
        checkExistAndAcceptIt(context, task, user);

        doSubmitTask(context, task, user);
    }

    /**
     * Decides whether a submit must stop so the caller can pick next-step users. Unless the
     * argument says users were already chosen (null counts as not chosen), it queries the next
     * activities from a context built without UI values; when at least one exists it fills result
     * with NeedSelectUser and the candidate users and returns true. Otherwise it returns false and
     * result is left unchanged.
     */
    private boolean handleSelectUser(WorkflowContext context, SubmitTaskArg arg, TaskInfo task, SubmitTaskResult result) throws Exception
    {
        if (arg.getAlreadySelectUser() == null || !arg.getAlreadySelectUser())
        {
            WorkflowContext queryContext = buildQueryNextStepUsersContext(task, context.getCurrentUser(), null);
            NextStepUsers queryNextActivityResult = context.getEngine().executeService().queryNextStepActivities(queryContext);
            // A choice is offered only when at least one next activity exists; with none the
            // method returns false.
            if (queryNextActivityResult != null && queryNextActivityResult.getActivities().size() > 0)
            {
                NextStepUsers queryNextUserResult = context.getEngine().executeService().queryNextStepUsers(queryContext, queryNextActivityResult, null, null, null);
                result.setResultType(SubmitTaskResultType.NeedSelectUser);
                result.setNextStepUsers(queryNextUserResult.ToNextStepUserResult());

                return true;
            }
        }

        return false;
    }

    /**
     * Builds a fresh context for the task's instance and user with the task's activity as the
     * current activity; uiValues may be null and is stored as given. Callers that need the task
     * itself on the context call applyTask afterwards, as queryNextStepUsers does.
     */
    @Override
    public WorkflowContext buildQueryNextStepUsersContext(TaskInfo task, UserInfo user, Map<String, String> uiValues) throws Exception
    {
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null,task.getInstance(), user);
        context.setCurrentActivity(context.getDefinition().getActivity(task.getActivityId()));
        context.setUIValues(uiValues);
        return context;
    }

	/**
	 * Common completion path for every submit. The instance is locked before any change, the
	 * instance code and name are refreshed, then the branch for the item's inner type does the
	 * real work; unlockAndCheckInstanceEnd runs last so the end-of-instance check sees the final
	 * state. CompensateWorkItem and WithdrawComeBackWorkItem items get only the code refresh and
	 * the unlock, and any inner type not listed throws.
	 */
	@Override
	public void doSubmitTask(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception
	{
		// Taken before any state change, since every branch below changes the shared instance
		// state.
		context.getEngine().executeService().lockWorkflowInstance(context);

        //修改流水号
        updateInstanceCode(context, task);
		switch  (task.getTaskInnerType()) {
		case NormalWorkItem:
            completeNormalWorkItemAndSplitTask(context, task, user);
			break;
		case CompensateWorkItem:
			break;
		case ReturnWorkItem:
			completeReturnWorkItemAndReexecuteWorkflow(context, task,user);
			break;
		case WithdrawWorkItem:
			completeWithdrawWorkItem(context, task,user);
			break;
		case ComeBackWorkItem:
			completeComeBackWorkItemAndReexecuteWorkflow(context, task,user);
			break;
		case WithdrawComeBackWorkItem:
            break;
		case CountSignPrimaryWorkItem:
			completeCountSignPrimaryTask(context, task, user);
			break;
		case CountSignChildWorkItem:
			completeCountSignChildTask(context, task, user);
			break;
		case DispatchWorkItem:
			completeDispatchTask(context, task, user);
			break;
		case CooperateWorkItem:
			completeCooperateTask(context, task, user);
			break;
		default:
			 throw new WorkflowException("ArgumentOutOfRangeException");

		}
 
		// 工作流状态处理
		context.getEngine().executeService().unlockAndCheckInstanceEnd(context);
    }

	/**
	 * Completes a WithdrawWorkItem and resumes the workflow from its activity. Unlike a normal
	 * item there is no activity-complete check and no IsNotExecute test: after validation,
	 * completion, closing of child items and finishing the trace, the TaskEnd event and the submit
	 * notification go out and execution continues.
	 */
	private void completeWithdrawWorkItem(WorkflowContext context,
			TaskInfo task,UserInfo user ) throws Exception {
		Date now = GeneralUtil.Now();
        getEngine().executeService().validateBusinessProcess(context, task, user);

        task.completeWorkItem(user,now);
        completeTask(context, task);

        forceCloseChildWorkItems(context, task, now, user);
        // The trace is finished and saved only after completeTask has moved the item to the done
        // set.
        task.getActivityInstance().finishTrace(now, user.getUserId());
        //工作项完成时间点，流程实例状态保存
        task.getInstance().saveToInstanceState(task.getActivityInstance());
 
        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeTaskEvent(context, task, EventType.TaskEnd);
 
        getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskSubmit);

        getEngine().executeService().continueExecuteWorkflow(context, task.getActivityId());

	}
	
    /**
     * Handles a submitted comeback item. When IsComeBackEnd is 1 the item is the last hop of a
     * return chain and goes through completeComeBackWorkItemAndGoToReturnPoint. Otherwise the path
     * between this item's activity and the task that started the return is torn down and rerun:
     * the item is completed and its history finished, the downstream states found, their open
     * items closed as Cancel and their timers stopped, the start state reopened, TaskEnd and the
     * notification sent, and, unless IsNotExecute is 1, TaskReexecute fires and execution restarts
     * from the reopened state.
     */
    private void completeComeBackWorkItemAndReexecuteWorkflow(WorkflowContext context,TaskInfo task,UserInfo user) throws Exception
    {          
        // End-of-chain comeback items go back to the return point instead of rerunning the path.
        if (task.getIsComeBackEnd()	==1)
        {
            completeComeBackWorkItemAndGoToReturnPoint(context, task,user );
            return;
        }

        // The return history that names this item as its comeback item; it may be null, which
        // completeComeBackWorkItem accepts.
        ReturnHistoryInfo returnHistory = task.getInstance().getInstanceState().getReturnHistoryByComeBackWorkItem(task.getTaskId());

        List<ActivityInstanceInfo> fromTraces = new ArrayList<ActivityInstanceInfo>();
        List<StateInfo> fromActInstances = new ArrayList<StateInfo>();

        // The done task recorded as the origin of the return; its activity instance is the far end
        // of the path that gets cleared.
        TaskInfo returnOriginTask = getDoneTaskWithInstance (task.getInstance(), task.getReturnOriginTaskId() );
 
        Date now = GeneralUtil.Now();
        context.getEngine().executeService().validateBusinessProcess(context, task, user);
        if (task.getIsComeBackEnd()	!=1)
        {
        	completeComeBackWorkItem(context, task, returnHistory, user);
        }

        // Snapshots sorted by SeqNumber: the walks below see states and transitions in creation
        // order, and later removals from the instance state cannot change the lists being walked.
        List<StateInfo> allActIns = new ArrayList<StateInfo>( context.getInstance().getStateInfos()); //需要复制一份
        CollectionUtil.orderBy(allActIns, x -> x.getSeqNumber());
        List<StateTransitionInfo> allTransIns = new ArrayList<StateTransitionInfo>( context.getInstance().getStateTransitions());
        CollectionUtil.orderBy(allTransIns, x -> x.getSeqNumber());
        List<StateTransitionInfo> needClearTrans = new ArrayList<StateTransitionInfo>();
        List<StateInfo> needClearActIns = new ArrayList<StateInfo>();

        StateInfo startActIns;
 

        if (task.getIsComeBackEnd()==1)
        {
            startActIns = getClearTransAndActInstList(task.getInstance(), allActIns, allTransIns, task.getActivityId(), 
            task, needClearTrans, needClearActIns);
        }
        else
        {
            // Walks back from the origin task's state to the nearest state of this item's activity
            // and collects everything reachable forward from it; getClearTransAndActInstList has a
            // worked example.
            startActIns = getClearTransAndActInstList(task.getInstance(), allActIns, allTransIns, task.getActivityId(), 
            returnOriginTask, needClearTrans, needClearActIns);
        }
        // Closes the open items inside the cleared states, plus open items whose return origin
        // lies inside them, with status Cancel; the two lists passed in receive the closed traces
        // and states.
        forceCloseInstanceAllWorkItem(context, TaskBusiStatus.Cancel, needClearActIns, fromTraces, fromActInstances);

        // Only executable timers attached to the cleared states are cancelled; timers elsewhere in
        // the instance keep running.
        cancelActivityTimer(context, needClearActIns);
 
 
        // Sets the start state back to Running and removes the collected transitions and states
        // from the instance state.
        clearActivityInstanceAndTransitionInstance(context, task.getInstance(), task.getActivityId(), startActIns, needClearTrans, needClearActIns, user, now);

        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeTaskEvent(context, task, EventType.TaskEnd);
 
        getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskSubmit);

        // IsNotExecute equal to 1 completes and cleans up but leaves the workflow halted at this
        // point.
        if (task.getIsNotExecute() !=1)
        {
 
            eventDealerService.executeTaskEvent(context, task, EventType.TaskReexecute);
 
            // continueExecuteWorkflow then resumes from the reopened state rather than from the
            // state the context held before.
            context.setCurrentState(startActIns);
            context.getEngine().executeService().continueExecuteWorkflow(context, task.getActivityId());
        }
    }

    /**
     * Completes a comeback item and either hands control back toward the activity that made the
     * return or, with no history, continues like a normal item. With a history, goToReturnPoint
     * creates the next comeback item and the workflow is not continued here. Without one, TaskEnd
     * fires and, once checkActivityComplete finds no to-do and no pending return left in the
     * activity instance, the cancel-on-end items are closed, business validation runs, the
     * notification goes out and execution continues unless IsNotExecute is 1.
     */
    public void completeComeBackWorkItemAndGoToReturnPoint(WorkflowContext context, TaskInfo task,UserInfo user)  throws Exception
    {
        boolean executeWorkflow = false;
 
        Date now = GeneralUtil.Now();
 
        ReturnHistoryInfo returnHistory = task.getInstance().getInstanceState().getReturnHistoryByComeBackWorkItem(task.getTaskId());
 
        completeComeBackWorkItem(context, task, returnHistory, user);

        // With a history, goToReturnPoint does all further work and executeWorkflow stays false,
        // so the block below does not run.
        if (returnHistory != null)
        { 
            goToReturnPoint(context, task, returnHistory, user);
 
        }
        else
        {
            IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
            eventDealerService.executeTaskEvent(context, task, EventType.TaskEnd);

            // The workflow moves on only when no to-do item and no pending return remain in the
            // item's activity instance.
            boolean activityComplete = checkActivityComplete(context, task.getActivityInstanceId());

            if (activityComplete)
            {
                executeWorkflow = true;
            }
        }

        if (executeWorkflow)
        { 
            closeWorkItemWhenTaskEnd(task, context, task.getInstanceId(), context.getCurrentActivity().IsEnableCancelTask, context.getCurrentActivity().CancelActivityIds, user, now);
            context.getEngine().executeService().validateBusinessProcess(context, task, user);

            getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskSubmit);
            if (task.getIsNotExecute() !=1)
            {
 
                context.getEngine().executeService().continueExecuteWorkflow(context, task.getActivityId());
 
        	}
        }
    }
 
    /**
     * Moves a finished return back toward the activity that issued it. The history's FromTaskId is
     * the done task that returned. Worked chain: A returns to B (history h1), then B's return item
     * returns to C (h2, previous h1). When C's item completes with h2, a comeback item is made at
     * B and h1.ComeBackTaskId points to it; when that item completes, h1 is found by that id and,
     * having no previous history, a comeback item marked IsComeBackEnd 1 is made at A.
     */
    private void goToReturnPoint(WorkflowContext context, TaskInfo task, ReturnHistoryInfo returnHistory, UserInfo user) throws Exception
    {
 
        ActivityInstanceInfo fromActivityInstance = task.getActivityInstance();

        Date now = GeneralUtil.Now();
        // All histories whose returning task is the same, including parallel returns from it to
        // other activities.
        List<ReturnHistoryInfo> lstReturnHistory = task.getInstance().getInstanceState().getReturnHistoryByFromWorkItemId(returnHistory.FromTaskId);
 
        boolean existProcessingHistory = CollectionUtil.any(lstReturnHistory, t-> t.getReturnStatus() == ReturnStatus.Processing);
        // Each finished history is marked Finish before this check, so only the last of several
        // parallel returns from the same task gets past it; the earlier ones stop here.
        if (existProcessingHistory) return;
 
        // The task that did the return, taken from the done set and converted; the comeback item
        // is created from it.
        TaskDoneInfo dt = CollectionUtil.<TaskDoneInfo>findOne(context.getInstance().getTaskDoneInfos(), t-> t.getTaskId().equals(returnHistory.FromTaskId));
        TaskInfo fromTask = dt.toTaskInfo();

        // No previous history means this history started the chain, so the comeback goes to the
        // original returning task and is marked as the end of the chain.
        if (StringUtils.isEmpty(returnHistory.PreReturnHistoryId))
        {
            // 重新激活
            //如果是向同一个工作项退回，需要创建新活动
            TaskInfo newTask = fromTask.createComeBackWorkItem(context, fromActivityInstance, now, user.getUserId());
            newTask.setReturnOriginTaskId( task.getReturnOriginTaskId());
            newTask.setReturnOriginActInsId( task.getReturnOriginActInsId());
            // IsComeBackEnd 1 sends this item, when submitted, into
            // completeComeBackWorkItemAndGoToReturnPoint instead of the rerun path, and
            // getActivityInstance then uses its own activity instance as the start.
            newTask.setIsComeBackEnd(1);
            newTask.setNote( context.getNote());   //当从当前任务带备注
 
            // A dynamic-group item is attached to the returning task's existing activity instance
            // instead of the new one, and no state is repointed.
            if (newTask.isDynamicGroup())
            {
                newTask.setActivityInstance(fromTask.getActivityInstance());
                newTask.setActivityInstanceId(fromTask.getActivityInstanceId());
                context.getInstance().addToDoTask(context, newTask);
            }
            else
            {
                // The new activity instance is saved before the item joins the to-do set.
                context.getInstance().saveToInstanceState(newTask.getActivityInstance());
                context.getInstance().addToDoTask(context, newTask);

                // The state that pointed at the returning task's activity instance is repointed to
                // the new one; its state id, and so its transitions, stay as they were, so the
                // graph now leads to the comeback item.
                StateInfo state = CollectionUtil.findOne(context.getInstance().getStateInfos(), t-> t.getActivityInstanceId().equals(fromTask.getActivityInstanceId() ));
                state.setActivityInstanceId(newTask.getActivityInstanceId());
                task.getInstance().saveToInstanceState(state);
            }
            IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
            // TaskComeback is fired for the item just completed, not for the new comeback item,
            // and only in this branch.
            eventDealerService.executeTaskEvent(context, task, EventType.TaskComeback);
 
        }
        else
        {
            // 拥有前一历史记录，为多活动退回的中间环节
 
            TaskInfo comeBackTask = fromTask.createComeBackWorkItem(context, fromActivityInstance, now, user.getUserId());
            comeBackTask.setNote( context.getNote());   //当从当前任务带备注

            ReturnHistoryInfo previousReturnHistory = task.getInstance().getInstanceState().getReturnHistoryById(returnHistory.PreReturnHistoryId);
            // Links the earlier history to the new comeback item, so
            // getReturnHistoryByComeBackWorkItem finds it when that item is submitted and the
            // chain steps back once more.
            previousReturnHistory.ComeBackTaskId = comeBackTask.getTaskId();
 
            context.getInstance().saveToInstanceState(comeBackTask.getActivityInstance()); //保存新增活动实例
            context.getInstance().addToDoTask(context, comeBackTask);
            task.getInstance().saveToInstanceState(previousReturnHistory);
        }
    }
 
 
    /**
     * Shared completion step for comeback items: complete the entity, save its activity instance,
     * move it to the done set and cancel its open direct children. A non-null history is then
     * marked Finish, which is what lets goToReturnPoint see it as no longer Processing.
     */
    private void completeComeBackWorkItem(WorkflowContext context, TaskInfo task, ReturnHistoryInfo returnHistory, UserInfo user) throws Exception
    {
        Date now = GeneralUtil.Now();
 
        task.completeWorkItem(user, now);
        task.getInstance().saveToInstanceState(task.getActivityInstance());
 
        completeTask( context, task);
						                
        forceCloseChildWorkItems( context, task, now, user);
        //任务应取消，包括子签


        if (returnHistory != null)
        { 
            returnHistory.setReturnStatus (ReturnStatus.Finish);
            task.getInstance().saveToInstanceState(returnHistory);
        }

    }

    /**
     * Handles a submitted return item by rerunning the path from this activity. After validation
     * the item is completed and its history finished. If another to-do item for the same activity
     * id is still open, only TaskEnd and the notification follow, so the rerun waits for the last
     * of them. The last one clears everything downstream of this activity up to the origin task,
     * closes the items and stops the timers there, reopens the start state and, unless
     * IsNotExecute is 1, fires TaskReexecute and continues.
     */
    private void completeReturnWorkItemAndReexecuteWorkflow(WorkflowContext context, TaskInfo task,UserInfo user) throws Exception
    {
        ReturnHistoryInfo returnHistory = task.getInstance().getInstanceState().getReturnHistoryByReturnWorkItem(task.getTaskId());
 
        Date now = GeneralUtil.Now();
        context.getEngine().executeService().validateBusinessProcess(context, task, user);
 
        completeReturnWorkItem( context, task, returnHistory, user);
 
        boolean hasTask = CollectionUtil.any(context.getInstance().getToDoTaskInfos(), t -> StringUtils.equals(task.getActivityId(), t.getActivityId()));
        if (!hasTask)
        {
		    List<StateInfo> allActIns = new ArrayList<StateInfo>( context.getInstance().getStateInfos()); //需要复制一份
		    CollectionUtil.orderBy(allActIns, x -> x.getSeqNumber());
		    List<StateTransitionInfo> allTransIns = new ArrayList<StateTransitionInfo>( context.getInstance().getStateTransitions());
		    CollectionUtil.orderBy(allTransIns, x -> x.getSeqNumber());
		    List<StateTransitionInfo> needClearTrans = new ArrayList<StateTransitionInfo>();
		    List<StateInfo> needClearActIns = new ArrayList<StateInfo>();
		
		    // Read from the instance's done set by ReturnOriginTaskId; its activity instance is
		    // the far end of the path to clear.
		    TaskInfo returnOriginTask = getDoneTaskWithInstance (task.getInstance(), task.getReturnOriginTaskId() );
		    StateInfo startActIns = getClearTransAndActInstList(task.getInstance(), allActIns, allTransIns, task.getActivityId(), 
		    returnOriginTask, needClearTrans, needClearActIns);
		
		    List<ActivityInstanceInfo> fromTraces = new ArrayList<ActivityInstanceInfo>();
		    List<StateInfo> fromActInstances = new ArrayList<StateInfo>();
		    forceCloseInstanceAllWorkItem(context, TaskBusiStatus.Cancel, needClearActIns, fromTraces, fromActInstances);
		
		    cancelActivityTimer(context, needClearActIns);
		
		    clearActivityInstanceAndTransitionInstance(context, task.getInstance(), task.getActivityId(), startActIns, needClearTrans, needClearActIns, user, now);
		    // The context's current state becomes the reopened start state, which
		    // continueExecuteWorkflow resumes from.
		    context.setCurrentState(startActIns);
        }

        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeTaskEvent(context, task, EventType.TaskEnd);
 
        getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskSubmit);

        // The rerun happens only for the last open item of the activity and only when
        // IsNotExecute, read through Convert.toInt, is not 1.
        if (!hasTask &&Convert.toInt( task.getIsNotExecute()) !=1)
        {
 
            eventDealerService.executeTaskEvent(context, task, EventType.TaskReexecute);
 
			context.getEngine().executeService().continueExecuteWorkflow(context, task.getActivityId());
        }

    }

    /**
     * Reopens startActIns as Running and drops the given transitions and states from the instance
     * state; the reopened state is saved before the removals. The lists are meant to be the
     * downstream set that getNeedClearTransitionInstance produced for the same start state.
     */
    public void clearActivityInstanceAndTransitionInstance(
    		WorkflowContext context,
			InstanceInfo instance, String activityId, StateInfo startActIns,
			List<StateTransitionInfo> needClearTransList, 
			List<StateInfo> needClearActivityInsList, UserInfo currentUser,
			Date now) throws Exception {
 
        startActIns.setActivityStatus (ActivityInstanceStatus.Running);
        instance.saveToInstanceState(startActIns);
 
        //删除流转状态实例
 
        for (StateTransitionInfo transitionInstanceInfo : needClearTransList)
        {
            instance.removeFromInstanceState(transitionInstanceInfo);
        }

        //删除活动状态实例
 
        List<String> needCompensateActivities = new ArrayList<String>();
        for (StateInfo activityInstanceInfo : needClearActivityInsList)
        {
            instance.removeFromInstanceState(activityInstanceInfo);

            if (activityInstanceInfo.getActivityStatus() == ActivityInstanceStatus.Complete)
            {
                if (!needCompensateActivities.contains(activityInstanceInfo.getActivityId()))
                    needCompensateActivities.add(activityInstanceInfo.getActivityId());
            }
        }
 
    }
 
 
    /**
     * Adds a compensation item for an activity that has already completed. A missing activity
     * fails through Spring's Assert with an IllegalArgumentException carrying the message, and an
     * activity whose IsGenerateCompensateTask is null or false gets nothing. Otherwise the first
     * done task of that activity with status Complete is turned into a compensate item, noted with
     * the activity name plus a fixed suffix and added to the to-do set; with no such done task
     * nothing is added.
     */
    private void createCompensateWorkItem(WorkflowContext context,
			String compensateActivityId, UserInfo currentUser, Date now) throws Exception {
 
        Activity activity = context.getDefinition().getActivity(compensateActivityId);

		Assert.notNull(activity, "未知流程活动节点" + compensateActivityId + "，请检查流程配置是否变更。");

        if (activity.IsGenerateCompensateTask == null || !activity.IsGenerateCompensateTask)
        {
            return;
        }
 
        // The first match in the done set is taken; later completions of the same activity are not
        // considered.
        TaskDoneInfo task =  CollectionUtil.selectFirst(context.getInstance().getTaskDoneInfos(), 
        		 e-> e.getActivityId().equals( compensateActivityId) 
        		    &&e.getTaskInnerStatus() == TaskInnerStatus.Complete,			    		 
        		 e-> e);
 
        if (task == null)
        {
            return;
        }

        TaskInfo newTask = task.toTaskInfo().createCompensateWorkItem(context, now, currentUser.getUserId());
        newTask.setNote(task.getActivityName() + "-撤单补偿");

        context.getInstance().addToDoTask(context, newTask);
    }

    /**
     * Finds what a return has to tear down. The state holding the origin task's activity instance
     * is the end; getReturnStartActivityInstance walks back from it to the nearest state of
     * startActivityId, and everything reachable forward from that start goes into the two output
     * lists. Example: states S1 (activity A), S2 (B), S3 (C) linked S1 to S2 to S3, origin in S3,
     * start activity A: the walk finds S1, the lists receive the transitions S1 to S2 and S2 to S3
     * and the states S2 and S3, and S1 itself is returned.
     */
    public StateInfo getClearTransAndActInstList(InstanceInfo instance, List<StateInfo> allActIns, List<StateTransitionInfo> allTransIns,
                                                     String startActivityId, TaskInfo returnOriginTask,
                                                     List<StateTransitionInfo> needClearTrans, List<StateInfo> needClearActIns) throws Exception {
        //获取回退源任务所在的活动实例
        StateInfo endActIns = CollectionUtil.findOne(allActIns, t-> t.getActivityInstanceId().equals(returnOriginTask.getActivityInstanceId()));
        // An origin task whose activity instance has no state cannot be returned from, so the
        // method stops here.
        if (endActIns == null) { throw new WorkflowException("找不到回退的活动实例"); }

        // Null when no predecessor belongs to startActivityId; getNeedClearTransitionInstance then
        // throws ArgumentNullException.
        StateInfo startActIns = getReturnStartActivityInstance(allTransIns, allActIns, endActIns, startActivityId);

        getNeedClearTransitionInstance(allTransIns, allActIns, startActIns, needClearTrans, needClearActIns);

        return startActIns;
    }

    /**
     * Depth-first collection of everything reachable from startActIns: each outgoing transition
     * and its target state are added, then the walk continues from that target. A null start
     * throws ArgumentNullException, and so does a recursive step whose target state is not in
     * allActIns.
     */
    private void getNeedClearTransitionInstance(List<StateTransitionInfo> allTransIns, List<StateInfo> allActIns, StateInfo startActIns,
                                                    List<StateTransitionInfo> needClearTrans, List<StateInfo> needClearActIns) throws Exception {
        if (startActIns == null) { throw new ArgumentNullException("startActIns"); }
        for (StateTransitionInfo item : allTransIns) {
            if (item.getFromStateId().equals(startActIns.getStateId())) {
                needClearTrans.add(item);
                String toActInsId = item.getToStateId();
                StateInfo toActIns = CollectionUtil.findOne(allActIns, t-> t.getStateId().equals(toActInsId));
                needClearActIns.add(toActIns);
                getNeedClearTransitionInstance(allTransIns, allActIns, toActIns, needClearTrans, needClearActIns);
            }
        }
    }

    /**
     * Walks incoming transitions backward from endActivityIns, depth-first and in the sorted order
     * of the list, and returns the first state whose activity id equals startActivityId; the end
     * state itself counts when it already matches. Null means no such predecessor exists.
     */
    private StateInfo getReturnStartActivityInstance(List<StateTransitionInfo> allTransIns, List<StateInfo> allActivityIns, StateInfo endActivityIns, String startActivityId) {
        if (endActivityIns.getActivityId().equals(startActivityId)) { return endActivityIns; }
        List<StateTransitionInfo> fromTrans = CollectionUtil.find(allTransIns, t-> t.getToStateId().equals(endActivityIns.getStateId()));
        for (StateTransitionInfo item : fromTrans) {
            String fromActInsId = item.getFromStateId();
            StateInfo fromActIns = CollectionUtil.findOne(allActivityIns, t-> t.getStateId().equals(fromActInsId));
            if (fromActIns.getActivityId().equals(startActivityId)) { return fromActIns; }
            StateInfo resultActIns = getReturnStartActivityInstance(allTransIns, allActivityIns, fromActIns, startActivityId);
            if (resultActIns != null) { return resultActIns; }
        }

        return null;
    }

    /**
     * Completes a return item: it is accepted first, so a different user takes it over, then
     * completed as a return, saved, moved to the done set and stripped of open children; its
     * history is marked Finish last.
     */
    private void completeReturnWorkItem(WorkflowContext context, TaskInfo task, ReturnHistoryInfo returnHistory, UserInfo user) throws Exception {
        // For a user who already holds the item as Processing this acceptance changes nothing.
        checkExistAndAcceptIt(context, task, user);
        Date now = GeneralUtil.Now();
        task.completeReturnWorkItem(user, now);
        task.getInstance().saveToInstanceState(task.getActivityInstance());
        completeTask(context, task);
        forceCloseChildWorkItems(context, task, now, user);

        returnHistory.setReturnStatus(ReturnStatus.Finish);
        task.getInstance().saveToInstanceState(returnHistory);
    }

    /**
     * Loads a done task by id from storage, then reloads its instance and reads the task from that
     * instance's done set, so the result belongs to a full instance object. Null when the id is
     * unknown in storage or absent from the reloaded instance's done set.
     */
    private TaskInfo getDoneTaskWithInstance(String returnOriginTaskId, String processId) throws Exception {
        TaskDoneInfo task = getEngine().bussDataService().taskData().getTaskDoneInfoById(returnOriginTaskId, processId);
        if (task == null) { return null; }
        // The instance is reloaded by the done task's instance id within the same process.
        InstanceInfo instanceInfo = getEngine().bussDataService().instanceData().getInstanceStateByInstanceId(task.getInstanceId(), processId).getInstanceInfo();

        return getDoneTaskWithInstance(instanceInfo, returnOriginTaskId);
    }

    private TaskInfo getDoneTaskWithInstance(InstanceInfo instanceInfo, String returnOriginTaskId) throws Exception {
        TaskDoneInfo doneTask = instanceInfo.getInstanceState().getTaskDoneById(returnOriginTaskId);
        TaskInfo task = doneTask == null ? null : doneTask.toTaskInfo();

        if (task == null) { return null; }
        return task;
    }

    /**
     * Completes a dispatched item. Its children are closed and it is moved to the done set first.
     * When its dispatch type is ChildTaskAutoSubmit, no sibling under the same parent remains to
     * do and the item belongs to a dynamic group, the user's remaining group items in the activity
     * instance are completed too. Only once the activity instance has nothing left does the trace
     * finish, the cancel-on-end items close, validation run, TaskEnd and the notification go out
     * and execution continue; there is no IsNotExecute test on this path.
     */
    private void completeDispatchTask(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        Date now = GeneralUtil.Now();
        task.completeWorkItem(user, now, TaskInnerType.DispatchWorkItem);
        forceCloseChildWorkItems(context, task, now, user);
        completeTask(context, task);

        // The dispatch type is compared by the enum's ordinal against the stored id.
        if (task.getDispatchTypeId() == DispatchType.ChildTaskAutoSubmit.ordinal()) {
            boolean allChildDispatchTaskComplete = checkAllChildDispatchTaskComplete(context, task.getParentTaskId());
            if (allChildDispatchTaskComplete && !StringUtils.isEmpty(task.getDynamicGroup())) {
                closeSameActivityDynamicGroupTask(context, user, now);
            }
        }

        // Whether or not group items were closed above, the workflow moves on only when the
        // activity instance has no to-do and no pending return left.
        boolean isActivityComplete = checkActivityComplete(context, task.getActivityInstanceId());
        if (isActivityComplete) {
            task.getActivityInstance().finishTrace(user, now);
            task.getInstance().saveToInstanceState(task.getActivityInstance());

            closeWorkItemWhenTaskEnd(task, context, task.getInstanceId(), context.getCurrentActivity().IsEnableCancelTask, context.getCurrentActivity().CancelActivityIds,user, now);

            context.getEngine().executeService().validateBusinessProcess(context, task, user);

            IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
            eventDealerService.executeTaskEvent(context, task, EventType.TaskEnd);

            getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskSubmit);
            context.getEngine().executeService().continueExecuteWorkflow(context, task.getActivityId());
        }
    }

    /**
     * True when no to-do item has this parent id; because the item just completed has already left
     * the to-do set, true means it was the last open child.
     */
    private boolean checkAllChildDispatchTaskComplete(WorkflowContext context, String parentWorkItemId) {
        boolean exist = CollectionUtil.any(context.getInstance().getToDoTaskInfos(), t -> t.getParentTaskId().equals(parentWorkItemId));
        return !exist;
    }

    /// 完成会签子任务
    private void completeCountSignChildTask(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        // A count-sign child is completed and moved to the done set with its own children closed;
        // no validation, event, notification or continuation happens here, as the primary item's
        // submission moves the activity on.
        Date now = GeneralUtil.Now();
        task.completeWorkItem(user, now);
        completeTask(context, task);
        forceCloseChildWorkItems(context, task, now, user);
    }

    /**
     * Completes the primary item of a count-sign and moves the workflow on without waiting for the
     * children. Validation runs first; then each open child has its own children closed, after
     * which forceCloseChildWorkItems closes the children themselves, since that method reaches
     * only one level down. The primary is saved and moved to the done set, cancel-on-end items
     * close, TaskEnd and the notification go out, and execution continues unless IsNotExecute is
     * 1.
     */
    private void completeCountSignPrimaryTask(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        Date now = GeneralUtil.Now();
        //校验业务
        context.getEngine().executeService().validateBusinessProcess(context, task, user);
        // The completion is recorded with the CountSignPrimaryWorkItem type before any child is
        // touched.
        task.completeWorkItem(user, now, TaskInnerType.CountSignPrimaryWorkItem);
        List<TaskInfo> childWorkItems = CollectionUtil.select(context.getInstance().getToDoTaskInfos(), t -> t.getParentTaskId().equals(task.getTaskId()), t -> t);
        for (TaskInfo childWorkItem : childWorkItems) {
            if (!childWorkItem.canProcess()) { continue; }
            // 主办会签任务完成时，强制关闭子会签任务
            forceCloseChildWorkItems(context, childWorkItem, now, user);
        }
        // Closes the direct children after their own children were handled in the loop above.
        forceCloseChildWorkItems(context, task, now, user);
        task.getInstance().saveToInstanceState(task.getActivityInstance());
        completeTask(context, task);
        closeWorkItemWhenTaskEnd(task, context, task.getInstanceId(), context.getCurrentActivity().IsEnableCancelTask, context.getCurrentActivity().CancelActivityIds, user, now);

        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeTaskEvent(context, task, EventType.TaskEnd);

        getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskSubmit);
        //继续执行
        if (task.getIsNotExecute() != 1) {
            context.getEngine().executeService().continueExecuteWorkflow(context, task.getActivityId());
        }
    }

    /**
     * Validates the task and user, then takes ownership where needed: a New item is accepted; a
     * Processing item held by a different user (ids compared ignoring case) is taken over by this
     * user; an item this user already holds, or one in any other status, is left as it is.
     */
    @Override
    public void checkExistAndAcceptIt(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        checkExist(task, user);
        if (task.getTaskInnerStatus() == TaskInnerStatus.New) {
            //接受工作项
            acceptWorkItem(context, task, user);
        }
        else if (task.getTaskInnerStatus() == TaskInnerStatus.Processing) {
            // Equal ids, ignoring case, mean the item already belongs to this user and needs
            // nothing.
            if (!StringUtils.equalsIgnoreCase(task.getUserId(), user.getUserId())) {
                acceptWorkItem(context, task, user);
            }
        }
    }

    private void checkExist(TaskInfo task, UserInfo user) throws WorkflowException {
        if (task == null) {
            throw new WorkflowException("任务不存在");
        }
        checkUser(user);
    }

    private void checkUser(UserInfo user) throws WorkflowException {
        if (user == null) {
            throw new WorkflowException("用户不存在");
        }
        // Only an IsActive that Convert.equals finds equal to false rejects the user.
        if (Convert.equals(user.getIsActive(), false)) {
            throw new WorkflowException("用户被禁用");
        }
    }

    private void acceptWorkItem(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        acceptWorkItem(context, task, user, null);
    }

    /**
     * Makes user the only assignee and marks the item accepted. A user not allowed by
     * userCanProcessWorkItem is still accepted and the id kept in SrcUserId. The old assignee list
     * is copied and the task's list cleared, a row for the acting user queued as an insert and
     * added to the task, the task accepted with the optional representUser, names and the task row
     * updated, and finally each old assignee detached and its row queued for deletion.
     */
    private void acceptWorkItem(WorkflowContext context, TaskInfo task, UserInfo user, UserInfo representUser) throws Exception {
        //如果用户已经接收过
        if (task.getTaskInnerStatus() == TaskInnerStatus.Processing &&
            StringUtils.equalsIgnoreCase(task.getUserId(), user.getUserId())) {
            // The holder accepting again would otherwise delete and reinsert the same assignee.
            return;
        }

        String userId = user.getUserId();
        if (!task.userCanProcessWorkItem(user)) {
            this.setSrcUserId(userId);
        }

        //策略：删除当前接收人（如果有的话），重新添加当前操作人到可接受任务人之中，更新当前操作人
        List<TaskUserInfo> tuis = new ArrayList<>(task.getTaskUsers());
        //保存撤销需要的任务用户
        task.clearTaskUser();
        TaskUserInfo userItem = new TaskUserInfo();
        userItem.setTask(task);
        userItem.setUser(user);
        userItem.set_TableName(context.getProcessInfo().getTaskUserTable());
        // The new assignee row goes to the process's task-user table and is queued before the old
        // rows are queued for removal.
        context.getUpdateList().insert(userItem);
        task.addTaskUsers(context, CollectionUtil.list(userItem));

        //设置Task的接收状态以及接收人
        Date now = new Date();
        task.acceptWorkItem(user, representUser, now);

        updateWorkItemUserNames(task);
        updateWorkItem(context, task, false);
        // Old assignees are removed only after the insert and the task update are queued, using
        // the copy taken before the list was cleared.
        for (TaskUserInfo tui : tuis) {
            task.removeTaskUsers(tui);
            tui.set_TableName(context.getProcessInfo().getTaskUserTable());
            context.getUpdateList().remove(tui);
        }
    }

    /**
     * Queues an update of the task row in the process task table. With updateFormId, a context is
     * built as the task's creator and ActInsId recomputed from the activity's FormId. When both
     * CreatedOn and FinishOn are set, TaskLast is refreshed from the calendar service's duration
     * between them, converted to Integer.
     */
    private void updateWorkItem(WorkflowContext context, TaskInfo task, boolean updateFormId) throws Exception {
        if (updateFormId) {
            InstanceInfo instance = task.getInstance();
            WorkflowContext ctx = getEngine().executeService().buildWorkflowContext(null, instance, task.getCreatedBy());
            Activity currentActivity = ctx.getDefinition().getActivity(task.getActivityId());
            String formSql = currentActivity.FormId;
            //设置FormId
            task.setActInsId(getEngine().instanceService().getWorkItemFormId(ctx, instance, formSql));
        }
        if (task.getCreatedOn() != null && task.getFinishOn() != null) {
            ICalendarService calendar = getEngine().calendarService();
            task.setTaskLast(Convert.toInteger(calendar.calculateDuration(task.getCreatedOn(), task.getFinishOn())));
        }
        task.set_TableName(context.getProcessInfo().getTaskTable());
        context.getUpdateList().update(task);
    }

    private void updateWorkItemUserNames(TaskInfo task) {
        task.updateUserNames();
    }

    /**
     * Refreshes the instance's code and name through the instance service; doSubmitTask runs it
     * right after locking, so the sync inside completeTask later copies the new values onto the
     * task records.
     */
    private void updateInstanceCode(WorkflowContext context, TaskInfo task) throws Exception {
        getEngine().instanceService().updateInstanceCodeAndName(context, task.getInstance(), task.getInstance().getProcessInfo());
    }

    /**
     * Reads from the to-do set only; a done task makes getWorkItemWithTaskAndTrace throw.
     */
    private TaskInfo getTask(String workItemId, String processId) throws Exception {
        return getWorkItemWithTaskAndTrace(workItemId, processId);
    }

    /**
     * Completes a normal item, splitting it first when the activity's end-split condition holds.
     * On a split, user permission and business validation are checked before anything changes, the
     * original is cancelled and replaced by new items, and the first new item is completed through
     * the normal path while the second stays to do.
     */
    @Override
    public void completeNormalWorkItemAndSplitTask(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        boolean isNeedSplitTask = checkNeedSplitTaskWhenTaskEnd(task, context, user);
        if (isNeedSplitTask) {
            checkCanSplitTaskWhenTaskEnd(task, context, user);
            TaskInfo needSubmitTask = splitTaskWhenTaskComplete(context, context.getCurrentActivity(), task, user);
            //如果创建了一个新的临时生成的任务，那么需要进行完成处理
            if (needSubmitTask != null) {
                // The split item is applied to the context before it is completed in place of the
                // original.
                context.applyTask(needSubmitTask);
                completeNormalWorkItem(context, needSubmitTask, user);
            }
        }
        else {
            completeNormalWorkItem(context, task, user);
        }
    }

    /**
     * Completes a normal item and decides whether its activity is finished. After acceptance and
     * validation the item is moved to the done set; its children, the open copy-to and cooperate
     * items of its activity instance and, for a dynamic group, the user's other group items are
     * closed. A count-sign node compares the open share with AidSignRate; any other node needs no
     * open item and no pending return in the activity instance. TaskEnd fires in both cases;
     * trace, cancel-on-end, notification and continuation happen only when the activity is
     * complete, and continuation also needs IsNotExecute to be false.
     */
    private void completeNormalWorkItem(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        // Acceptance may already have happened inside splitTask; for the same user it changes
        // nothing.
        checkExistAndAcceptIt(context, task, user);
        //校验
        getEngine().executeService().validateBusinessProcess(context, task, user);

        boolean executeWorkflow = false;
        Date now = GeneralUtil.Now();
        task.completeNormalWorkItem(user, now);
        completeTask(context, task);

        forceCloseChildWorkItems(context, task, now, user);
        closeCopyWorkItem(context, task, user);
        closeCooperateWorkItem(context, task, user);
        //如果有动态任务组，那么迁移时完成同一活动的所有动态任务
        if (!StringUtils.isEmpty(task.getDynamicGroup())) {
            // Only the current activity instance's open group items that this user may process are
            // completed.
            closeSameActivityDynamicGroupTask(context, user, now);
        }

        //判断当前活动实例是否完成，如果完成则执行后续流程
        Activity activity = context.getCurrentActivity();
        boolean countSign = activity.getActivityNodeType() == ActivityNodeType.CountSignNode;
        // AidSignRate is the share of items that must be done. Example with rate 0.6 and 5 items:
        // 2 open gives 0.4, not above 0.4, so the node is complete; 3 open gives 0.6, so not yet.
        // A null rate becomes 0, and with 0 the first submission completes the node.
        boolean activityComplete = countSign ? checkCountSignActivityComplete(context, context.getCurrentActivityInstance().getActivityInstanceId(), activity.getAidSignRate() != null ? activity.getAidSignRate() : 0) : checkActivityComplete(context, context.getCurrentActivityInstance().getActivityInstanceId());
        if (activityComplete) {
            task.getActivityInstance().finishTrace(now, user.getUserId());
            task.getInstance().saveToInstanceState(task.getActivityInstance());
            executeWorkflow = true;

            // Once the count-sign threshold is met, the items still open in the activity instance
            // are cancelled.
            if (countSign) {
                closeCountSignActivityTask(context, user, now);
            }
        }

        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeTaskEvent(context, task, EventType.TaskEnd);
        if (executeWorkflow) {
            closeWorkItemWhenTaskEnd(task, context, task.getInstanceId(), context.getCurrentActivity().IsEnableCancelTask, context.getCurrentActivity().CancelActivityIds, user, now);

            getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskSubmit);
            if (!Convert.toBoolean(task.getIsNotExecute())) {
                getEngine().executeService().continueExecuteWorkflow(context, task.getActivityId());
            }
        }
    }

    /**
     * Cancels the open copy-to items of the same activity instance when a non-copy item completes;
     * a copy-to item completing closes nothing. Each is force-closed by the user, marked Cancel,
     * moved to the done set and announced with TaskCancel.
     */
    private void closeCopyWorkItem(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        if (task.getTaskType() == TaskBusiType.CopyToWorkItem.getValue()) { return; }
        List<TaskInfo> allTodo = context.getInstance().getToDoTaskInfos();
        List<TaskInfo> copyTasks = CollectionUtil.select(allTodo, t -> t.canProcess() && t.getTaskType() == TaskBusiType.CopyToWorkItem.getValue() && StringUtils.equals(t.getActivityInstanceId(), task.getActivityInstanceId()), t -> t);
        if (copyTasks != null) {
            Date closeTime = GeneralUtil.Now();
            for (TaskInfo copyWorkItem : copyTasks) {
                copyWorkItem.forceClose(closeTime, user.getUserId()); //关闭任务
                copyWorkItem.setBusiStatus(TaskBusiStatus.Cancel);
                completeTask(context, copyWorkItem);

                IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
                eventDealerService.executeTaskEvent(context, copyWorkItem, EventType.TaskCancel);
            }
        }
    }

    /**
     * Same as closeCopyWorkItem for cooperate items: completing a non-cooperate item cancels the
     * open cooperate items that share its activity instance.
     */
    private void closeCooperateWorkItem(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        if (task.getTaskType() == TaskBusiType.CooperateWorkItem.getValue()) { return; }
        List<TaskInfo> allTodo = context.getInstance().getToDoTaskInfos();
        List<TaskInfo> copyTasks = CollectionUtil.select(allTodo, t -> t.canProcess() && t.getTaskType() == TaskBusiType.CooperateWorkItem.getValue() && StringUtils.equals(t.getActivityInstanceId(), task.getActivityInstanceId()), t -> t);
        if (copyTasks != null) {
            Date closeTime = GeneralUtil.Now();
            for (TaskInfo copyWorkItem : copyTasks) {
                copyWorkItem.forceClose(closeTime, user.getUserId()); //关闭任务
                copyWorkItem.setBusiStatus(TaskBusiStatus.Cancel);
                completeTask(context, copyWorkItem);

                IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
                eventDealerService.executeTaskEvent(context, copyWorkItem, EventType.TaskCancel);
            }
        }
    }

    /**
     * Closes items in other activities when this task ends, as configured on the current activity.
     * Nothing happens unless cancelling is enabled, CancelActivityIds is non-empty and
     * CancelActivityCondition evaluates true for the task. The ids form a comma list, and only
     * to-do items of those activities in the same instance execution as the task are closed: each
     * is cancelled, saved, moved to the done set and announced with TaskCancel.
     */
    private void closeWorkItemWhenTaskEnd(TaskInfo task, WorkflowContext context, String instanceId, Boolean enableCancelTask, String closeTaskActivityIds, UserInfo user, Date now) throws Exception {
        if (!enableCancelTask) { return; }
        if (!StringUtils.isEmpty(closeTaskActivityIds)) {
            boolean isCancelTask = getEngine().executeService().evaluateCondition(context, context.getCurrentActivity().CancelActivityCondition, null, task);
            if (!isCancelTask) { return; }
            // Example: B,C becomes the list B and C.
            List<String> activityIds = StringUtils.stringToList(closeTaskActivityIds, ',');
            // Items of the listed activities in another instance execution are left open.
            List<TaskInfo> needCloseTaskList = CollectionUtil.select(context.getInstance().getToDoTaskInfos(), t -> activityIds.contains(t.getActivityId()) && StringUtils.equals(t.getInstanceExecutionId(), task.getInstanceExecutionId()), t -> t);
            for (TaskInfo needCloseTask : needCloseTaskList) {
                needCloseTask.cancelWorkItemWhenTaskEnd(user, now); //关闭任务
                needCloseTask.getInstance().saveToInstanceState(needCloseTask.getActivityInstance());

                completeTask(context, needCloseTask);
                IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
                eventDealerService.executeTaskEvent(context, needCloseTask, EventType.TaskCancel);
            }
        }
    }

    /**
     * Counts done and to-do items of the activity instance and reports complete when the open
     * share is at most 1 minus signRate. With 3 done and 1 open the total is 4 and the share 0.25;
     * a rate of 0.7 allows 0.3, so the result is true. With no items at all, 0 divided by 0 is
     * NaN, the comparison is false and the result is true.
     */
    private boolean checkCountSignActivityComplete(WorkflowContext context, String activityInstanceId, double signRate) {
        double total = context.getInstance().getTaskDoneInfos().stream().filter(t -> StringUtils.equals(t.getActivityInstanceId(), activityInstanceId)).count();
        double todo = context.getInstance().getToDoTaskInfos().stream().filter(t -> StringUtils.equals(t.getActivityInstanceId(), activityInstanceId)).count();
        total += todo;
        if (todo / total > 1 - signRate) { return false; }
        return true;
    }

    /**
     * Complete means no to-do item sits in the activity instance and no to-do item names it as
     * return origin, so a return sent from here that has not come back keeps the activity open.
     */
    private boolean checkActivityComplete(WorkflowContext context, String activityInstanceId) {

        //如果该活动实例仍旧有任务
        if (CollectionUtil.any(context.getInstance().getToDoTaskInfos(), t -> StringUtils.equals(t.getActivityInstanceId(), activityInstanceId))) {
            return false;
        }

        //如果仍旧有回退到该活动的待办，则不算活动完成
        if (CollectionUtil.any(context.getInstance().getToDoTaskInfos(), t -> StringUtils.equals(t.getReturnOriginActInsId(), activityInstanceId))) {
            return false;
        }

        return true;
    }

    /**
     * Completes, as this user, every open dynamic-group item of the current activity instance that
     * the user may process: each is accepted, completed, moved to the done set and stripped of
     * open children. Items the user may not process stay open, and no events are fired for these
     * items.
     */
    private void closeSameActivityDynamicGroupTask(WorkflowContext context, UserInfo user, Date now)throws Exception {
        List<TaskInfo> activityWorkItems= CollectionUtil.select(context.getInstance().getToDoTaskInfos(), t->
                StringUtils.equals(t.getActivityInstanceId(), context.getCurrentActivityInstance().getActivityInstanceId())
                && t.canProcess()&&!StringUtils.isEmpty(t.getDynamicGroup()), t->t);
        for (TaskInfo item : activityWorkItems)
        {
            boolean canProcessWorkItem =item.userCanProcessWorkItem(user);
            if(!canProcessWorkItem)
                continue;
            acceptWorkItem(context,item,  user);
            TaskInfo task= item;
            task.completeNormalWorkItem(user,now);
            completeTask(context,task);
            forceCloseChildWorkItems(context,task,now,user);
        }
    }

    /**
     * Cancels every still-processable to-do item of the current activity instance once a
     * count-sign threshold is met, moving each to the done set and firing TaskCancel.
     */
    private void closeCountSignActivityTask(WorkflowContext context, UserInfo user, Date now)throws Exception {
        String activityInstanceId = context.getCurrentActivityInstance().getActivityInstanceId();
        List<TaskInfo> activityWorkItems = context.getInstance().getToDoTaskInfos().stream()
                .filter(t -> StringUtils.equals(t.getActivityInstanceId(), activityInstanceId)).collect(Collectors.toList());
        for (TaskInfo task : activityWorkItems)
        {
            // Items no longer processable are skipped, so an item already closed is not closed
            // again.
            if(task.canProcess())
            {
                task.forceClose(now,user.getUserId());
                task.setBusiStatus(TaskBusiStatus.Cancel);
                completeTask(context,task);
                IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
                eventDealerService.executeTaskEvent(context, task, EventType.TaskCancel);
            }
        }
    }

    /**
     * Cancels the open direct children of task, the items whose ParentTaskId is its id;
     * grandchildren are not reached, which is why completeCountSignPrimaryTask calls it for each
     * child first. Each child is closed by the user, marked Cancel, moved to the done set, its
     * trace finished and saved with the same close time, and TaskCancel fired.
     */
    private void forceCloseChildWorkItems(WorkflowContext context, TaskInfo task, Date closeTime, UserInfo user) throws Exception {
        List<TaskInfo> childWorkItems = CollectionUtil.select(context.getInstance().getToDoTaskInfos(), t ->
                StringUtils.equals(t.getParentTaskId(), task.getTaskId()),t->t);
        for (TaskInfo childWorkItem : childWorkItems)
        {
            if(!childWorkItem.canProcess())
                continue;
            childWorkItem.forceClose(closeTime,user.getUserId());
            childWorkItem.setBusiStatus(TaskBusiStatus.Cancel);
            completeTask(context,childWorkItem);
            childWorkItem.getActivityInstance().finishTrace(closeTime, user.getUserId());
            context.getInstance().saveToInstanceState(childWorkItem.getActivityInstance());
            IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
            eventDealerService.executeTaskEvent(context, childWorkItem, EventType.TaskCancel);
        }
    }

    /**
     * 实例编号或名称变化时，同步更新已产生的待办和已办工单
     */
    private void updateInstanceCodeAndName(WorkflowContext context)throws Exception {
        // Copies the instance's code and name onto its to-do and done records. Only records whose
        // code or name differs are saved to the instance state and queued for update in the
        // process's to-do or done table; completeTask runs this on every completion, so records
        // made before a code or name change catch up then.
        InstanceInfo instance = context.getInstance();
        String instanceCode =instance.getInstanceCode();
        String instanceName = instance.getInstanceName();
        instance.setInstanceCode(instanceCode);
        List<TaskInfo> todoTasks =  instance.getToDoTaskInfos();
        if(todoTasks!=null&&todoTasks.size()>0)
        {
            for (TaskInfo taskInfo : todoTasks)
            {
                // Records already matching both code and name are left off the update list.
                if(StringUtils.equals(taskInfo.getInstanceCode(),instanceCode)&&StringUtils.equals(taskInfo.getInstanceName(),instanceName))
                    continue;
                taskInfo.setInstanceCode(instanceCode);
                taskInfo.setInstanceName(instanceName);
                instance.saveToInstanceState(taskInfo);
                taskInfo.set_TableName(getTodoTaskTableName(instance.getProcessId()));
                context.getUpdateList().update(taskInfo);
            }
        }
        List<TaskDoneInfo> taskDoneInfos = instance.getTaskDoneInfos();
        if(taskDoneInfos!=null&&taskDoneInfos.size()>0)
        {
            for (TaskDoneInfo taskDoneInfo : taskDoneInfos)
            {
                if(StringUtils.equals(taskDoneInfo.getInstanceCode(),instanceCode)&&StringUtils.equals(taskDoneInfo.getInstanceName(),instanceName))
                    continue;
                taskDoneInfo.setInstanceCode(instanceCode);
                taskDoneInfo.setInstanceName(instanceName);
                instance.saveToInstanceState(taskDoneInfo);
                taskDoneInfo.set_TableName(getTaskDoneTableName(instance.getProcessId()));
                context.getUpdateList().update(taskDoneInfo);
            }
        }
    }

    /**
     * Moves a task to the done set after stamping its completion data: ActInsId from the
     * activity's FormId through the instance service, TaskLast from the calendar duration when
     * CreatedOn and FinishOn are both set, and the code and name sync. The move itself is
     * completeTaskToDb.
     */
    private void completeTask(WorkflowContext context, TaskInfo task) throws Exception {
        Activity currentActivity = context.getDefinition().getActivity(task.getActivityId());
        String formSql = currentActivity.FormId;
        // The form SQL comes from the task's own activity, which need not be the context's current
        // activity.
        task.setActInsId(getEngine().instanceService().getWorkItemFormId(context, context.getInstance(), formSql));
        if(task.getCreatedOn()!=null&&task.getFinishOn()!=null)
        {
            ICalendarService calendar = getEngine().calendarService();
            task.setTaskLast(Convert.toInteger(calendar.calculateDuration(task.getCreatedOn(),task.getFinishOn())));
        }
        // Runs before the move, while the task is still in the to-do set, so the done record is
        // made with the current code and name.
        updateInstanceCodeAndName(context);
        completeTaskToDb(context, task);
    }

    /**
     * Moves a task from the to-do set to the done set and queues the row writes. The task must be
     * in the instance's task list or the call throws; from then on the instance's own object is
     * used. Owner ids and names come from the accepted user, or empty strings when there is none.
     * With split tables a done row is inserted into the done table and the to-do row deleted;
     * without them the same row is updated in place. The activity instance then takes the task's
     * status and type as strings.
     */
    private void completeTaskToDb(WorkflowContext context, TaskInfo task) throws Exception {
        String taskId = task.getTaskId();
        TaskInfo findTask = CollectionUtil.findOne(context.getInstance().getTaskInfos(), t->t.getTaskId().equals(taskId));
        if(findTask==null)
            throw new WorkflowException("实例完成的任务不在实例待办列表中");
        task = findTask;
        task.setOwnerIds(findTask.getUserId() == null ? "" : findTask.getUserId());
        task.setOwnerNames(findTask.getUser() == null ? "" : findTask.getUser().getUserName());
        // The instance state loses the to-do entry and gains a done entry made from the same task.
        context.getInstance().removeFromInstanceState(task);
        TaskDoneInfo dtask= TaskDoneInfo.createFrom(task);
        context.getInstance().saveToInstanceState(dtask);
        boolean isSplitTaskTable = isSplitTaskTable();
        if (isSplitTaskTable)
        {
            dtask.set_TableName(getTaskDoneTableName(task.getProcessId()));
            context.getUpdateList().insert(dtask);
        }
        task.set_TableName(getTodoTaskTableName(task.getProcessId()));
        if(isSplitTaskTable)
           context.getUpdateList().remove(task);
        else
           context.getUpdateList().update(task);
        ActivityInstanceInfo activityInstance =task.getActivityInstance();
        activityInstance.setTaskStatus(Convert.toString( task.getTaskStatus()));
        activityInstance.setTaskType(Convert.toString( task.getTaskType()));
        context.getUpdateList().update(activityInstance);
    }

    /**
     * Builds the two split descriptors for an end-of-task split: the first has a new UUID and no
     * name, the second carries the task's EndSplitTaskId and EndSplitTaskName. splitTask makes one
     * item per descriptor and the first is returned for immediate completion, so the item left to
     * do is the second, whose execution holds the end-split data. Each descriptor is an anonymous
     * subclass whose initializer block sets the public fields.
     */
    private TaskInfo splitTaskWhenTaskComplete(WorkflowContext context, Activity currentActivity, TaskInfo task, UserInfo user)throws Exception {
        List<SplitTaskData> splitTaskDatas=new ArrayList<>();
        splitTaskDatas.add(new SplitTaskData()
        {
            {
                SplitTaskId = GeneralUtil.UUID();
            }
        });
        splitTaskDatas.add(new SplitTaskData()
        {
            {
                SplitTaskId=task.getEndSplitTaskId();
                SplitTaskName=task.getEndSplitTaskName();
            }
        });
        List<TaskInfo> lstReturnWorkItems=new ArrayList<TaskInfo>();
        splitTask(context,task,splitTaskDatas,user,lstReturnWorkItems);
        // The first split item is the one the caller completes.
        TaskInfo needCompleteTask= lstReturnWorkItems.get(0);
        return needCompleteTask;
    }

    /**
     * Replaces task with one new item per entry in splitInfos. The original is checked, accepted,
     * cancelled as split, saved and moved to the done set, and its state set to ForceClose. Each
     * new item copies the original's assignees with fresh ids, keeps the original's split ids and
     * name, gets a new execution carrying its split data, and joins the to-do set with its own
     * state and a transition from the closed state. The new items are appended to
     * lstReturnWorkItems in creation order.
     */
    private void splitTask(WorkflowContext context, TaskInfo task, List<SplitTaskData> splitInfos, UserInfo user, List<TaskInfo> lstReturnWorkItems)throws Exception {
        checkCanSplit(task);
        checkExistAndAcceptIt(context, task, user);
        context.applyTask(task);
        Date now = GeneralUtil.Now();
        // The original is cancelled as split, not completed, before it leaves the to-do set.
        task.cancelWorkItemWhenSplit(user, now);
        task.getInstance().saveToInstanceState(task.getActivityInstance());
        completeTask(context, task);
        StateInfo fromState = context.getCurrentState();
        // A ForceClose state is not Complete, so the backward walks for returns skip the original.
        fromState.setActivityStatus(ActivityInstanceStatus.ForceClose);
        task.getInstance().saveToInstanceState(fromState);
        // The original execution is read before the loop, because the loop switches the context's
        // current execution.
        ExecutionInfo originExecution = context.getCurrentExecution();
        // createSplitWorkItems makes as many items as there are descriptors.
        List<TaskInfo> newWorkItems =task.createSplitWorkItems(context,splitInfos.size(),user,now);
        for (int i=0;i<newWorkItems.size();i++)
        {
            TaskInfo newTask=newWorkItems.get(i);
            // Empties the assignees createSplitWorkItems gave the new item before the original's
            // are copied.
            newTask.getTaskUsers().clear();
            List<TaskUserInfo> us =new ArrayList<TaskUserInfo>();
            // When checkExistAndAcceptIt accepted the item above, this list holds only the
            // accepting user's entry, so that user becomes the assignee of each new item; grantor
            // fields are carried over.
            for(TaskUserInfo itemUser:task.getTaskUsers())
            {
                TaskUserInfo tui=new TaskUserInfo();
                tui.setTaskUserId(GeneralUtil.UUID());
                tui.setInstanceId(newTask.getInstanceId());
                tui.setTaskId(newTask.getTaskId());
                tui.setUserId(itemUser.getUserId());
                tui.setUserName(itemUser.getUserName());
                tui.setGrantorId(itemUser.getGrantorId());
                tui.setGrantorName(itemUser.getGrantorName());
                tui.setCreatedOn(now);
                us.add(tui);
            }
            newTask.addTaskUsers(context,us);
            // Marks grantor substitution as done, so prepareWorkItemUserWithUserGrantor returns at
            // once for this item.
            newTask.setIsGrantorCalculated(true);
            SplitTaskData splitData= splitInfos.get(i);
            // Split ids and name come from the original; the descriptor's data goes to the
            // execution instead.
            newTask.setSplitTaskId(task.getSplitTaskId());
            newTask.setParentSplitTaskId(task.getParentSplitTaskId());
            newTask.setSplitTaskName(task.getSplitTaskName());
            ExecutionInfo execution;
            // An instance-level execution gets a new instance execution derived from it; otherwise
            // a fork execution is created under the original's parent execution.
            if(originExecution.getExecutionType()== ExecutionType.InstanceExecution)
            {
                execution=context.createExecution(originExecution,ExecutionType.InstanceExecution);
                execution.setInstanceTaskSplitData(originExecution,splitData);
            }
            else
            {
                ExecutionInfo parentExecution= CollectionUtil.findOne(context.getInstance().getExecutionInfos(),t-> t.getExecutionId().equals( originExecution.getParentExecutionId()));
                execution=context.createExecution(parentExecution,ExecutionType.ForkExecution);
                execution.setForkSubTaskSplitData(originExecution,splitData);
            }
            context.getInstance().saveToInstanceState(execution);
            context.setCurrentExecution(execution);
            newTask.getActivityInstance().setExecution(execution);
            context.getInstance().saveToInstanceState(newTask.getActivityInstance());
            context.getInstance().addToDoTask(context,newTask);
            StateInfo newState =createActivityInstance(task.getInstance(), newTask);
            context.getInstance().saveToInstanceState(newState);
            // Links the force-closed original state to each new state, so backward walks from a
            // new item pass through the original.
            StateTransitionInfo transIns =createTransitionInstance(task.getInstance(),fromState,newState);
            context.getInstance().saveToInstanceState(transIns);
        }
        lstReturnWorkItems.addAll(newWorkItems);
    }

    /**
     * Rejects compensate, dispatch, cooperate and return items and any item with a dynamic group;
     * other inner types may be split.
     */
    @Override
    public void checkCanSplit(TaskInfo task) {
        if(task.getTaskInnerType() == TaskInnerType.CompensateWorkItem)
            throw new WorkflowException("补偿任务不能拆分.");
        if(task.getTaskInnerType() == TaskInnerType.DispatchWorkItem)
            throw new WorkflowException("分派的任务不能拆分");
        if(task.getTaskInnerType() == TaskInnerType.CooperateWorkItem)
            throw new WorkflowException("协作任务不能拆分");
        if(task.getTaskInnerType() == TaskInnerType.ReturnWorkItem)
            throw new WorkflowException("回退任务不能拆分");
        if(!StringUtils.isEmpty(task.getDynamicGroup()))
            throw new WorkflowException("动态分组的工单不能拆分");
    }

    /**
     * SeqNumber comes from instance.nextId(), so sorting by SeqNumber in the graph walks follows
     * creation order.
     */
    private StateTransitionInfo createTransitionInstance(InstanceInfo instance, StateInfo fromState, StateInfo toState) {
        StateTransitionInfo transIns=new StateTransitionInfo();
        transIns.setInstanceId(instance.getInstanceId());
        transIns.setExecutionId(toState.getExecutionId());
        transIns.setFromState(fromState);
        transIns.setToState(toState);
        transIns.setSeqNumber(instance.nextId());
        return transIns;
    }

    private StateInfo createActivityInstance(InstanceInfo instance, TaskInfo newTask) {
        ActivityInstanceInfo activityInstance =newTask.getActivityInstance();
        StateInfo actIns=new StateInfo();
        actIns.setInstanceId(instance.getInstanceId());
        actIns.setActivityInstanceId(activityInstance.getActivityInstanceId());
        actIns.setActivityGuid(activityInstance.getActivityGuid());
        actIns.setActivity(newTask);
        actIns.setExecutionId(newTask.getExecutionId());
        // Uses the same instance.nextId() counter as transitions.
        actIns.setSeqNumber(instance.nextId());
        return actIns;
    }

    private void checkCanSplitTaskWhenTaskEnd(TaskInfo task, WorkflowContext context, UserInfo user) throws Exception {
        task.checkUserCanCompleteWorkItem(user);
        getEngine().executeService().validateBusinessProcess(context, task, user);

    }

    /**
     * An item is split on completion only when it has no dynamic group, IsNotExecute is false, the
     * current activity is manual, and its TaskEndSplitSetting is enabled with a non-empty
     * condition that evaluates true for the task.
     */
    private boolean checkNeedSplitTaskWhenTaskEnd(TaskInfo task, WorkflowContext context, UserInfo user)throws Exception {
        if(task.isDynamicGroup())
            return  false;
        if(Convert.toBoolean(task.getIsNotExecute()))
            return false;
        Activity definitionActivity= context.getCurrentActivity();
        if(definitionActivity.ActivityType!= ActivityType.ManualActivity)
            return false;
        TaskSplitSetting splitSetting= definitionActivity.TaskEndSplitSetting;
        if(splitSetting!=null&&splitSetting.isEnableSplit()&&!StringUtils.isEmpty(splitSetting.getSplitCondition()))
        {
            boolean isAutoSplitTask = getEngine().executeService().evaluateCondition(context, splitSetting.getSplitCondition(), null,task);
            if (isAutoSplitTask)
                return true;
        }
        return false;
    }

    /**
     * Prepares a new to-do item and queues its inserts. From-task and from-user come from the
     * context, the execution is the context's current one, ActInsId comes from the activity's
     * FormId and, unless a title was set, the title comes from WorkItemTitleSql after work-item
     * parameters are filled in with SQL encoding. CreatedOn, due-day status and grantor
     * substitution follow; the task row and one row per assignee are then inserted and the current
     * activity instance's task status and type updated.
     */
    @Override
    public void insertTaskWithUser(WorkflowContext context, TaskInfo task)throws Exception {
        task.setFromTaskId(context.getCurrentFromTaskId());
        task.setFromUserId(context.getCurrentUserId());
        Activity activity = context.getDefinition().getActivity(task.getActivityId());
        // Falls back to the context's instance when the task has none yet.
        InstanceInfo instance = task.getInstance() == null ? context.getInstance() : task.getInstance();
        task.setExecution(context.getCurrentExecution());
        String formSql = activity.FormId;
        task.setActInsId(getEngine().instanceService().getWorkItemFormId(context, instance, formSql));
        // A null or false IsWorkItemTitleSet means the title is generated here.
        if (task.getIsWorkItemTitleSet()==null||!task.getIsWorkItemTitleSet())
        {
            ISqlParamService sqlParamService = ServiceContext.findService(ISqlParamService.class);
            IEncoder sqlEncoder = new Encoder.SqlEncoder();
            task.setTitle(getEngine().instanceService().getWorkItemTitle(context, instance, sqlParamService.replaceWorkflowWorkItemParam(context, task, activity.WorkItemTitleSql, sqlEncoder)));
        }
        Date now =GeneralUtil.Now();
        task.setCreatedOn(now);
        handleTaskDueDayStatus(context, task, activity);
        handleRemindDate(task, activity);
        // Grantor substitution runs before the inserts below, so the assignee rows written are the
        // substituted ones.
        prepareWorkItemUserWithUserGrantor(context, instance, task, activity, now);

        task.set_TableName(getTodoTaskTableName(task.getProcessId()));
        context.getUpdateList().insert(task);
        for (TaskUserInfo itemUser : task.getTaskUsers())
        {
            itemUser.set_TableName(context.getProcessInfo().getTaskUserTable());
            context.getUpdateList().insert(itemUser);
        }
        ActivityInstanceInfo activityInstance =context.getCurrentActivityInstance();
        activityInstance.setTaskStatus(Convert.toString( task.getTaskStatus()));
        activityInstance.setTaskType(Convert.toString( task.getTaskType()));
        context.getUpdateList().update(activityInstance);
    }

    /**
     * Only an activity with EnableExpired and a non-empty DueDaySql gets a due time: EnableExpired
     * becomes 1, the times are computed and the status starts as NotExpired. Any other activity
     * gets status None and no due time.
     */
    private void handleTaskDueDayStatus(WorkflowContext context, TaskInfo task, Activity activity)throws Exception {
        Date now = GeneralUtil.Now();
        if(activity.EnableExpired&&!StringUtils.isEmpty(activity.DueDaySql))
        {
            task.setEnableExpired(1);
            calculateDueDayAndDuration(context, task, activity, now);
            task.setTaskDueDayStatus(DueDayStatus.NotExpired);
        }
        else
        {
            task.setTaskDueDayStatus(DueDayStatus.None);
        }
    }

    /**
     * Replaces assignees who have delegated their work. For each user-type assignee, the
     * delegations valid now for this process and activity are read; each one whose filter holds
     * for the instance's record adds an assignee built from that delegation's grantor, and if at
     * least one held the original assignee is removed. Example: user U with delegations D1 (filter
     * true) and D2 (filter false) ends as one entry from D1, with U gone. Role and department
     * entries are kept as they are.
     */
    private void prepareWorkItemUserWithUserGrantor(WorkflowContext context, InstanceInfo instance, TaskInfo task, Activity activity, Date now) throws Exception {
        // Skipped once IsGrantorCalculated is true, as for split items.
        if (task.getIsGrantorCalculated()!=null&&task.getIsGrantorCalculated())
        {
            return;
        }
        List<TaskUserInfo> lstNewUser = new ArrayList<>();
        List<TaskUserInfo> lstDeleteUser = new ArrayList<>();
        if(task.getTaskUsers()!=null&&task.getTaskUsers().size()>0)
        {
            for (TaskUserInfo itemUser : task.getTaskUsers())
            {
                if(itemUser.getTaskUserType()== TaskUserType.User)
                {
                    boolean isDelegateSuccess=false;
                    List<DelegateInfo> lstDelegate = getEngine().bussDataService().managerData().queryUserGrantorUser(itemUser.getUserId(), instance.getProcessId(), activity.ActivityId, now);
                    if(lstDelegate!=null&&lstDelegate.size()>0)
                    {
                        for (DelegateInfo delegateInfo : lstDelegate)
                        {
                            // No variables are passed, so the filter is evaluated as written.
                            boolean evaluateDelegateResult = evaluateDelegateCondition(instance, delegateInfo, null);
                            if (evaluateDelegateResult)
                            {
                                isDelegateSuccess =true;
                                UserInfo grantor = getEngine().bussDataService().managerData().getUserById(delegateInfo.getGrantorId());
                                TaskUserInfo grantorUser = itemUser.grantorToUser(grantor);
                                lstNewUser.add(grantorUser);
                            }
                        }
                    }
                    if(isDelegateSuccess)
                        lstDeleteUser.add(itemUser);
                }
            }
        }
        // Additions are applied before removals.
        task.addTaskUsers(context,lstNewUser);
        task.removeTaskUsers(lstDeleteUser);
    }

    /**
     * An empty FilterSql accepts the delegation. Otherwise each vars key is replaced by its value
     * in the filter text, null values becoming empty text, and the resulting criteria are
     * evaluated against the instance's business record, found through the entity's table, primary
     * key field and the instance's record id.
     */
    private boolean evaluateDelegateCondition(InstanceInfo instance, DelegateInfo delegateInfo, Map<String, String> vars)throws Exception {
        if(StringUtils.isEmpty(delegateInfo.getFilterSql()))
            return true;
        String conditionSql = delegateInfo.getFilterSql();
        if(vars!=null)
        {
            for (Map.Entry<String, String> varItem : vars.entrySet())
            {
                String key = varItem.getKey();
                String value = varItem.getValue()==null?"":varItem.getValue();
                conditionSql = conditionSql.replace(key,value);
            }
        }
        String entityId = instance.getEntityId();
        EntityInfo entity = getEngine().bussDataService().definitionData().getEntityById(entityId);
        String tableName = entity.getDatabaseTableName();
        String pkField = entity.getTablePKField();
        String recordId = instance.getRecordId();
        String criteria = conditionSql;
        boolean result = getEngine().bussDataService().instanceData().evaluateSimpleSqlExpression(tableName, pkField, recordId, criteria);
        return result;
    }

    private void handleRemindDate(TaskInfo task, Activity activity) {
    }

    private void calculateDueDayAndDuration(WorkflowContext context, TaskInfo task, Activity activity, Date now) throws Exception {
        calculateWorkItemDueDay(context, activity, task, now);

    }

    /**
     * Sets the due time and the next calculation time. The SQL result's expire count in minutes is
     * added to now through the calendar service; without a positive count an explicit expire time
     * is used, and failing both the due time is now. A positive warn count sets the warning that
     * many minutes before the due time and moves the next calculation to it. Example: count 120
     * and warn 30 give due = now plus 120 by the calendar, warn = due minus 30, and the next
     * calculation at the warning time.
     */
    private void calculateWorkItemDueDay(WorkflowContext context, Activity activity, TaskInfo task, Date now) throws Exception {
        ICalendarService calendar = context.getEngine().calendarService();
        //通过sql计算到期时间
        DueDayResult dueDayResult = calculateDueDayBySql(context, activity, task);
        //优先使用过期分钟数，其次使用结束时间，都没有时使用当前时间
        if (Convert.toInt(dueDayResult.getExpireCount()) > 0) {
            //如果过期分钟数大于0，则使用时间间隔进行计算
            int dueDayMinutes = dueDayResult.getExpireCount();//分钟
            // The calendar service adds the minutes, starting from now.
            Date dueDayTime = calendar.addDurationToTime(now, dueDayMinutes);
            task.setDueDayTime(dueDayTime);
            task.setDueDayNextCalculateTime(dueDayTime);//下一次计算警告时间用终止时间
        } else if (dueDayResult.getExpireTime() != null) {
            //否则使用结束日期
            Date endTime = dueDayResult.getExpireTime();
            task.setDueDayTime(endTime);
            //可以计算警告时间
            task.setDueDayNextCalculateTime(endTime);
        } else {
            //设置终止时间，没有时使用当前时间
            Date dueDayTime = now;
            task.setDueDayTime(dueDayTime);
            task.setDueDayNextCalculateTime(dueDayTime);//下一次计算警告时间用终止时间
        }
        if (Convert.toInt(dueDayResult.getWarnCount()) > 0) {
            //设置警告时间,注意，警告时间不是日期，而是前置时间，比如一天警告，那么警告时间就是终止时间-1*24*60
            Date warnTime = calendar.addDurationToTime(task.getDueDayTime(), -1 * dueDayResult.getWarnCount());
            task.setDueDayWarnTime(warnTime);
            //可以计算警告时间
            task.setDueDayNextCalculateTime(warnTime);//下一次计算时间用警告时间
        }
    }

    /**
     * Evaluates DueDaySql against the instance's business record. The filled-in expression becomes
     * the select list aliased timelimit over the entity's table, filtered by primary key: for
     * expression 60, table T, key ID and record a'b the query is select 60 timelimit from T where
     * ID='a''b', with the quote doubled. The first row's TIMELIMIT becomes the expire count and
     * the activity's WhenWarning the warn count.
     */
    private DueDayResult calculateDueDayBySql(WorkflowContext context, Activity activity, TaskInfo task) throws Exception {
        DueDayResult result = new DueDayResult();
        String dueDaySql = replaceDueDaySqlParameter(activity.DueDaySql, context, activity, task);
        //构造sql
        EntityInfo entityInfo = context.getEngine().bussDataService().definitionData().getEntityById(context.getProcessInfo().getEntityId());
        String wrapSql = "select %s timelimit from %s where %s='%s'";
        String recordId = context.getInstance().getRecordId();
        //转义主键值中的单引号
        String safeRecordId = recordId == null ? null : recordId.replace("'", "''");
        wrapSql = String.format(wrapSql, dueDaySql, entityInfo.getDatabaseTableName(), entityInfo.getTablePKField(), safeRecordId);
        List<Map<String, Object>> dt = getEngine().bussDataService().instanceData().selectMap(wrapSql, null);
        // Only the first row counts; with no row neither count is set and the due time falls back
        // to now.
        if (dt != null && dt.size() > 0) {
            Map row = dt.get(0);
            Integer timeLimit = Convert.toInteger(row.get("TIMELIMIT"));
            result.setExpireCount(timeLimit);
            // WhenWarning is taken only when a row came back.
            if (activity.WhenWarning != null) {
                result.setWarnCount(activity.WhenWarning);
            }
        }
        return result;
    }

    /**
     * Fills DueDaySql placeholders in a fixed order, each with SQL encoding: split parameters,
     * instance parameters, the activity's prepared parameters, work-item parameters, then the
     * instance's record tokens. A placeholder filled by an earlier step is no longer present for
     * the later ones.
     */
    private String replaceDueDaySqlParameter(String sql, WorkflowContext context, Activity activity, TaskInfo task) throws Exception {
        IEncoder sqlEncoder = new Encoder.SqlEncoder();
        String dueDaySql = sql;
        ISqlParamService sqlParamService = ServiceContext.findService(ISqlParamService.class);
        //替换跟工作项有关的分拆参数
        dueDaySql = sqlParamService.replaceSplitParameters(context, dueDaySql, sqlEncoder);
        dueDaySql = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstance(), dueDaySql, sqlEncoder);
        dueDaySql = sqlParamService.replaceParam(dueDaySql, activity.PrepareParams(), sqlEncoder);
        dueDaySql = sqlParamService.replaceWorkflowWorkItemParam(context, task, dueDaySql, sqlEncoder);
        //运行实例参数
        Map<String, String> recordTokens = context.getInstance().getRecordTokens();
        dueDaySql = sqlParamService.replaceParam(dueDaySql, recordTokens, sqlEncoder);
        return dueDaySql;
    }

    /**
     * Filters by user, task and instance, each only when given, then keeps the first Top results,
     * or 50 when Top is null or not positive. Example: Top 0 returns at most 50.
     */
    @Override
    public List<TaskInfo> queryTask(WorkflowArg arg) {
        Map<String,Object> args = new HashMap<>();
        // The user id is passed under the FROMUSERID key.
        if(!StringUtils.isEmpty(arg.getUserId())){
            args.put("FROMUSERID",arg.getUserId());
        }
        if(!StringUtils.isEmpty(arg.getTaskId())){
            args.put("TASKID",arg.getTaskId());
        }
        if(!StringUtils.isEmpty(arg.getInstanceId())){
            args.put("INSTANCEID",arg.getInstanceId());
        }
        //查询
        List<TaskInfo> tis = getEngine().bussDataService().taskData().getTasks(args,arg.getProcessId());
        if(arg.getTop()!=null && arg.getTop()>0){
            tis = CollectionUtil.top(tis,arg.getTop());
        }else{
            tis = CollectionUtil.top(tis,50);
        }
        return tis;
    }

    /**
     * Same filters and limit as queryTask, read from the history store of the process loaded by
     * ProcessId.
     */
    @Override
    public List<HistoryTaskInfo> queryHistoryTaskInfo(WorkflowArg arg) {
        Map<String,Object> args = new HashMap<>();
        if(!StringUtils.isEmpty(arg.getUserId())){
            args.put("FROMUSERID",arg.getUserId());
        }
        if(!StringUtils.isEmpty(arg.getTaskId())){
            args.put("TASKID",arg.getTaskId());
        }
        if(!StringUtils.isEmpty(arg.getInstanceId())){
            args.put("INSTANCEID",arg.getInstanceId());
        }
        ProcessInfo processInfo = getEngine().bussDataService().definitionData().getProcessById(arg.getProcessId());
        //查询
        List<HistoryTaskInfo> tis = getEngine().bussDataService().taskData().getHistoryTaskInfos(processInfo,args);
        if(arg.getTop()!=null && arg.getTop()>0){
            tis = CollectionUtil.top(tis,arg.getTop());
        }else{
            tis = CollectionUtil.top(tis,50);
        }
        return tis;
    }

    /**
     * Submits a task automatically when the activity's AutoSubmitCondition holds. The acting user
     * is the first assignee's user, replaced by the accepted user when one is set; with assignees
     * but no resolvable first user the method returns false. Example: assignees [U1] with accepted
     * user U2 act as U2. On success the item is marked AutoSubmit, its row updated, it is
     * completed through the split-aware normal path and true is returned.
     */
    @Override
    public boolean autoSubmitWorkItem(WorkflowContext ctx, TaskInfo task) throws Exception {
        String userId = "";
        // An empty assignee list leaves the id empty unless an accepted user exists.
        if(task.getTaskUsers() != null && !task.getTaskUsers().isEmpty()){
            UserInfo user = task.getFirstUser();
            if( user == null){
                return false;
            }
            else{
                userId = user.getUserId();
            }
        }
        if( !StringUtils.isEmpty(task.getUserId())){
            userId = task.getUserId();
        }
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(ctx,task.getInstance(),userId);
        context.applyTask(task);

        //如果设置了自动提交条件，则运行自动提交条件并执行自动提交
        boolean isAutoSubmit = getEngine().executeService().evaluateCondition(context,context.getCurrentActivity().getAutoSubmitCondition(),null,task);
        //运行完条件还是需要判断的
        if(!isAutoSubmit){
            return false;
        }
        // AutoSubmit is set and the row queued before completion, so the completion sees that
        // status.
        task.setBusiStatus(TaskBusiStatus.AutoSubmit);
        //更新TaskInfo及更新Activity和Instance相关信息
        updateWorkItem(context, task, false);
        //完成该任务并为其余子任务提交变更
        completeNormalWorkItemAndSplitTask(context, task, context.getCurrentUser());
        return true;
    }

    /**
     * 获取待办任务
     */
    public TaskInfo getWorkItemWithTaskAndTrace(String workItemId,String processId) throws Exception {
        // Variant that refuses done tasks.
        return getWorkItemWithTaskAndTrace(workItemId,processId,false);
    }

    /**
     * 获取待办任务
     */
    public TaskInfo getWorkItemWithTaskAndTrace(String workItemId, String processId, boolean hasDoneTask) throws Exception {
        // Loads the task row, then returns the instance state's own copy of it. A missing row or
        // instance throws. With hasDoneTask, a task absent from the to-do set is looked up in the
        // done set and converted. When neither holds it, the cached instance state is cleared
        // before the exception, in line with the message asking for a refresh and retry. Note,
        // work content, deal result, owners, participants and assignees on the row are copied onto
        // the returned copy where they differ.
        TaskInfo task = getEngine().bussDataService().taskData().getTaskById(workItemId,processId);
        if( task  == null ) throw new WorkflowException("任务不存在，或者已经处理完成。任务id:"+workItemId);
        if( task.getInstance() == null ) throw new WorkflowException("流程实例不存在，请确认是否需要升级流程数据。任务id:"+workItemId);

        // Matched by exact task id in the instance's to-do set.
        TaskInfo exitsTask = CollectionUtil.findOne(task.getInstance().getToDoTaskInfos(),t->t.getTaskId().equals(workItemId));

        //防止历史任务数据，找不到来源工作项。存在任务已经办结，或者被收回的情况。
        if(exitsTask == null && hasDoneTask){
            //从ToDoWorkItems里面找不到，从TaskDone集合里面找
            TaskDoneInfo exitsTaskDone = CollectionUtil.findOne(task.getInstance().getTaskDoneInfos(),t->t.getTaskId().equals(workItemId));
            exitsTask = exitsTaskDone==null?null:exitsTaskDone.toTaskInfo();
        }
        //查找实例的工作项
        if( exitsTask == null){
            if( task.getInstance()!= null && task.getInstance().getInstanceState()!=null){
                this.getEngine().executeService().clearCache(String.class.getSimpleName(),
                        CollectionUtil.list(task.getInstance().getInstanceState()));
            }
            throw new WorkflowException("实例不存在任务，或者已经处理完成,请刷新再试。任务id:"+task.getInstance().getInstanceName());
        }

        // The instance copy is kept unless the stored row differs, in which case the row's note
        // and work content are taken.
        if( !StringUtils.equals(task.getNote(),exitsTask.getNote())
                || !StringUtils.equals(task.getWorkContent(),exitsTask.getWorkContent())
                ){
            exitsTask.setNote(task.getNote());
            exitsTask.setWorkContent(task.getWorkContent());
        }
        updateDealResult(task, exitsTask);
        return exitsTask;
    }

    /**
     * Copies deal result and remark from task onto exitsTask when either differs, and owner ids,
     * owner names, participants and assignees when owner ids or participants differ; a change in
     * owner names alone is not carried over.
     */
    @Override
    public void updateDealResult(TaskInfo task, TaskInfo exitsTask) {
        if( !StringUtils.equals(task.getDealResult(),exitsTask.getDealResult())
                || !StringUtils.equals(task.getDealRemark(),exitsTask.getDealRemark())
                ){
            exitsTask.setDealResult(task.getDealResult());
            exitsTask.setDealRemark(task.getDealRemark());
        }
        //所有者处理
        if( !StringUtils.equals(task.getOwnerIds(),exitsTask.getOwnerIds())
                || !StringUtils.equals(task.getParticipants(),exitsTask.getParticipants())
                ){
            exitsTask.setOwnerIds(task.getOwnerIds());
            exitsTask.setOwnerNames(task.getOwnerNames());
            exitsTask.setParticipants(task.getParticipants());
            exitsTask.setTaskUsers(task.getTaskUsers());
        }
    }

    @Override
    public NextStepUsers queryNextStepUsers(String taskId, String processId, String userId, Map<String, String> uiValues, QueryNextStepUserArg arg) throws Exception {
        //根据taskId查询
        TaskInfo task = getWorkItemWithTaskAndTrace(taskId,processId);
        //检查
        UserInfo user =getEngine().bussDataService().managerData().getUserById(userId);
        // A missing user or task is rejected before any context is built.
        checkExist(task,user);
        return queryNextStepUsers(task,user,uiValues,arg);
    }

    /**
     * Computes next-step users for the task as user, with uiValues available to conditions: the
     * next activities are found first, then their users according to the selector type, dealer
     * type and filter id in arg.
     */
    @Override
    public NextStepUsers queryNextStepUsers(TaskInfo task, UserInfo user, Map<String, String> uiValues, QueryNextStepUserArg arg) throws Exception {
        WorkflowContext context = buildQueryNextStepUsersContext(task,user,uiValues);
        context.applyTask(task);
        //构造后续节点及用户条件过滤
        NextStepUsers queryActivityResult = getEngine().executeService().queryNextStepActivities(context);
        //如果需要查询用户
        NextStepUsers queryResult = getEngine().executeService().queryNextStepUsers(context,queryActivityResult,arg.getUserSelectorType(),arg.getDealerType(),arg.getSelectorFilterId());
        return queryResult;
    }

    /**
     * Steps run in this order: load the task (done tasks allowed), check the target, lock the
     * instance, close work items, cancel timers, set the status to Running, fire TaskGoto, start the
     * target, then save and unlock. With isRemainSplitTask, only the current task's activity
     * instance is cleared. Otherwise every processable work item and every executable timer is
     * cleared.
     */
    @Override
    public void goToActivity(WorkflowArg arg,String toActivityId, boolean isRemainSplitTask) throws Exception {
        //根据taskId查询
        TaskInfo task = this.getWorkItemWithTaskAndTrace(arg.getTaskId(),arg.getProcessId(),true);
        //检查
        UserInfo user = getEngine().bussDataService().managerData().getUserById(arg.getUserId());
        // A missing or disabled user is rejected before any context or lock exists.
        checkExist(task,user);
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null,task.getInstance(),user);
        context.applyTask(task);
        context.setNote(arg.getNote());
        //查找是否存在目标活动
        if (!context.getDefinition().existActivity(toActivityId)){
            // The target is checked before locking, so an unknown id fails without taking the
            // lock.
            throw new WorkflowException(String.format("目标活动[%s]不存在",toActivityId));
        }
        //锁定实例
        getEngine().executeService().lockWorkflowInstance(context);
        //获得目标活动
        Activity toActivity = context.getDefinition().getActivity(toActivityId);
        // Null means every open item and executable timer in the instance is cleared; a list
        // limits clearing to its states.
        List<StateInfo> needClearActIns = null;
        if( isRemainSplitTask ){
            //找到当前任务对应的节点
            needClearActIns = new ArrayList<StateInfo>();
            StateInfo state = CollectionUtil.findOne(context.getInstance().getStateInfos(),t->t.getActivityInstanceId().equals(task.getActivityInstanceId()));
            if (state!=null){
                needClearActIns.add(state);
            }
        }

        //结束所有其他的工作项,保存结束信息，用于记录Trace信息
        List<ActivityInstanceInfo> fromActIns = new ArrayList<>();
        // Filled by the close step with the traces and states just closed; both are handed to the
        // target as FromTraces and FromStates.
        List<StateInfo> fromStates = new ArrayList<>();
        //结束所有正在活动的工作项及关联的工作项
        forceCloseInstanceAllWorkItem(context, TaskBusiStatus.GoToActivity, needClearActIns,
                fromActIns,fromStates);
        //需要清理定时器
        cancelActivityTimer(context, needClearActIns);
        //将实例状态还原为运行中
        context.getInstance().setInstanceStatus(InstanceStatus.Running);

        //执行任务相关的事件
        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        // TaskGoto fires for the task that drove the jump, after everything is closed and before
        // the target starts.
        eventDealerService.executeTaskEvent(context, task, EventType.TaskGoto);

        WorkflowContext.PendingActivityItem pendingActItem = new WorkflowContext.PendingActivityItem(toActivity);
        pendingActItem.FromTraces.addAll(fromActIns);
        pendingActItem.FromStates.addAll(fromStates);
        //启动目标节点的运行
        getEngine().executeService().startExecuteWorkflow(context, pendingActItem);

        //保存更新到数据库
        context.getUpdateList().update(context.getInstance());
        context.getUpdateList().update(context.getInstanceState()); //增量更新
        log.info(task.getInstance().getInstanceState().toDebugString());
        getEngine().executeService().unlockInstance(context);
    }

    /**
     * Cancels executable timers. A null list cancels every executable timer of the instance; a
     * non-null list limits it to timers whose activity instance is one of the listed states, so an
     * empty list cancels none. Each cancelled timer is marked by the current user, removed from
     * the instance state and unregistered from the scheduler; the loop walks a copy of the timer
     * list.
     */
    private void cancelActivityTimer(WorkflowContext context,
                                     List<StateInfo> needClearActivityInsList) throws Exception {
        List<TimerInfo> lstTimer = new ArrayList<>(context.getInstance().getTimerInfos());
        if (lstTimer.size() == 0){
            return;
        }
        ISchedulerService scheduler = context.getEngine().schedulerService();
        //关闭定时器
        for (TimerInfo timer:lstTimer
             ) {
            // Timers that are no longer executable are left alone.
            if (timer.getCanExecute()){
                //需要清理走向分支
                if (needClearActivityInsList != null){
                    String activityTraceId = timer.getActivityInstanceId();
                    if (!CollectionUtil.any(needClearActivityInsList,t->t.getActivityInstanceId().equals(activityTraceId))){
                        continue;
                    }
                }
                timer.CancelTimer(context.getCurrentUserId());
                context.getInstance().removeFromInstanceState(timer);
                //停止此定时器，防止走向下一步
                scheduler.unRegisterTimer(timer);
            }
        }
    }

    /**
     * Force-closes open to-do items and marks states closed. Compensate items are never included.
     * With a non-empty state list, the targets are the processable items in those activity
     * instances plus processable items whose return origin is any item there, open or not; with a
     * null or empty list every processable item is closed. Afterwards each listed state still
     * Running becomes ForceClose, is saved and, when fromStates is given, recorded there.
     */
    private void forceCloseInstanceAllWorkItem(WorkflowContext context, TaskBusiStatus taskBusiStatus,
                                               List<StateInfo> needClearActIns,List<ActivityInstanceInfo> fromTraces,List<StateInfo> fromStates) throws Exception{
        Date now = GeneralUtil.Now();
        //拷贝，因为foreach时下面会更新数据对象
        List<TaskInfo> lstWorkItem = new ArrayList<>(context.getInstance().getToDoTaskInfos());
        List<ActivityInstanceInfo> lstTrace = context.getInstance().getActivityInstanceInfos();
        //排除补偿任务
        lstWorkItem = CollectionUtil.find(lstWorkItem,t-> t.getTaskInnerType() != TaskInnerType.CompensateWorkItem);
        List<TaskInfo> needClearWorkItems = new ArrayList<>();
        if (needClearActIns != null && needClearActIns.size() > 0)
        {
            //需要清理框内所有工作项
            for (StateInfo actIns:needClearActIns)
            {
                String activityTraceId = actIns.getActivityInstanceId();
                List<TaskInfo> items = CollectionUtil.find(lstWorkItem,t->t.getActivityInstanceId().equals(activityTraceId));
                needClearWorkItems.addAll(CollectionUtil.find(items,t->t.canProcess()));

                for (TaskInfo item:items)
                {
                    String originWorkItemId = item.getTaskId();
                    // Return items started from an item in a cleared state are closed with it,
                    // wherever they now sit.
                    List<TaskInfo> lstReturnWorkItem = CollectionUtil.find(lstWorkItem,t->t.canProcess() && StringUtils.equals(t.getReturnOriginTaskId(),originWorkItemId));
                    needClearWorkItems.addAll(lstReturnWorkItem);
                }
            }
        } else{
            needClearWorkItems.addAll(CollectionUtil.find(lstWorkItem,t->t.canProcess()));
        }
        // All items are closed with the same timestamp.
        closeWorkItems(context,needClearWorkItems,lstTrace,fromTraces,taskBusiStatus,now);
        //更新需清理节点状态为强行关闭
        if (needClearActIns != null && needClearActIns.size() >0){
            for (StateInfo activityInstanceInfo:needClearActIns
            ) {
                // Only Running states change; states already Complete or closed keep their status.
                if( activityInstanceInfo.getActivityStatus() == ActivityInstanceStatus.Running){
                    activityInstanceInfo.setActivityStatus(ActivityInstanceStatus.ForceClose);
                    context.getInstance().saveToInstanceState(activityInstanceInfo);
                    if(fromStates != null){
                        fromStates.add(activityInstanceInfo);
                    }
                }
            }
        }
    }

    /**
     * Closes each item that is not compensate and can still be processed: it is force-closed by
     * the context's user, given taskBusiStatus, moved to the done set and announced. Its trace, if
     * found and unfinished, is finished, saved and added to fromTraces when that list is given.
     */
    private void closeWorkItems(WorkflowContext context, List<TaskInfo> workItems,
                                List<ActivityInstanceInfo> lstTrace,List<ActivityInstanceInfo> fromTraces, TaskBusiStatus taskBusiStatus, Date now) throws Exception{
        for (int i = 0; i< workItems.size(); ++i)
        {
            TaskInfo task = workItems.get(i);
            if (task.getTaskInnerType() == TaskInnerType.CompensateWorkItem || !task.canProcess()){
                continue;
            }

            task.forceClose(now, context.getCurrentUserId());
            task.setBusiStatus(taskBusiStatus);//需要更新

            //任务还需要生成任务完成记录
            completeTask(context, task);
            // Events fire after the item has moved to the done set.
            executeTaskEvents(context, task, taskBusiStatus);

            ActivityInstanceInfo actInsInfo = CollectionUtil.findFirst(lstTrace,t->t.getActivityInstanceId().equals(task.getActivityInstanceId()));
            //更新轨迹状态,此任务可能已更新
            if( actInsInfo != null && !actInsInfo.isFinish()){
                actInsInfo.finishTrace(now, context.getCurrentUserId());
                context.getInstance().saveToInstanceState(actInsInfo);
                if(fromTraces != null ){
                    fromTraces.add(actInsInfo);
                }
            }
        }
    }

    /**
     * A Withdraw close fires TaskBeWithdraw; any other status fires TaskCancel.
     */
    private void executeTaskEvents(WorkflowContext context, TaskInfo task, TaskBusiStatus taskBusiStatus) throws Exception {
        //执行任务相关的事件
        if( TaskBusiStatus.Withdraw == taskBusiStatus ){
            IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
            eventDealerService.executeTaskEvent(context, task, EventType.TaskBeWithdraw);
        }
        else{
            IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
            eventDealerService.executeTaskEvent(context, task, EventType.TaskCancel);
        }
    }

    /**
     * Lists candidate reassignees from a configured selector; selector types other than 2 return
     * null. The filter SQL is loaded by id, instance parameters and record tokens are filled in,
     * then PAM_WFNEXTNODEID and PAM_WFNEXTGROUPID take the task's activity id and dynamic group,
     * all SQL-encoded. Dealer type SYS_ROLE, SYS_USERS or SYS_UNITDEPART, compared ignoring case,
     * picks the query; any other dealer type yields an empty result.
     */
    @Override
    public ReassignUsers queryReassignUsers(QueryReassignUserArg arg) throws Exception{
        String userSelectorType = arg.getUserSelectorType();
        if(StringUtils.equals(userSelectorType,"2")){
            // 从数据库中读取的信息要完整
            TaskInfo task = getWorkItemWithTaskAndTrace(arg.getTaskId(), arg.getFlowId());
            UserInfo user = getEngine().bussDataService().managerData().getUserById(arg.getUserId());
            WorkflowContext context =getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);
            String where = getEngine().executeService().getSqlById(arg.getSelectorFilterId());
            ISqlParamService sqlParamService = ServiceContext.find(ISqlParamService.class);
            IEncoder encoder = new Encoder.SqlEncoder();
            if (StringUtils.isNotBlank(where)) {
                where = sqlParamService.replaceWorkflowInstanceParam(context,context.getInstanceInfo(), where, encoder);
                where = sqlParamService.replaceParam(where, context.getInstance().getRecordTokens(), encoder);
            }

            String groupId = task.getDynamicGroup();
            Map<String, String> params = new HashMap<String, String>();
            ParamUtility.addParam(params, "PAM_WFNEXTNODEID", task.getActivityId());
            ParamUtility.addParam(params, "PAM_WFNEXTGROUPID", groupId);
            if (StringUtils.isNotBlank(where)) {
                where = ParamUtility.replaceParam(where, params, encoder);
            }
            String dealerType = arg.getDealerType();
            DynamicGroup dynamicGroup = new DynamicGroup();
            if (StringUtils.equalsIgnoreCase(dealerType,"SYS_ROLE")) {
                List<RoleInfo> roles = context.getEngine().bussDataService().managerData().getRoleInfos(where);
                for (RoleInfo role : roles) {
                    dynamicGroup.addRoleToGroup(groupId, role);
                }
            }
            else if (StringUtils.equalsIgnoreCase(dealerType,"SYS_USERS")) {
                List<UserInfo> users = context.getEngine().bussDataService().managerData().getUserInfos(where);
                dynamicGroup.addUserToGroup(groupId, users);
            }
            else if (StringUtils.equalsIgnoreCase(dealerType,"SYS_UNITDEPART")) {
                List<UnitDepartmentInfo> departments = context.getEngine().bussDataService().managerData().getDepartmentInfos(where);
                for (UnitDepartmentInfo dept : departments) {
                    dynamicGroup.addDepartmentToGroup(groupId, dept);
                }
            }
            return fromDynamicGroupToReassignUsers(dynamicGroup);
        }
        return null;
    }

    /**
     * Flattens a dynamic group into reassign entries: for each group item, departments first, then
     * roles, then users, each tagged with the matching TaskUserType value.
     */
    public static ReassignUsers fromDynamicGroupToReassignUsers(DynamicGroup dynamicGroup){
        ReassignUsers reassignUsers = new ReassignUsers();
        for(DynamicGroupItem groupItem : dynamicGroup.GroupItems){
            List<UnitDepartmentInfo>departments = groupItem.getDepartments();
            for (UnitDepartmentInfo dept: departments) {
                ReassignUser userElem = new ReassignUser();
                userElem.setUserId(dept.getDepartId());
                userElem.setUserName(dept.getDepName());
                userElem.setUserType(TaskUserType.Department.getValue());
                reassignUsers.getUsers().add(userElem);
            }

            List<RoleInfo> roles = groupItem.getRoles();
            for (RoleInfo role: roles) {
                ReassignUser userElem = new ReassignUser();
                userElem.setUserId(role.getRoleId());
                userElem.setUserName(role.getRoleName());
                userElem.setUserType(TaskUserType.Role.getValue());
                reassignUsers.getUsers().add(userElem);
            }

            List<UserInfo> users = groupItem.getUsers();
            for (UserInfo user: users) {
                ReassignUser userElem = new ReassignUser();
                userElem.setUserId(user.getUserId());
                userElem.setUserName(user.getUserName());
                userElem.setUserType(TaskUserType.User.getValue());
                reassignUsers.getUsers().add(userElem);
            }
        }
        return reassignUsers;
    }

    /**
     * Reassigns an open task. The argument must name users, roles or a non-empty ReassignUsers
     * list. Comma lists are split, for example u1,u2 into two ids. Under the instance lock a
     * non-empty ReassignUsers list wins and the id lists are ignored; the TaskReassign
     * notification follows before unlocking. The context is built with no current user.
     */
    @Override
    public void reassignTask(String workItemId, String processId, ReassignTaskArg arg) throws Exception {
        // 1,验证 重新分配人员
        String userIds = arg.getUserIds();
        String roleIds = arg.getRoleIds();
        ReassignUsers reassignUsers = arg.getReassignUsers();
        if (StringUtils.isEmpty(userIds) && StringUtils.isEmpty(roleIds) && (reassignUsers == null || reassignUsers.getUsers().isEmpty())) {
            throw new WorkflowException("转派的用户或角色不能为空");
        }
        // 2,验证 任务ID
        TaskInfo task = getWorkItemWithTaskAndTrace(workItemId, processId); // 从数据库中读取的信息要完整
        if (task == null) {
            throw new WorkflowException("任务不存在");
        }
        List<String> lstUserIds = new ArrayList<String>();
        // 3,解析 用户
        if (!StringUtils.isEmpty(userIds)) {
            lstUserIds.addAll(StringUtils.stringToList(userIds, ','));
        }
        List<String> lstRoleIds = new ArrayList<String>();
        // 4,解析 角色
        if (!StringUtils.isEmpty(roleIds)) {
            lstRoleIds.addAll(StringUtils.stringToList(roleIds, ','));
        }
        // 5,构造上下文
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, task.getInstance(), (UserInfo) null);
        // The task is applied so the notification below uses its activity.
        context.applyTask(task);
        // 6,锁定实例
        getEngine().executeService().lockWorkflowInstance(context);
        // 7,执行转派
        if(reassignUsers != null && !reassignUsers.getUsers().isEmpty()) {
            reassignTask(context,task, reassignUsers);
        }else {
            reassignTask(context, task, lstUserIds, lstRoleIds);
        }
        // 8,发送通知
        getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task,
                MessageSendMoment.TaskReassign);
        // 9,解锁实例
        getEngine().executeService().unlockInstance(context);
    }

    /**
     * Replaces the assignees with the given entries, each keeping its id, name and type; the task
     * returns to New, so the next actor must accept it again. Names and the task row are updated,
     * then each new assignee row is queued as an insert.
     */
    private void reassignTask(WorkflowContext context, TaskInfo task, ReassignUsers reassignUsers) throws Exception {
        if (!task.canProcess()) {
            throw new WorkflowException("任务已经处理完成");
        }
        if (reassignUsers.getUsers().isEmpty()) {
            throw new WorkflowException("转派的用户或角色不能为空");
        }
        // Old assignees are deleted before the new ones are added.
        this.clearOldTaskUsers(context, task);
        // 处理人员
        List<TaskUserInfo> taskusers = new ArrayList<TaskUserInfo>();
        for (ReassignUser user : reassignUsers.getUsers()) {
            TaskUserInfo userItem = new TaskUserInfo();
            userItem.setUserId(user.getUserId());
            userItem.setUserName(user.getUserName());
            userItem.setUserType(user.getUserType());
            taskusers.add(userItem);
        }
        task.addTaskUsers(context, taskusers);

        this.updateWorkItemUserNames(task);

        // 更新待办任务信息
        this.updateWorkItem(context, task, false);
        // Every current assignee is inserted, which after clearOldTaskUsers means only the new
        // ones.
        for (TaskUserInfo tui : task.getTaskUsers()) {
            tui.set_TableName(context.getProcessInfo().getTaskUserTable());
            context.getUpdateList().insert(tui);
        }
    }

    /**
     * Resets acceptance (status New, no accepted user, sign time or grantor) and queues deletion
     * of every current assignee row before emptying the list; checkExistAndAcceptIt therefore
     * accepts the item afresh on its next submission.
     */
    private void clearOldTaskUsers(WorkflowContext context, TaskInfo task){
        // 设置对象状态
        task.setTaskInnerStatus(TaskInnerStatus.New);
        task.setUserId(null);
        task.setSignOn(null);
        task.setGrantorId(null);
        for (TaskUserInfo tui : task.getTaskUsers()) {
            tui.set_TableName(context.getProcessInfo().getTaskUserTable());
            context.getUpdateList().remove(tui);
        }
        task.getTaskUsers().clear();
    }

    /**
     * Reassigns by user and role ids. Null entries in the loaded users are dropped; if no user and
     * no role remains, the call throws before anything changes. Each user and role becomes an
     * assignee linked to the task, the new assignees are handed to the context as event users,
     * names and the task row are updated and their rows queued as inserts.
     */
    public void reassignTask(WorkflowContext context, TaskInfo task, List<String> userIds, List<String> roleIds) throws Exception {
        if (!task.canProcess()) {
            throw new WorkflowException("任务已经处理完成");
        }
        // 处理人员
        List<UserInfo> users = getEngine().bussDataService().managerData().getUserByIds(userIds);
        List<RoleInfo> roles = getEngine().bussDataService().managerData().getRoleByIds(roleIds);
        if (users != null) users.removeIf(u -> u == null);
        if ((users == null || users.size() == 0) && (roles == null || roles.size() == 0)) {
            throw new WorkflowException("转派的用户或角色不能为空");
        }
        this.clearOldTaskUsers(context, task);

        if (users != null) {
            for (UserInfo user : users) {
                TaskUserInfo userItem = new TaskUserInfo();
                userItem.setTask(task);
                userItem.setUser(user);
                task.getTaskUsers().add(userItem);
            }
        }
        if (roles != null) {
            for (RoleInfo role : roles) {
                TaskUserInfo userItem = new TaskUserInfo();
                userItem.setTask(task);
                userItem.setRole(role);
                task.getTaskUsers().add(userItem);
            }
        }
        // The context learns the new assignees for the events it fires.
        context.addEventUsers(task.getTaskUsers());
        this.updateWorkItemUserNames(task);
        // 更新待办任务信息
        this.updateWorkItem(context, task, false);
        for (TaskUserInfo tui : task.getTaskUsers()) {
            tui.set_TableName(context.getProcessInfo().getTaskUserTable());
            context.getUpdateList().insert(tui);
        }
    }

    /**
     * Returns the task to an earlier activity. Compensate, dispatch and cooperate items cannot be
     * returned, and the target cannot be the task's own activity. onlyCompleteUser is true for a
     * blank or 0 selector type, so only the users who completed the target receive the return;
     * otherwise the target activity's participants do. Return type 1 searches back to the given
     * activity, 2 uses caller-chosen activities and users, and blank or 0 goes to the nearest
     * completed manual activities, ignoring toActivityId. TaskRollback fires last, then the state
     * is queued and the lock released.
     */
    @Override
    public void returnToActivity(ReturnTaskArg arg) throws Exception {
        String workItemId = arg.getTaskId();
        String processId = arg.getProcessId();
        String toActivityId = arg.getToActivityId(); // 目标节点ID
        String returnType = arg.getReturnType();// 返回类型，0表示上一节点，1表示目标节点，2表示指定用户
        String operatorUserId = arg.getUserId();
        ReturnTaskUsers returnTaskUsers = arg.getReturnTaskUsers();
        String userSelectorType = arg.getUserSelectorType();

        TaskInfo task = getWorkItemWithTaskAndTrace(workItemId, processId);
        UserInfo user = getEngine().bussDataService().managerData().getUserById(operatorUserId);
        if (task.getTaskInnerType() == TaskInnerType.CompensateWorkItem) {
            throw new WorkflowException("补偿任务不能回退.");
        }
        if (task.getTaskInnerType() == TaskInnerType.DispatchWorkItem) {
            throw new WorkflowException("指派的任务不能回退");
        }
        if (task.getTaskInnerType() == TaskInnerType.CooperateWorkItem) {
            throw new WorkflowException("协作任务不能回退");
        }

        if (toActivityId != null && task.getActivityId().equals(toActivityId)) {
            throw new WorkflowException("不能回退到当前节点");
        }

        // 构造上下文,上下文的各个节点要填充完整
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);
        // Acceptance happens before the task is applied and before locking.
        this.checkExistAndAcceptIt(context, task, user);
        context.applyTask(task); // 应用任务
        // 设定流转意见
        context.setNote(arg.getNote());

        getEngine().executeService().lockWorkflowInstance(context);
        boolean onlyCompleteUser = StringUtils.isBlank(userSelectorType) || StringUtils.equals(userSelectorType, "0");

        if (!StringUtils.isEmpty(returnType) && !returnType.equals("0")) {
            if ("1".equals(returnType)) {
                // 回退到目标节点,自动选择回退用户
                ReturnToActivityUsers queryResult = queryReturnToActivityUsers(task.getInstance(), task,
                        toActivityId, "1", user, onlyCompleteUser);
                this.returnToActivityByActivityUsers(context, task, queryResult, user);
            } else if ("2".equals(returnType)) {
                if (returnTaskUsers == null) {
                    throw new WorkflowException("未指定回退的活动和用户");
                }
                this.returnToActivityByActivityUsersXml(context, task, returnTaskUsers, user);
            } else {
                throw new WorkflowException("参数错误[returnType]");
            }
        } else {
            // 回退到上节点
            ReturnToActivityUsers queryResult = queryReturnToActivityUsers(task.getInstance(), task, "", "0",
                    user, onlyCompleteUser);
            this.returnToActivityByActivityUsers(context, task, queryResult, user);
        }

        // 执行回退事件
        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        // TaskRollback fires once per call, after every return item exists.
        eventDealerService.executeTaskEvent(context, task, EventType.TaskRollback);
        // 更新实例状态并输出日志
        context.getUpdateList().update(task.getInstance().getInstanceState());
        log.info(task.getInstance().getInstanceState().toDebugString());

        // 解锁实例
        getEngine().executeService().unlockInstance(context);
    }

    /**
     * A null list or one without activities is rejected before parsing.
     */
    private void returnToActivityByActivityUsersXml(WorkflowContext context, TaskInfo fromTask, ReturnTaskUsers returnTaskUsers, UserInfo user) throws Exception {
        if (returnTaskUsers == null || returnTaskUsers.activities == null || returnTaskUsers.activities.size() == 0) {
            throw new WorkflowException("请选择要回退的用户");
        }

        ReturnToActivityUsers activityUsers = this.parseReturnToActivityUsers(context, returnTaskUsers);
        this.returnToActivityByActivityUsers(context, fromTask, activityUsers, user);
    }

    /**
     * 将封装好的节点数据转换成类
     *
     * @param context
     * @param returnUsers
     * @return
     * @throws Exception
     */
    public ReturnToActivityUsers parseReturnToActivityUsers(WorkflowContext context, ReturnTaskUsers returnUsers)
            throws Exception {
        // Turns a caller's return choice into resolved groups. Activities with an empty id are
        // skipped. Each group's target task is taken from the done set by toTaskId. A user entry
        // with a null type or the User ordinal resolves as a user, the Role ordinal as a role, the
        // Department ordinal as a department; other types are ignored. Activities that end up with
        // no group are left out, and if none remains the call throws.
        if (returnUsers == null) {
            return null;
        }
        ReturnToActivityUsers activityUsers = new ReturnToActivityUsers();

        ReturnTaskUsers root = returnUsers;
        for (ReturnActivity activityElem : root.activities) {

            String activityId = activityElem.activityId;
            if (StringUtils.isEmpty(activityId)) {
                continue;
            }
            ReturnToActivityUserItem activityUserItem = new ReturnToActivityUserItem();
            Activity activity = context.getDefinition().getActivity(activityId);
            activityUserItem.Activity = activity;
            for (ReturnGroup groupElem : activityElem.groups) {
                ReturnDynamicGroup dynamicGroup = new ReturnDynamicGroup();
                String groupId = groupElem.groupId;
                String groupName = groupElem.groupName;
                String toTaskId = groupElem.toTaskId;
                dynamicGroup.ToTask = CollectionUtil.findOne(context.getInstance().getTaskDoneInfos(),t->t.getTaskId().equals(toTaskId)).toTaskInfo();
                dynamicGroup.GroupId = groupId;
                dynamicGroup.GroupName = groupName;
                dynamicGroup.ToTaskId = toTaskId;
                for (ReturnUser userElem : groupElem.users) {
                    Integer userType = userElem.getUserType();
                    // Types are compared with enum ordinals; a null type counts as a user.
                    if (null != userType && userType != TaskUserType.User.ordinal()) {//非用户
                        if (userType == TaskUserType.Role.ordinal()) {//表示角色
                            String roleId = userElem.userId;
                            RoleInfo r = context.getEngine().bussDataService().managerData().getRoleById(roleId);
                            dynamicGroup.addRoleToGroup(groupId,r);
                        } else if(userType == TaskUserType.Department.ordinal()){//部门
                            String deptId = userElem.userId;
                            UnitDepartmentInfo dept = context.getEngine().bussDataService().managerData()
                                    .getDepartmentById(deptId);
                            dynamicGroup.addDepartmentToGroup(groupId, dept);
                        }
                    }else {
                        String userId = userElem.userId;
                        UserInfo u = context.getEngine().bussDataService().managerData()
                                .getUserById(userId);
                        dynamicGroup.addUserToGroup(groupId,u);
                    }
                }
                activityUserItem.DynamicGroups.add(dynamicGroup);
            }
            if (activityUserItem.DynamicGroups.size() == 0) {
                continue;
            }
            activityUsers.activityUserItems.add(activityUserItem);
        }

        if (activityUsers.activityUserItems.size() == 0) {
            throw new WorkflowException("回退参数不正确，未指定回退的环节");
        }

        return activityUsers;
    }

    /**
     * 可回退到的节点查询
     * @param instance
     * @param task
     * @param toActivityId
     * @param returnType
     * @param user 上下文中的用户要完整
     * @param onlyCompleteUser
     * @return
     * @throws Exception
     */
    public ReturnToActivityUsers queryReturnToActivityUsers(InstanceInfo instance, TaskInfo task,
                                                            String toActivityId, String returnType, UserInfo user,
                                                            boolean onlyCompleteUser) throws Exception {
        // Finds the activities and users a task can be returned to. Type blank or 0 takes the
        // nearest completed manual predecessors; type 1 searches back for toActivityId and removes
        // duplicates; any other type throws, as does finding no candidate. For each candidate
        // state the latest completed normal or comeback task there supplies the users, the results
        // are merged, activities that cannot be returned to are removed, and an empty result
        // throws.
        List<StateInfo> previousActIns;
        if (StringUtils.isEmpty(returnType) || "0".equals(returnType)) {//如果是退到上一个节点
            previousActIns = getPreviousActivityInstance(instance, task);
        } else if ("1".equals(returnType)) {//如果是向后退
            previousActIns = getSpanPreviousActivityInstance(instance, task, toActivityId);
            if (previousActIns != null) {
                // Duplicates arise when several backward paths reach the same state.
                CollectionUtil.distinct(previousActIns);
            }
        } else {
            throw new WorkflowException("参数错误[returnType]");
        }
        if (previousActIns == null || previousActIns.size() == 0) {
            throw new WorkflowException("找不到回退的目标结点");
        }

        // 构造上下文
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, instance,
                user);

        ReturnToActivityUsers returnActivityUsers = new ReturnToActivityUsers();
        for (StateInfo fromIns : previousActIns) {
            String fromTraceId = fromIns.getActivityInstanceId();
            TaskInfo toTask = getCanReturnWorkItemByTraceId(instance, fromTraceId);
            ReturnToActivityUsers itemActivityUsers = prepareReturnUsersForActivity(context, instance, toTask,
                    onlyCompleteUser);
            returnActivityUsers.MergeActivityUsers(itemActivityUsers);
        }
        // Filtering runs after all candidates are merged.
        returnActivityUsers.RemoveCanNotReturnToActivity();
        if (returnActivityUsers.isEmpty()) {
            throw new WorkflowException("目标结点不可回退");
        } else {
            return returnActivityUsers;
        }
    }

    private ReturnToActivityUsers prepareReturnUsersForActivity(WorkflowContext context, InstanceInfo instance,
                                                                TaskInfo toTask, boolean onlyCompleteUser) throws Exception {
        return prepareReturnUsersForActivity(context, instance, toTask, onlyCompleteUser, false);
    }

    /**
     * 准备可回退活动的人员信息
     *
     * @param onlyCompleteUser 是否只有办理人
     * @param onlyDynmaicGroup 是否只有动态分组
     */
    private ReturnToActivityUsers prepareReturnUsersForActivity(WorkflowContext context, InstanceInfo instance, TaskInfo toTask, boolean onlyCompleteUser, boolean onlyDynmaicGroup) throws Exception {
        // Builds the return target for one done task. Without a dynamic group, onlyCompleteUser
        // picks the user who completed it; otherwise the task is applied to the shared context and
        // the activity's participants are resolved, taking the first group item's active users and
        // failing when there are none. With onlyDynmaicGroup the whole participant group is merged
        // instead of the plain user list. With a dynamic group, each completed done task in the
        // same activity instance becomes its own group holding its completer.
        Activity toActivity = context.getDefinition().getActivity(toTask.getActivityId());
        ReturnToActivityUsers result = new ReturnToActivityUsers();
        //手工活动(包括加签手工)或 分组活动
        if (StringUtils.isEmpty(toTask.getDynamicGroup())) {//人员
            List<UserInfo> users = new ArrayList<>();
            DynamicGroup dynamicGroup = null;
            //回退只加办理人，取办理人
            if (onlyCompleteUser) {
                UserInfo u = context.getEngine().bussDataService().managerData().getUserById(toTask.getUserId());
                users.add(u);
            } else {
                // Applying toTask changes the shared context, so callers that loop over candidates
                // get the last applied task on it.
                context.applyTask(toTask);
                dynamicGroup = context.getEngine().executeService().getParticipants(context, ParticipantUserType.Participant);
                if (dynamicGroup == null || dynamicGroup.isEmpty()) {
                    throw new WorkflowException("找不到参与者");
                }
                dynamicGroup.generateGroupName();
                DynamicGroupItem groupItem = dynamicGroup.GroupItems.get(0);//如果传入的是状态，这里只有一个明细，直接取
                // An empty list of active users throws with the group item in the message.
                List<UserInfo> tusers = groupItem.getActiveAllUsers();
                if (tusers.size() <= 0) {
                    throw new WorkflowException(String.format("参与人分组[%s]找不到参与者", groupItem));
                }
                for (UserInfo item : tusers) {
                    users.add(item);
                }
            }

            ReturnDynamicGroup groupUser = new ReturnDynamicGroup();//动态分组
            groupUser.ToTask = toTask;
            groupUser.ToTaskId = toTask.getTaskId();
            if (onlyDynmaicGroup && dynamicGroup != null) {
                groupUser.mergeDynamicGroup(dynamicGroup);
            } else {
                groupUser.addUserToGroup(users);
            }

            ReturnToActivityUserItem activityUserItem = new ReturnToActivityUserItem();
            activityUserItem.Activity = toActivity;
            activityUserItem.DynamicGroups.add(groupUser);
            result.activityUserItems.add(activityUserItem);
        } else {
            //-------------------------------
            //分组是取活动实例ID下所有的办理人
            //-------------------------------
            ReturnToActivityUserItem activityUserItem = new ReturnToActivityUserItem();
            activityUserItem.Activity = toActivity;

            List<TaskInfo> allWorkItem = CollectionUtil.select(instance.getTaskDoneInfos(), e -> e.getActivityInstanceId().equals(toTask.getActivityInstanceId()),
                    e -> e.toTaskInfo());

            //可以收回的就是这个已经完成的办理人
            for (TaskInfo itemInfo : allWorkItem) {
                // Only Complete done tasks in the activity instance become groups.
                if (itemInfo.getTaskInnerStatus() != TaskInnerStatus.Complete) {
                    continue;
                }
                List<UserInfo> users = new ArrayList<>();
                UserInfo u = context.getEngine().bussDataService().managerData().getUserById(itemInfo.getUserId());
                users.add(u);

                //已办中有工作项的分组信息
                String groupId = itemInfo.getDynamicGroup();
                // Each group keeps the dynamic group id and name recorded on the done task.
                String groupName = itemInfo.getDynamicGroupName();
                TaskInfo toItemInfo = itemInfo;

                ReturnDynamicGroup groupUser = new ReturnDynamicGroup();//动态分组
                groupUser.ToTask = toItemInfo;
                groupUser.ToTaskId = toItemInfo.getTaskId();
                groupUser.GroupId = groupId;
                groupUser.GroupName = groupName;
                groupUser.addUserToGroup(groupId, users);

                activityUserItem.DynamicGroups.add(groupUser);
            }

            result.activityUserItems.add(activityUserItem);
        }

        return result;
    }

    /**
     * 获取跨过活动实例ID
     */
    public List<StateInfo> getSpanPreviousActivityInstance(InstanceInfo instance, TaskInfo fromTask, String targetActivityId) {
        // Like getPreviousActivityInstance, but keeps searching back past other activities until
        // states of targetActivityId are met. Returns null when the task's own state cannot be
        // found.
        List<StateTransitionInfo> allTransIns = new ArrayList<StateTransitionInfo>(instance.getStateTransitions());//所有的活动实例流向
        CollectionUtil.orderBy(allTransIns, x -> x.getSeqNumber());
        List<StateInfo> allStates = new ArrayList<>(instance.getStateInfos());//所有的活动
        CollectionUtil.orderBy(allStates, x -> x.getSeqNumber());
        //----------------------------------------------------
        //取当前任务对应的活动实例
        //----------------------------------------------------
        StateInfo actIns = getActivityInstance(instance, fromTask, allTransIns, allStates);
        if (actIns == null) {
            return null;//找不到开始结点
        }
        List<StateInfo> findActIns = new ArrayList<>();
        getSpanPreviousActivity(allStates, allTransIns, actIns, targetActivityId, findActIns);

        return findActIns;
    }

    /**
     * 获取上一活动实例ID
     */
    private void getSpanPreviousActivity(List<StateInfo> allActivityInstance, List<StateTransitionInfo> allTransInstance, StateInfo currentActIns, String targetActivityId, List<StateInfo> findActIns) {
        // Depth-first backward search. A predecessor of the target activity ends its branch and is
        // recorded only when it is a manual or count-sign type and Complete; any other predecessor
        // is searched through. Example: C reached from B reached from A, with A the target, gives
        // A when A is a completed manual state.
        if (currentActIns == null) {
            //如果没有找到当前ActivityId的实例,为开始结点,不继续查找结束
            return;
        }

        //----------------------------------------------------
        //获取到i的from线,from为i.id
        //----------------------------------------------------
        List<StateTransitionInfo> fromTransList = CollectionUtil.select(allTransInstance,
                t -> t.getToStateId().equals(currentActIns.getStateId()),
                e -> e);
        // A state with no incoming transition is the start and ends this branch.
        if (fromTransList.size() == 0) {
            //找不到流向,则为开始结点,不继续查找结束
            return;
        }
        for (StateTransitionInfo fromTrans : fromTransList) {
            //----------------------------------------------------
            //查询from线上的活动实例
            //----------------------------------------------------
            String fromActInsId = fromTrans.getFromStateId();
            StateInfo fromActIns = CollectionUtil.findOne(allActivityInstance, t -> t.getStateId().equals(fromActInsId));

            if (fromActIns.getActivityId().equals(targetActivityId)) {
                //----------------------------------------------------
                //查找到指定ID的活动,记录之,不再继续查找
                //----------------------------------------------------
                ActivityType fromType = fromActIns.getActivityType();
                // A target predecessor of another type is neither recorded nor searched beyond.
                if (fromType != ActivityType.ManualActivity && fromType != ActivityType.CountSignActivity &&
                        fromType != ActivityType.ManualCountSignActivity) {
                    continue;
                }
                if (fromActIns.getActivityStatus() != ActivityInstanceStatus.Complete) {
                    continue;
                }

                findActIns.add(fromActIns);
                continue;
            } else {
                //----------------------------------------------------
                //没有查到相应的活动,则对其from线上的结点继续查找
                //----------------------------------------------------
                getSpanPreviousActivity(allActivityInstance, allTransInstance, fromActIns, targetActivityId, findActIns);
            }
        }
    }

    /**
     * 获取实例活动实例节点
     */
    public StateInfo getActivityInstance(InstanceInfo instance, TaskInfo fromTask, List<StateTransitionInfo> allTransIns, List<StateInfo> allActIns) {
        StateInfo actIns = null;
        // Return and comeback items need the state of the path they belong to, not their own. An
        // end-of-chain comeback item (IsComeBackEnd 1) uses its own activity instance. Other such
        // items start from the state of their return origin task and walk back to the nearest
        // state of their own activity. Any other item uses its own activity instance.
        if (fromTask.getTaskInnerType() == TaskInnerType.ReturnWorkItem || fromTask.getTaskInnerType() == TaskInnerType.ComeBackWorkItem) {
            //----------------------------------------------------
            //1. 退回工作项/活动，需特殊处理
            //2. 应当取出会签退回对应的返回子流程开始任务的结束活动
            //----------------------------------------------------
            if (fromTask.getIsComeBackEnd() == 1) {
                actIns = CollectionUtil.findOne(allActIns, t -> t.getActivityInstanceId().equals(fromTask.getActivityInstanceId()));//返回子流程的结束结点
            } else {
                TaskDoneInfo originTask = CollectionUtil.findOne(instance.getTaskDoneInfos(), t -> t.getTaskId().equals(fromTask.getReturnOriginTaskId()));
                StateInfo originActIns = CollectionUtil.findOne(allActIns, t -> t.getActivityInstanceId().equals(originTask.getActivityInstanceId()));

                actIns = getReturnActivityInstance(originActIns, fromTask.getActivityId(), allTransIns, allActIns);//返回子流程的开始任务的结束活动
            }
        } else {
            actIns = CollectionUtil.findOne(allActIns, t -> t.getActivityInstanceId().equals(fromTask.getActivityInstanceId()));
        }
        return actIns;
    }

    /**
     * Depth-first backward walk from originActIns to the first state of targetActivityId, the
     * start state itself included; null when none is reached.
     */
    private StateInfo getReturnActivityInstance(StateInfo originActIns, String targetActivityId, List<StateTransitionInfo> allTransIns, List<StateInfo> allActIns) {
        if (originActIns == null)
            return null;

        if (originActIns.getActivityId().equals(targetActivityId)) {
            return originActIns;
        }

        List<StateTransitionInfo> fromTrans = CollectionUtil.find(allTransIns, t -> t.getToStateId().equals(originActIns.getStateId()));
        for (StateTransitionInfo item : fromTrans) {
            String fromActInsId = item.getFromStateId();
            StateInfo fromActIns = CollectionUtil.findOne(allActIns, t -> t.getStateId().equals(fromActInsId));

            StateInfo actIns = getReturnActivityInstance(fromActIns, targetActivityId, allTransIns, allActIns);
            if (actIns != null)
                return actIns;
        }
        return null;
    }

    /**
     * 根据流程迹Id找到可以回退目标人员的工作项
     *
     * @param traceId  流程迹Id
     */
    public TaskInfo getCanReturnWorkItemByTraceId(InstanceInfo instance, String traceId) throws Exception {
        //所有已办
        TaskInfo toTask = null;

        // Picks the task whose completer a return would target in one trace: done entries of that
        // activity instance (ids compared ignoring case) that are normal or comeback items with
        // status Complete. They are sorted by CreatedOn ascending with nulls first, the last one,
        // the latest, is cloned into a TaskInfo through SerializeFactory, and null is returned
        // when none qualify.
        List<TaskDoneInfo> allWorkItem = new ArrayList<>();
        allWorkItem.addAll(instance.getTaskDoneInfos());
        List<TaskDoneInfo> filterItem = CollectionUtil.select(allWorkItem, e ->
                        StringUtils.equalsIgnoreCase(e.getActivityInstanceId(), traceId) &&
                                (e.getTaskInnerType() == TaskInnerType.NormalWorkItem || e.getTaskInnerType() == TaskInnerType.ComeBackWorkItem) &&
                                e.getTaskInnerStatus() == TaskInnerStatus.Complete,

                e -> e);

        if (filterItem.size() > 0) {
            //取最晚创建的
            CollectionUtil.sort(filterItem, objs -> DateTimeCompare(((TaskDoneInfo) objs.get(0)).getCreatedOn(), ((TaskDoneInfo) objs.get(1)).getCreatedOn())); //升序
            if (filterItem.size() > 0)
                toTask = SerializeFactory.clone(filterItem.get(filterItem.size() - 1), TaskInfo.class);//最后一位为最晚
        }
        return toTask;
    }

    /**
     * Null-safe ascending comparison: both null give 0, a null first argument sorts before, a null
     * second after, otherwise the millisecond times decide. Example: null against any date gives
     * -1.
     */
    private Integer DateTimeCompare(Date t1, Date t2) {
        if (t1 == null && t2 == null)
            return 0;
        if (t1 == null)
            return -1;
        if (t2 == null)
            return 1;

        if (t1.getTime() == t2.getTime())
            return 0;

        return t1.getTime() > t2.getTime() ? 1 : -1;
    }

    /**
     * 获取前面的活动实例节点 对应多个活动实例节点的可能
     */
    public List<StateInfo> getPreviousActivityInstance(InstanceInfo instance, TaskInfo fromTask) {
        // Finds the nearest completed manual-type states before the task's state. Returns null
        // when that state cannot be found and an empty list when the walk reaches the start
        // without a match.
        List<StateTransitionInfo> allTransIns = new ArrayList<StateTransitionInfo>(instance.getStateTransitions());//所有的活动实例流向
        CollectionUtil.orderBy(allTransIns, x -> x.getSeqNumber());
        List<StateInfo> allStates = new ArrayList<>(instance.getStateInfos());//所有的活动
        CollectionUtil.orderBy(allStates, x -> x.getSeqNumber());
        //-----------------------------
        //取当前任务对应的活动实例
        //-----------------------------
        StateInfo actIns = getActivityInstance(instance, fromTask, allTransIns, allStates);
        if (actIns == null) {
            return null;
            //找不到开始结点
        }

        List<StateInfo> findActIns = new ArrayList<StateInfo>();
        getPreviousActivity(allStates, allTransIns, actIns, findActIns);

        return findActIns;
    }

    /// <summary>
    /// 获取上一活动实例ID
    /// </summary>
    private void getPreviousActivity(List<StateInfo> allActivityInstance, List<StateTransitionInfo> allTransInstance, StateInfo currentActIns, List<StateInfo> findActIns) {
        // For each incoming transition, a manual, count-sign or manual-count-sign predecessor ends
        // the branch and is recorded only if Complete; any other predecessor is searched through.
        // Example: C reached from a split activity fed by completed manual states A and B yields A
        // and B.
        if (currentActIns == null) {
            //如果没有找到当前ActivityId的实例,为开始结点,不继续查找结束
            return;
        }

        //----------------------------------------------------
        //获取到i的from线,from为i.id
        //----------------------------------------------------
        List<StateTransitionInfo> fromTransList = CollectionUtil.select(allTransInstance,
                e -> e.getToStateId().equals(currentActIns.getStateId()),
                e -> e);
        if (fromTransList.size() == 0) {
            //找不到流向,则为开始结点,不继续查找结束
            return;
        }
        for (StateTransitionInfo fromTrans : fromTransList) {
            //----------------------------------------------------
            //查询from线上的活动实例
            //----------------------------------------------------
            String fromActInsId = fromTrans.getFromStateId();
            StateInfo fromActIns = CollectionUtil.findOne(allActivityInstance, t -> t.getStateId().equals(fromActInsId));

            ActivityType fromType = fromActIns.getActivityType();
            if (fromType == ActivityType.ManualActivity || fromType == ActivityType.CountSignActivity ||
                    fromType == ActivityType.ManualCountSignActivity) {
                //----------------------------------------------------
                //查找到人工活动,记录之,不再继续查找
                //----------------------------------------------------
                if (fromActIns.getActivityStatus() != ActivityInstanceStatus.Complete) {
                    continue;
                }

                findActIns.add(fromActIns);
            } else {
                //----------------------------------------------------
                //没有查到相应的活动,则对其from线上的结点继续查找
                //----------------------------------------------------
                getPreviousActivity(allActivityInstance, allTransInstance, fromActIns, findActIns);
            }
        }
    }

    /**
     * 按回退目标活动及人员关闭当前任务并创建回退任务
     */
    private void returnToActivityByActivityUsers(WorkflowContext context, TaskInfo fromTask, ReturnToActivityUsers activityUsers, UserInfo user) throws Exception {
        // Closes fromTask as ReturnBack and creates one return item per target group. Targets that
        // cannot be returned to are dropped first, and an empty remainder throws. The source's
        // trace is finished only when no other to-do item remains in its activity instance. Each
        // return item gets the group's id and name, no accepted user, the current execution, the
        // group's participants as assignees and the context note; its history records source,
        // target and actor and links to the previous history when the source is a return item or a
        // comeback item not at the chain end.
        activityUsers.RemoveCanNotReturnToActivity();
        if (activityUsers.isEmpty()) {
            throw new WorkflowException("目标结点不可回退");
        }

        if (fromTask.getTaskInnerType() == TaskInnerType.CompensateWorkItem) {
            throw new WorkflowException("补偿任务不能回退.");
        }
        if (fromTask.getTaskInnerType() == TaskInnerType.DispatchWorkItem) {
            throw new WorkflowException("指派的任务不能回退");
        }
        if (fromTask.getTaskInnerType() == TaskInnerType.CooperateWorkItem) {
            throw new WorkflowException("协作任务不能回退");
        }

        Date now = GeneralUtil.Now();
        // The source is closed with the same time used for its return items.
        fromTask.forceClose(now, user.getUserId(), TaskBusiStatus.ReturnBack);
        this.completeTask(context, fromTask);
        forceCloseChildWorkItems(context, fromTask, now, user);

        //------------------------------------------
        //完成活动,另一人在其它地方操作时不结束其活动
        //如果另还有同活动的工作项没完成,不关闭活动实例
        //------------------------------------------
        boolean isNeedCloseTrace = true;
        // Matched by activity instance, so only partners in the same instance keep the trace open.
        boolean hasTask = CollectionUtil.any(context.getInstance().getToDoTaskInfos(), t -> t.getActivityInstanceId().equals(fromTask.getActivityInstanceId()));
        if (hasTask) {
            isNeedCloseTrace = false;
        }

        if (isNeedCloseTrace) {
            fromTask.getActivityInstance().finishTrace(now, user.getUserId());
            fromTask.getInstance().saveToInstanceState(fromTask.getActivityInstance());
        }

        //创建回退任务
        for (ReturnToActivityUserItem returnItem : activityUsers.activityUserItems) {
            for (ReturnDynamicGroup returnDynamicGroup : returnItem.DynamicGroups) {
                TaskInfo toTask = returnDynamicGroup.ToTask;
                Activity toActivity = returnItem.Activity;

                //创建回退任务
                TaskInfo newTask = fromTask.createReturnWorkItem(context, toTask, now, user.getUserId());
                // A null group id is stored as empty text.
                newTask.setDynamicGroup(returnDynamicGroup.GroupId == null ? "" : returnDynamicGroup.GroupId);
                newTask.setDynamicGroupName(returnDynamicGroup.GroupName);
                newTask.setUserId("");
                newTask.setExecution(context.getCurrentExecution());
                // Assignees set by createReturnWorkItem are replaced by the group's participants.
                newTask.getTaskUsers().clear();
                newTask.setNote(context.getNote());

                //添加任务参与者
                List<TaskUserInfo> workItemUsers = new ArrayList<>();
                for (DynamicGroupItem groupItem : returnDynamicGroup.getGroupItems()) {
                    for (DynamicGroupItem.ParticipantItem item : groupItem.getItems()) {
                        TaskUserInfo itemUser = new TaskUserInfo();
                        itemUser.setUserId(item.getId());
                        itemUser.setUserName(item.getName());
                        itemUser.setTaskUserType(item.getType());

                        workItemUsers.add(itemUser);
                    }
                }
                newTask.addTaskUsers(context, workItemUsers);
                //创建历史记录
                ReturnHistoryInfo returnHistory = new ReturnHistoryInfo();
                returnHistory.InstanceId = fromTask.getInstanceId();
                returnHistory.ExecutionId = fromTask.getExecutionId();
                returnHistory.ReturnTaskId = newTask.getTaskId();
                returnHistory.FromTaskId = fromTask.getTaskId();
                returnHistory.ToTaskId = toTask.getTaskId();
                returnHistory.CreatedBy = user.getUserId();
                // A return item as source links to its own history, chaining the returns.
                if (fromTask.getTaskInnerType() == TaskInnerType.ReturnWorkItem) {
                    //如果是回退工作项，取上一个回退的id，作为当前的预回退id
                    ReturnHistoryInfo previousReturnHistory = fromTask.getInstance().getInstanceState().getReturnHistoryByReturnWorkItem(fromTask.getTaskId());
                    returnHistory.PreReturnHistoryId = previousReturnHistory.ReturnHistoryId;
                } else if (fromTask.getTaskInnerType() == TaskInnerType.ComeBackWorkItem) {
                    //是退回会签子流程或主流程才有此操作
                    if (fromTask.getIsComeBackEnd() != 1) {
                        //如果是退回会签工作项，取上一个退回的id，作为当前的预退回id
                        ReturnHistoryInfo comebackReturnHistory = fromTask.getInstance().getInstanceState().getReturnHistoryByComeBackWorkItem(fromTask.getTaskId());
                        // Only a comeback item not marked IsComeBackEnd chains to its comeback
                        // history.
                        returnHistory.PreReturnHistoryId = comebackReturnHistory.ReturnHistoryId;
                    }
                }

                // The new item's activity instance row is queued as an insert and saved with the
                // history; one notification goes to the source activity and one to the target for
                // each created item.
                context.getInstance().addToDoTask(context, newTask);

                ActivityInstanceInfo activityInstanceInfo = newTask.getActivityInstance();
                activityInstanceInfo.set_TableName(context.getProcessInfo().getActivityInstanceTable());
                context.getUpdateList().insert(activityInstanceInfo);

                newTask.getInstance().saveToInstanceState(newTask.getActivityInstance());
                newTask.getInstance().saveToInstanceState(returnHistory);

                //----------------------------------------------------
                //工作项回退，发送通知 fromActivityId toActivityId
                //----------------------------------------------------
                Activity fromDefinitionActivity = context.getDefinition().getActivity(fromTask.getActivityId());
                this.getEngine().executeService().sendNotification(context, fromDefinitionActivity, fromTask, MessageSendMoment.TaskRollback);
                // 回退目标点
                Activity toDefinitionActivity = context.getDefinition().getActivity(toActivity.ActivityId);
                this.getEngine().executeService().sendNotification(context, toDefinitionActivity, newTask, MessageSendMoment.TaskBeRollbacked);
            }
        }
    }

    /**
     * Lists return targets with the full participants of each target (onlyCompleteUser false),
     * after checking the task and user.
     */
    @Override
    public ReturnToActivityUsers queryReturnToActivityUsers(String workItemId, String processId, String toActivityId, String returnType, String userId) throws Exception {
        TaskInfo task = getWorkItemWithTaskAndTrace(workItemId, processId);
        UserInfo user = this.getEngine().bussDataService().managerData().getUserById(userId);
        checkExist(task, user);

        return queryReturnToActivityUsers(task.getInstance(), task, toActivityId, returnType, user, false);
    }

    /**
     * 查询选择器活动和选择器活动下的人员
     *
     * @param activityUsers
     * @param arg
     * @return
     * @throws Exception
     */
    @Override
    public ReturnToActivityUsers queryReturnSelectorActivityUsers(ReturnToActivityUsers activityUsers, QueryReturnTaskArg arg) throws Exception {
        // Builds selector-based alternatives for each return target; selector types other than 2
        // return the input untouched. The filter SQL gets instance parameters and record tokens
        // once; for each activity its id fills PAM_WFNEXTNODEID, and for each group item its group
        // id fills PAM_WFNEXTGROUPID before the dealer-type query runs. Each target group gets a
        // matching selector group in a new selector item appended to selectorActivityUserItems.
        if(StringUtils.equals(arg.getUserSelectorType(),"2")){
            TaskInfo task = this.getWorkItemWithTaskAndTrace(arg.getTaskId(), arg.getFlowId());
            UserInfo user = this.getEngine().bussDataService().managerData().getUserById(arg.getUserId());
            WorkflowContext context = this.getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);

            String where = this.getEngine().executeService().getSqlById(arg.getSelectorFilterId());
            ISqlParamService sqlParamService = ServiceContext.find(ISqlParamService.class);
            IEncoder encoder = new Encoder.SqlEncoder();
            if(StringUtils.isNotBlank(where)){
                where = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstanceInfo(), where, encoder);
                where = sqlParamService.replaceParam(where, context.getInstance().getRecordTokens(), encoder);
            }

            for(ReturnToActivityUserItem activityItem : activityUsers.activityUserItems){
                Activity activity = activityItem.Activity;
                context.setCurrentActivity(activity);

                Map<String, String> params = new HashMap<>();
                ParamUtility.addParam(params, "PAM_WFNEXTNODEID", activity.ActivityId);

                List<ReturnDynamicGroup> DynamicGroups = activityItem.DynamicGroups;
                ReturnToActivityUserItem selectorActivityUserItem = new ReturnToActivityUserItem();
                selectorActivityUserItem.Activity = activity;
                // The selector item is appended before its groups are filled.
                activityUsers.selectorActivityUserItems.add(selectorActivityUserItem);
                for(ReturnDynamicGroup returnDynamicGroup : DynamicGroups){
                    for(DynamicGroupItem dgItem : returnDynamicGroup.GroupItems){
                        String groupId = dgItem.getGroupId();
                        ParamUtility.addParam(params, "PAM_WFNEXTGROUPID", groupId);

                        // 每个分组在未替换节点和分组参数的条件上单独替换
                        String groupWhere = where;
                        if(StringUtils.isNotBlank(where)){
                            groupWhere = ParamUtility.replaceParam(where, params, encoder);
                        }
                        ReturnDynamicGroup selectorReturnDynamicGroup = new ReturnDynamicGroup();
                        selectorReturnDynamicGroup.ToTaskId = returnDynamicGroup.ToTaskId;
                        selectorReturnDynamicGroup.GroupId = groupId;
                        selectorReturnDynamicGroup.GroupName = returnDynamicGroup.GroupName;
                        selectorActivityUserItem.DynamicGroups.add(selectorReturnDynamicGroup);

                        String dealerType = arg.getDealerType();
                        if (StringUtils.equalsIgnoreCase(dealerType, "SYS_ROLE")) {
                            List<RoleInfo> roles = context.getEngine().bussDataService().managerData().getRoleInfos(groupWhere);
                            DynamicGroup dynamicGroup = new DynamicGroup();
                            for (RoleInfo role : roles) {
                                dynamicGroup.addRoleToGroup(groupId, role);
                            }
                            selectorReturnDynamicGroup.mergeDynamicGroup(dynamicGroup);
                        }
                        else if (StringUtils.equalsIgnoreCase(dealerType, "SYS_USERS")) {
                            List<UserInfo> users = context.getEngine().bussDataService().managerData().getUserInfos(groupWhere);
                            DynamicGroup dynamicGroup = new DynamicGroup();
                            dynamicGroup.addUserToGroup(groupId, users);
                            selectorReturnDynamicGroup.mergeDynamicGroup(dynamicGroup);
                        }
                        else if (StringUtils.equalsIgnoreCase(dealerType, "SYS_UNITDEPART")) {
                            List<UnitDepartmentInfo> departments = context.getEngine().bussDataService().managerData().getDepartmentInfos(groupWhere);
                            DynamicGroup dynamicGroup = new DynamicGroup();
                            for (UnitDepartmentInfo dept : departments) {
                                dynamicGroup.addDepartmentToGroup(groupId, dept);
                            }
                            selectorReturnDynamicGroup.mergeDynamicGroup(dynamicGroup);
                        }

                        selectorReturnDynamicGroup.generateGroupName();
                    }
                }

            }

        }
        return activityUsers;
    }
    
    /**
     * <P>提交任务返回
     * </p>
     * @param arg
     * @throws Exception
     */
    @Override
    public void completeTaskAndReturnComeback(ReturnComebackArg arg) throws Exception {
        // Submits a return or comeback item and sends it straight back to whoever issued the
        // return. The item is accepted and the instance locked first. A return item is completed
        // and goes to its return point without rerunning the path, unlike the ReturnWorkItem
        // branch of doSubmitTask; a comeback item may be split first; any other inner type throws.
        // The end-of-instance check runs when unlocking.
        String workItemId = arg.getTaskId();
        String processId = arg.getProcessId();
        String userId = arg.getUserId();
        UserInfo user = this.getEngine().bussDataService().managerData().getUserById(userId);
        TaskInfo task = this.getWorkItemWithTaskAndTrace(workItemId, processId);

        log.debug(String.format("提交任务并返回,实例:%s,id:%s,活动:%s, 用户:%s",
                task.getInstanceId(),
                task.getRecordId(),
                task.getActivityName(),
                user.getUserId()));

        WorkflowContext context = this.getEngine().executeService()
                .buildWorkflowContext(null, task.getInstance(), user);
        context.setNote(arg.getNote());

        this.checkExistAndAcceptIt(context, task, user);
        context.applyTask(task);
        this.getEngine().executeService().lockWorkflowInstance(context);

        switch (task.getTaskInnerType()) {
            case ReturnWorkItem:
                this.completeReturnWorkItemAndGoToReturnPoint(context, task, user);
                break;
            case ComeBackWorkItem:
                this.completeComeBackWorkItemAndSplitTask(context, task, user);
                break;
            default:
                throw new WorkflowException("只有退回的单才能退单返回");
        }
        this.getEngine().executeService().unlockAndCheckInstanceEnd(context);
    }

    /**
     * <P>完成退回工作项并执行返回环节
     * </p>
     * @throws Exception
     */
    public void completeReturnWorkItemAndGoToReturnPoint(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        ReturnHistoryInfo returnHistory = task.getInstance().getInstanceState()
                .getReturnHistoryByReturnWorkItem(task.getTaskId());
        // The history is marked Finish here, before goToReturnPoint looks for other Processing
        // histories.
        this.completeReturnWorkItem(context, task, returnHistory, user);
        this.goToReturnPoint(context, task, returnHistory, user);
    }
    
    /**
     * <P>完成返回工作项并执行返回环节,需要时进行任务拆分
     * </p>
     * @param context
     * @param task
     * @param user
     * @throws Exception
     */
    public void completeComeBackWorkItemAndSplitTask(WorkflowContext context, TaskInfo task, UserInfo  user) throws Exception {
        // A comeback item not linked from any history is handled like a normal end of task, so the
        // end-split rule applies; one linked from a history goes directly to its return point.
        ReturnHistoryInfo returnHistory = task.getInstance().getInstanceState().getReturnHistoryByComeBackWorkItem(task.getTaskId());
        if(returnHistory == null){
            boolean isNeedSplitTask = this.checkNeedSplitTaskWhenTaskEnd(task, context, user);
            if(isNeedSplitTask){
                this.checkCanSplitTaskWhenTaskEnd(task, context, user);
                TaskInfo needSubmitTask = this.splitTaskWhenTaskComplete(context, context.getCurrentActivity(), task, user);
                if(needSubmitTask != null){
                    context.applyTask(needSubmitTask);
                    this.completeComeBackWorkItemAndGoToReturnPoint(context, needSubmitTask, user);
                }
            }else{
                this.completeComeBackWorkItemAndGoToReturnPoint(context, task, user);
            }
        }else{//属于退回工作项
            this.completeComeBackWorkItemAndGoToReturnPoint(context, task, user);
        }
    }

    /**
     * <P>撤回任务
     * </p>
     * @param oldWorkItemId
     * @param processId
     * @param withdrawType
     * @throws Exception
     */
    @Override
    public void withdrawTask(String oldWorkItemId, String processId, Integer withdrawType, String userId) throws Exception {
        // Takes back a completed task. The task is read from storage with its instance, must be
        // Complete and must not be a compensate, dispatch or cooperate item or belong to a dynamic
        // group. A null withdrawType or CheckCanWithdraw first verifies nothing has happened
        // since, before locking; ForceWithdraw skips that check. Both then run forceWithdrawTask
        // with the old task's activity and activity instance on the context, and any other type
        // throws. The instance state is queued for update before unlocking.
        TaskInfo oldTask = this.getDoneTaskWithInstance(oldWorkItemId, processId);
        if (oldTask == null) {
            throw new WorkflowException("已完成任务中不存在此任务："+oldWorkItemId);
        }
        UserInfo user = this.getEngine().bussDataService().managerData().getUserById(userId);
        checkExist(oldTask, user);
        if (oldTask.getTaskInnerStatus() != TaskInnerStatus.Complete) {
            throw new WorkflowException("只有已经完成的任务才能撤回.");
        }
        if (oldTask.getTaskInnerType() == TaskInnerType.CompensateWorkItem) {
            throw new WorkflowException("补偿任务不能撤回.");
        }
        if (oldTask.getTaskInnerType() == TaskInnerType.DispatchWorkItem) {
            throw new WorkflowException("分派的任务不能撤回");
        }
        if (oldTask.getTaskInnerType() == TaskInnerType.CooperateWorkItem) {
            throw new WorkflowException("协作任务不能撤回");
        }
        if (oldTask.isDynamicGroup()) {
            throw new WorkflowException("动态分组的单不能撤回");
        }

        WorkflowContext context = this.getEngine().executeService()
                .buildWorkflowContext(null, oldTask.getInstance(), user);
        if (withdrawType == null || withdrawType == TaskWithdrawType.CheckCanWithdraw.ordinal()) {
            this.checkCanWithdrawTask(context, oldTask, user);
        }
        this.getEngine().executeService().lockWorkflowInstance(context);

        // 应用要操作的任务
        context.setCurrentActivity(context.getDefinition().getActivity(oldTask.getActivityId()));
        // Set directly from the old task rather than through applyTask.
        context.setCurrentActivityInstance(oldTask.getActivityInstance());

        if (withdrawType == null || withdrawType == TaskWithdrawType.CheckCanWithdraw.ordinal()) {
            this.forceWithdrawTask(context, oldTask, user);
        } else if (withdrawType == TaskWithdrawType.ForceWithdraw.ordinal()) {
            this.forceWithdrawTask(context, oldTask, user);
        } else {
            throw new WorkflowException("撤回任务参数错误");
        }

        context.getUpdateList().update(oldTask.getInstance().getInstanceState());

        this.getEngine().executeService().unlockInstance(context);
    }

    /**
     * <P>强制撤回任务
     * </p>
     * @param context
     * @param oldTask
     * @param user
     * @throws Exception 
     */
    private void forceWithdrawTask(WorkflowContext context, TaskInfo oldTask, UserInfo user) throws Exception {
        // Rewinds the instance to the old task's activity. Everything reachable forward from its
        // state is collected, the open items there closed as Withdraw, firing TaskBeWithdraw, and
        // their timers cancelled; the old state is reopened and the later states and transitions
        // removed. A new withdraw item on the old activity instance and execution, with the old
        // split data, joins the to-do set, and TaskWithdraw fires for the old task. Example: A
        // done and B open gives B's items cancelled, A Running and a new item at A.
        Date now = GeneralUtil.Now();
        List<StateInfo> allActIns = new ArrayList<StateInfo>(context.getInstance().getStateInfos());
        CollectionUtil.orderBy(allActIns, x -> x.getSeqNumber());

        List<StateTransitionInfo> allTransIns = new ArrayList<StateTransitionInfo>(context.getInstance().getStateTransitions());
        CollectionUtil.orderBy(allTransIns,x -> x.getSeqNumber());

        List<StateTransitionInfo> needClearTrans = new ArrayList<StateTransitionInfo>();
        List<StateInfo> needClearActIns = new ArrayList<StateInfo>();
        // The old task's own state is the start; it is reopened, not cleared.
        StateInfo startActIns = CollectionUtil.findOne(allActIns, t -> t.getActivityInstanceId().equals(oldTask.getActivityInstanceId()));
        this.getNeedClearTransitionInstance(allTransIns, allActIns, startActIns, needClearTrans, needClearActIns);

        // 取消指定活动实例下的所有任务
        this.forceCloseInstanceAllWorkItem(context, TaskBusiStatus.Withdraw, needClearActIns, null, null);

        // 取消活动的定时器
        this.cancelActivityTimer(context, needClearActIns);

        // 清除活动实例和迁移实例
        this.clearActivityInstanceAndTransitionInstance(context, oldTask.getInstance(),
                oldTask.getActivityGuid(), startActIns, needClearTrans, needClearActIns, user, now);

        TaskInfo newTask = oldTask.createWithdrawWorkItem(context, now, user.getUserId());
        newTask.setNote(context.getNote());

        // 最后添加新任务到代办任务
        newTask.setActivityInstance(oldTask.getActivityInstance());
        // The new item reuses the old task's execution, found by id.
        ExecutionInfo execution = CollectionUtil.findOne(context.getInstance().getExecutionInfos(), t -> t.getExecutionId().equals(oldTask.getExecutionId()));
        newTask.setExecution(execution);
        newTask.copySplitFrom(oldTask);
        context.getInstance().addToDoTask(context, newTask);

        // 启动[任务撤回]事件
        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeTaskEvent(context, oldTask, EventType.TaskWithdraw);
    }

    /**
     * <P>判断是否可以撤回
     * </p>
     * @param context
     * @param oldTask
     * @param user
     * @throws Exception 
     */
    public void checkCanWithdrawTask(WorkflowContext context, TaskInfo oldTask, UserInfo user) throws Exception {
        // Refuses when the instance is not running, when an automatic or notification trace was
        // created after the old task's activity instance, or when any done task or any Processing
        // to-do item was created after the old task.
        oldTask.getInstance().checkRunning();

        boolean isOnlyManualActivityAfterWorkItem = this.isOnlyManualActivityAfterWorkItem(oldTask.getActivityInstance().getCreatedOn(), oldTask.getInstanceId(), context.getProcessInfo().getProcessId());
        if (!isOnlyManualActivityAfterWorkItem) {
            throw new WorkflowException("不能撤回任务，因为已经执行了业务处理过程或者发出了通知");
        }

        // Any done task created after the old task blocks the withdraw, whoever completed it.
        boolean isOtherUserDone = CollectionUtil.any(context.getInstance().getTaskDoneInfos(), t -> t.getCreatedOn().after(oldTask.getCreatedOn()));
        if (isOtherUserDone) {
            throw new WorkflowException("不能撤回任务，因为其他人已经处理了");
        }

        // Only Processing items count; later items still New do not block.
        boolean isOtherUserProcessing = CollectionUtil.any(context.getInstance().getToDoTaskInfos(),
                                                           t -> t.getTaskInnerStatus() == TaskInnerStatus.Processing
                                                                  && t.getCreatedOn().after(oldTask.getCreatedOn()));
        if (isOtherUserProcessing) {
            throw new WorkflowException("不能撤回任务，因为其他人正在处理任务");
        }
    }

    /**
     * <P>判断指定时间之后的活动是否只有手工活动（没有自动活动和通知活动）</p>
     * @throws Exception 
     */
    private boolean isOnlyManualActivityAfterWorkItem(Date afterTraceTime, String instanceId, String processId) throws Exception {
        // Reloads the instance state from storage rather than using the context's copy, and
        // reports false as soon as a trace created strictly after afterTraceTime is an automatic
        // or notification activity.
        boolean isOnlyManualActivityAfterWorkItem = true;
        InstanceState instanceState = this.getEngine().bussDataService().instanceData().getInstanceStateByInstanceId(instanceId, processId);
        List<ActivityInstanceInfo> allTraces = instanceState.getInstanceInfo().getActivityInstanceInfos();
        List<ActivityInstanceInfo> afterTraces = new ArrayList<>();
        for (ActivityInstanceInfo traceInfo : allTraces) {
            if (traceInfo.getCreatedOn().after(afterTraceTime)) {
                afterTraces.add(traceInfo);
            }
        }

        for (ActivityInstanceInfo traceInfo : afterTraces) {
            ActivityType activityType = traceInfo.getActivityType();
            if (activityType == ActivityType.AutoActivity || activityType == ActivityType.NotificationActivity) {
                isOnlyManualActivityAfterWorkItem = false;
                break;
            }
        }

        return isOnlyManualActivityAfterWorkItem;
    }

    /**
     * <P>撤销流程
     * </p>
     * @param instanceId
     * @param userId
     * @throws Exception
     */
    @Override
    public void cancelWorkflow(String instanceId, String processId, String userId) throws Exception {

        // Cancels a whole instance by id: a null id, an unknown instance or an invalid user is
        // rejected first.
        if (null == instanceId) {
            throw new WorkflowException("未配置实例ID参数。");
        }
        InstanceState instanceState = this.getEngine().bussDataService()
                .instanceData().getInstanceStateByInstanceId(instanceId, processId);
        if (instanceState == null) {
            throw new WorkflowException("实例不存在，或者已处理完。");
        }
        UserInfo user = this.getEngine().bussDataService().managerData()
                .getUserById(userId);
        checkUser(user);

        this.cancelWorkflow(instanceState.getInstanceInfo(), user);
    }

    /**
     * <P>撤销流程</p>
     * @param instance
     * @param user
     * @throws Exception
     */
    private void cancelWorkflow(InstanceInfo instance, UserInfo user) throws Exception {
        // The context is forced, then locked. The instance becomes Cancel with completion user and
        // time. Each to-do item is cancelled, its activity instance saved and it is moved to the
        // done set through completeTaskToDb, skipping the form id, duration and code sync of
        // completeTask, and TaskTerminate fires with the item applied. All executable timers are
        // cancelled, WorkflowCancel fires, the history-table transfer check and the parent
        // instance continuation run, then the lock is released.
        WorkflowContext context = this.getEngine().executeService()
                .buildWorkflowContext(null, instance, user);
        context.setForce(true);
        this.getEngine().executeService().lockWorkflowInstance(context);
        Date now = GeneralUtil.Now();
        instance.setInstanceStatus(InstanceStatus.Cancel);
        instance.setCompletedBy(user.getUserId());
        instance.setCompletedOn(now);

        // The loop removes items from the instance, so it walks a copy.
        List<TaskInfo> lstWorkItem = new ArrayList<>(
                instance.getToDoTaskInfos());
        for (TaskInfo workItem : lstWorkItem) {
            workItem.cancelWorkflow(now, user.getUserId());
            instance.saveToInstanceState(workItem.getActivityInstance());
            this.completeTaskToDb(context, workItem);
            instance.removeFromInstanceState(workItem);
            context.applyTask(workItem);
            
            // 启动[任务终止后]事件
            IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
            eventDealerService.executeTaskEvent(context, workItem, EventType.TaskTerminate);
        }
        context.getUpdateList().update(instance);
        // A null list cancels every executable timer.
        this.cancelActivityTimer(context, null);

        // 启动[流程撤销]事件
        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeWorkflowEvent(context, EventType.WorkflowCancel);
        
        this.getEngine().executeService().checkTransferInstanceDataToHisTable(context);
        this.getEngine().executeService().continueExecuteParentInstance(context);
        
        this.getEngine().executeService().unlockInstance(context);
    }

    /**
     * <P>关闭流程
     * </p>
     * @param instanceId
     * @param userId
     * @throws Exception
     */
    @Override
    public void closeWorkflow(String instanceId, String processId, String userId) throws Exception {

        if (null == instanceId) {
            throw new WorkflowException("未配置实例ID参数。");
        }
        InstanceState instanceState = this.getEngine().bussDataService()
                .instanceData().getInstanceStateByInstanceId(instanceId, processId);
        if (instanceState == null) {
            throw new WorkflowException("实例不存在，或者已处理完。");
        }
        UserInfo user = this.getEngine().bussDataService().managerData()
                .getUserById(userId);
        checkUser(user);

        this.closeWorkflow(instanceState.getInstanceInfo(), user);
    }

    private void closeWorkflow(InstanceInfo instance, UserInfo user) throws Exception
    {
        // Closes an instance as complete. It follows the same steps as cancellation, except that
        // the status is Complete, the context is not forced and each item is closed rather than
        // cancelled; it fires the same TaskTerminate and WorkflowCancel events.
        WorkflowContext context = this.getEngine().executeService().buildWorkflowContext(null, instance, user);
        this.getEngine().executeService().lockWorkflowInstance(context);

        Date now = GeneralUtil.Now();

        instance.setInstanceStatus(InstanceStatus.Complete);
        instance.setCompletedBy(user.getUserId());
        instance.setCompletedOn(now);

        List<TaskInfo> lstWorkItem = new ArrayList<TaskInfo>(instance.getToDoTaskInfos());

        for (TaskInfo workItem : lstWorkItem)
        {
            workItem.closeWorkflow(now, user.getUserId());
            instance.saveToInstanceState(workItem.getActivityInstance());
            this.completeTaskToDb(context, workItem);
            instance.removeFromInstanceState(workItem);

            context.applyTask(workItem);

            IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
            eventDealerService.executeTaskEvent(context,workItem, EventType.TaskTerminate);
        }

        context.getUpdateList().update(instance);

        cancelActivityTimer(context, null);

        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeWorkflowEvent(context,EventType.WorkflowCancel);

        this.getEngine().executeService().checkTransferInstanceDataToHisTable(context);

        getEngine().executeService().continueExecuteParentInstance(context);
        
        this.getEngine().executeService().unlockInstance(context);
    }

    @Override
    public void suspendWorkflow(String instanceId, String processId, String userId) throws Exception
    {
        // Suspends an instance: status Suspend with suspending user and time, each to-do item
        // suspended and its row updated, instance and state queued for update, WorkflowSuspend
        // fired. Timers are left as they are.
        if (instanceId == null)
        {
            throw new WorkflowException("未配置实例ID参数。");
        }

        InstanceState instanceState = this.getEngine().bussDataService().instanceData().getInstanceStateByInstanceId(instanceId, processId);
        if (instanceState == null)
        {
            throw new WorkflowException("实例不存在，或者已处理完。");
        }

        UserInfo user = this.getEngine().bussDataService().managerData().getUserById(userId);
        checkUser(user);

        InstanceInfo instance = instanceState.getInstanceInfo();
        WorkflowContext context = this.getEngine().executeService().buildWorkflowContext(null, instance, user);
        this.getEngine().executeService().lockWorkflowInstance(context);

        Date now = GeneralUtil.Now();

        instance.setInstanceStatus(InstanceStatus.Suspend);
        instance.setSuspendedBy(user.getUserId());
        instance.setSuspendedOn(now);

        // Items are suspended in place and stay in the to-do set.
        List<TaskInfo> lstWorkItem = new ArrayList<TaskInfo>(instance.getToDoTaskInfos());

        for (TaskInfo workItem : lstWorkItem)
        {
            workItem.suspendTask(now, user.getUserId());
            workItem.set_TableName(context.getProcessInfo().getTaskTable());
            context.getUpdateList().update(workItem);
        }

        context.getUpdateList().update(instance);
        context.getUpdateList().update(instanceState);

        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeWorkflowEvent(context, EventType.WorkflowSuspend);

        this.getEngine().executeService().unlockInstance(context);
    }

    @Override
    public void activateWorkflow(String instanceId, String processId, String userId) throws Exception 
    {
        // Resumes an instance: status Running with resuming user and time, each to-do item
        // activated in place and its row updated, instance and state queued, WorkflowResume fired.
        if (instanceId == null)
        {
            throw new WorkflowException("未配置实例ID参数。");
        }

        InstanceState instanceState = this.getEngine().bussDataService().instanceData().getInstanceStateByInstanceId(instanceId, processId);
        if (instanceState == null)
        {
            throw new WorkflowException("实例不存在，或者已处理完。");
        }

        UserInfo user = this.getEngine().bussDataService().managerData().getUserById(userId);
        checkUser(user);

        InstanceInfo instance = instanceState.getInstanceInfo();
        WorkflowContext context = this.getEngine().executeService().buildWorkflowContext(null, instance, user);
        this.getEngine().executeService().lockWorkflowInstance(context);

        Date now = GeneralUtil.Now();

        instance.setInstanceStatus(InstanceStatus.Running);
        instance.setResumedBy(user.getUserId());
        instance.setResumedOn(now);
        
        List<TaskInfo> lstWorkItem = new ArrayList<TaskInfo>(instance.getToDoTaskInfos());

        for (TaskInfo workItem : lstWorkItem)
        {
            workItem.activateTask(now, user.getUserId());
            workItem.set_TableName(context.getProcessInfo().getTaskTable());
            context.getUpdateList().update(workItem);
        }

        context.getUpdateList().update(instance);
        context.getUpdateList().update(instanceState);

        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeWorkflowEvent(context, EventType.WorkflowResume);

        this.getEngine().executeService().unlockInstance(context);
    }

    @Override
    public void autoCalculateDueDay(int nextCalculateMinutesInterval) throws Exception
    {

        // Scheduled pass that updates due-day status. All candidates share one now, and items
        // without a due time are skipped. Each item runs in its own engine.run call with errors
        // wrapped in AppException and logged, so one failing item does not stop the rest.
        log.debug("自动计算时限开始执行");

        Date now = GeneralUtil.Now();

        List<TaskInfo> workItems = this.getEngine().instanceService().getNeedCalculdateDueDayWorkItems(now);

        if (workItems != null && workItems.size() > 0)
        {
            ICalendarService calendar = this.getEngine().calendarService();

            for (TaskInfo item : workItems)
            {
                if (item.getDueDayTime() == null)
                {
                    continue;
                }

                try
                {
                    this.getEngine().run((o) -> {

                        try
                        {
                            this.calculateExpiredDuration(item.getTaskId(),item.getProcessId(), calendar, nextCalculateMinutesInterval, now);
                        }
                        catch (Exception e)
                        {
                            throw new AppException(e);
                        }

                    }, "计算任务时限");
                }
                catch (Exception ex)
                {
                    log.error("error when calculate expired duration.", ex);
                }
            }
        }

        log.debug("自动计算时限结束执行");
    }

    private void calculateExpiredDuration(String workItemId, String processId,ICalendarService calendar, int nextCalculateMinutesInterval, Date now) throws Exception 
    {
        // Updates one item's due-day status. Load failures are logged and the item skipped; items
        // whose EnableExpired is not 1, or whose activity no longer has EnableExpired, are left
        // alone. Example with due 10:00 and warning 09:30: at 09:45 the status becomes Warn and
        // the next calculation is 10:00. At 10:20 with a 15-minute interval it becomes Expired,
        // ExpiredLast is the calendar duration from 10:00 to 10:20 and the next calculation is
        // 10:35. At 09:00 the times and ExpiredLast are refreshed, the next calculation is 09:15
        // and the status stays.
        TaskInfo task = null;
        try
        {
            task = this.getWorkItemWithTaskAndTrace(workItemId, processId);
        }
        catch (Exception ee)
        {
            log.error(ee.getMessage());
        }
        if (task == null)
            return;

        if (task.getEnableExpired().intValue() != 1)
        {
            return;
        }

        // The first user builds the context and becomes the acting user if the item is
        // auto-submitted on expiry.
        UserInfo user = this.getTaskFirstUser(task);
        WorkflowContext context = this.getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);
        context.applyTask(task);
        if (!context.getCurrentActivity().EnableExpired)
        {
            return;
        }
       
        
        if (task.getDueDayTime() == null)
        {
            throw new Exception("任务未设置到期时间：" + task.getTaskId());
        }

        // Taken only after the checks that return without changes.
        this.getEngine().executeService().lockWorkflowInstance(context);

        
        // 处在警告状态
        if (task.getDueDayWarnTime() != null 
        && task.getDueDayWarnTime().getTime() <= now.getTime()
        && now.getTime() < task.getDueDayTime().getTime())
        {
            task.setTaskDueDayStatus(DueDayStatus.Warn);
            task.setDueDayCalculateTime(now);
            // During the warning window the next calculation is the due time, cut to the minute.
            task.setDueDayNextCalculateTime(this.cutTimeToMinutes(task.getDueDayTime()));
            task.set_TableName(context.getProcessInfo().getTaskTable());

            context.getUpdateList().update(task);
          
            this.getEngine().executeService().unlockAndCheckInstanceEnd(context);
            
            return;
        }
        
        

        // A time equal to the due time does not count as expired.
        boolean isExpired = now.getTime() > task.getDueDayTime().getTime();

        boolean isFirstExpired = true; //是否第一次逾期
        // The stored status is read before it is overwritten, so onWorkItemExpired fires
        // TaskExpired only on the first expired pass.
        if (task.getDueDayStatus() == DueDayStatus.Expired.ordinal())
        {
            isFirstExpired = false;
        }

        task.setDueDayCalculateTime(now);
        task.setExpiredLast(calendar.calculateDuration(task.getDueDayTime(), now));
        // Next calculation is now plus the interval, cut to the minute.
        task.setDueDayNextCalculateTime(this.cutTimeToMinutes(GeneralUtil.addMinutes(now, nextCalculateMinutesInterval))); //设置下一次计算时间
        if (isExpired)
            task.setTaskDueDayStatus(DueDayStatus.Expired);

        task.set_TableName(context.getProcessInfo().getTaskTable());
        context.getUpdateList().update(task);

        if (isExpired)
        {
            this.onWorkItemExpired(context,task, isFirstExpired);
        }

       
        this.getEngine().executeService().unlockAndCheckInstanceEnd(context);
    }

    /** 
     获取任务的第一个审批者
    
     @param task
     @return
    */
    private UserInfo getTaskFirstUser(TaskInfo task)
    {
        // Picks a representative user: the accepted user; else the first user-type assignee; else
        // the first member of the first role-type assignee whose role has members; else null.
        // Example: a single role assignee R with members X and Y gives X. Types are compared with
        // TaskUserType ordinals.
        String userId = "";
        if (!StringUtils.isEmpty(task.getUserId()))
        {
            userId = task.getUserId();
            return this.getEngine().bussDataService().managerData().getUserById(userId);
        }

        //指定人员优先
        for (TaskUserInfo userItem : task.getTaskUsers())
        {
            if (userItem.getUserType() == TaskUserType.User.ordinal())
                return this.getEngine().bussDataService().managerData().getUserById(userItem.getUserId());
        }

        for (TaskUserInfo userItem : task.getTaskUsers())
        {
            if (userItem.getUserType() == TaskUserType.Role.ordinal())
            {
                List<UserInfo> users = this.getEngine().bussDataService().managerData().getUsersByRole(userItem.getUserId());
                if (users != null && !users.isEmpty())
                {
                    return users.get(0);
                }
            }  
        }

        return null;
    }

    private void onWorkItemExpired(WorkflowContext context,TaskInfo task, boolean isFirstExpired) throws Exception 
    {
        // Handles an item found expired. TaskExpired fires only the first time. If the activity
        // has IsExpiredGoOn, the item is auto-submitted as the context user, moved to the done set
        // and stripped of open children; for a dynamic group, the other open items of the activity
        // instance are auto-submitted the same way. When checkActivityComplete then passes, the
        // trace finishes and the workflow continues from the activity.
        UserInfo user = context.getCurrentUser();
        Activity currentActivity = context.getCurrentActivity();
        // 首次逾期时触发任务过期事件
        if (isFirstExpired)
        {
            IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
            eventDealerService.executeTaskEvent(context,task, EventType.TaskExpired);
        }

        if (currentActivity.IsExpiredGoOn)
        {
            Date now = new Date();

            task.completeWorkItem(user, now, TaskBusiStatus.AutoSubmit);

            this.completeTask(context, task);

            this.forceCloseChildWorkItems(context, task, now, context.getCurrentUser());

            if (task.isDynamicGroup())
            {
                List<TaskInfo> allWorkItems = CollectionUtil.select(context.getInstance().getTaskInfos(), e -> e.getActivityInstanceId().equals(task.getActivityInstanceId()), e -> e);
                for (TaskInfo otherItem : allWorkItems)
                {
                    if (otherItem.canProcess())
                    {
                        otherItem.completeWorkItem(user, now, TaskBusiStatus.AutoSubmit);
                        this.completeTask(context, otherItem);
                        // 关闭子任务
                        this.forceCloseChildWorkItems(context,  otherItem, now, context.getCurrentUser());
                    }
                }
            }

            // The workflow moves on only when no to-do and no pending return are left in the
            // activity instance.
            boolean isComplete = this.checkActivityComplete(context, task.getActivityInstanceId());

            if (isComplete)
            {
                task.getActivityInstance().finishTrace(user, now);

                this.getEngine().executeService().continueExecuteWorkflow(context, currentActivity.ActivityId);
            }
        }
    }

    

    /**
     移除秒级别
     @param time
     @return Date
    */
    private Date cutTimeToMinutes(Date time)
    {
        // Drops seconds and milliseconds: 10:15:42.350 becomes 10:15:00.000, so calculation times
        // fall on whole minutes.
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
       

        //秒和毫秒一起改为0
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    @Override
    public void autoRemind() throws Exception 
    {
        // Scheduled pass that sends reminders for the items the instance service selects at now,
        // each in its own engine.run call with errors logged per item.
        log.debug("自动提醒开始执行");

        Date now = GeneralUtil.Now();
        List<TaskInfo> workItems = this.getEngine().instanceService().getAutoRemindWorkItems(now);
        if (workItems != null && workItems.size() > 0)
        {
            for (TaskInfo item : workItems)
            {
                try
                {
                    this.getEngine().run((o) -> {

                        try
                        {
                            this.sendAutoRemind(item.getTaskId(), item.getProcessId(), now);
                        }
                        catch (Exception e)
                        {
                            throw new AppException(e);
                        }

                    }, "自动提醒");
                }
                catch (Exception ex)
                {
                    log.error("Error when send auto remind.", ex);
                }
            }
        }

        log.debug("自动提醒结束执行");
    }

    private void sendAutoRemind(String taskId, String processId, Date now) throws Exception {
        // Sends one reminder. Items that no longer need one are skipped. The context user is the
        // first assignee's user id, replaced by the accepted user when set. After the AutoRemind
        // notification the last reminder time is set, the count raised by one, for example 2 to 3,
        // and the row updated.
        TaskInfo task = this.getWorkItemWithTaskAndTrace(taskId, processId);
        if (task == null)
        {
            return;
        }

        if (!task.isNeedAutoRemind())
            return;

        // 第一个审批人的上下文
        String userId = "";
        if (task.getTaskUsers() != null && task.getTaskUsers().size() > 0)
        {
            userId = task.getTaskUsers().get(0).getUserId();
        }

        if (!StringUtils.isEmpty(task.getUserId()))
        {
            userId = task.getUserId();
        }

        WorkflowContext context = this.getEngine().executeService().buildWorkflowContext(null, task.getInstance(), userId);
        Activity currentActivity = context.getDefinition().getActivity(task.getActivityId());
        context.setCurrentActivity(currentActivity);

        this.getEngine().executeService().lockWorkflowInstance(context);

        this.getEngine().executeService().sendNotification(context,context.getCurrentActivity(), task, MessageSendMoment.AutoRemind);

        task.setLastRemindOn(now);
        task.setRemindCount(task.getRemindCount() + 1);
        task.set_TableName(context.getProcessInfo().getTaskTable());

        context.getUpdateList().update(task);

        this.getEngine().executeService().unlockAndCheckInstanceEnd(context);
    }

    @Override
    public void expiredRemind() throws Exception  {
        // Scheduled pass for overdue reminders, built like autoRemind.
        log.debug("过期提醒开始执行");

        Date now = GeneralUtil.Now();
        List<TaskInfo> workItems = this.getEngine().instanceService().getExpiredRemindWorkItems(now);
        if (workItems != null && workItems.size() > 0)
        {
            for (TaskInfo item : workItems)
            {
                try
                {
                    this.getEngine().run((o) -> {

                        try
                        {
                            this.sendExpiredRemind(item.getTaskId(), item.getProcessId(), now);
                        }
                        catch (Exception e)
                        {
                            throw new AppException(e);
                        }

                    }, "过期提醒");
                }
                catch (Exception ex)
                {
                    log.error("Error when send expired remind.", ex);
                }
            }
        }

        log.debug("过期提醒结束执行");
    }

    private void sendExpiredRemind(String taskId,String processId, Date now) throws Exception {

        // Sends one overdue reminder as the task's first user: TaskExpired notification, last
        // overdue reminder time set, count raised by one and the row updated.
        TaskInfo task = this.getWorkItemWithTaskAndTrace(taskId,processId);
        if (task == null)
        {
            return;
        }

        if (!task.isNeedExpiredRemind())
            return;

        UserInfo user = this.getTaskFirstUser(task);
        WorkflowContext context = this.getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);
        context.applyTask(task);

        this.getEngine().executeService().lockWorkflowInstance(context);

        this.getEngine().executeService().sendNotification(context,context.getCurrentActivity(), task, MessageSendMoment.TaskExpired);

        task.setLastExpiredRemindOn(now);
        task.setExpiredRemindCount(task.getExpiredRemindCount() + 1);
        task.set_TableName(context.getProcessInfo().getTaskTable());
        context.getUpdateList().update(task);

        this.getEngine().executeService().unlockAndCheckInstanceEnd(context);
    }

    /**
     是否启用了分表
     @return 
    */
    @Override
    public boolean isSplitTaskTable()
    {
        // Split task tables are on only when PAM_SPLITWFTASK equals 1 by Convert.equals; a missing
        // setting means off.
        String paraSplitTask = this.getEngine().definitionService().getSettingValue("PAM_SPLITWFTASK");
        if (paraSplitTask == null)
        {
            return false;
        }

        return Convert.equals(paraSplitTask, "1");
    }

    /** 
     获取待办任务表名
    
     @param processId
     @return
    */
    @Override
    public String getTodoTaskTableName(String processId)
    {

        // With no process id the default name is SYS_WFTASK, or SYS_WFTASKTODO when tables are
        // split; otherwise the process's configured task table is used, and an unknown process
        // throws.
        if (StringUtils.isBlank(processId))
        {
            String taskTable = "TASK";
            if (this.isSplitTaskTable())
            {
                taskTable = "TASKTODO";
            }
            return "SYS_WF" + taskTable;
        }
        else
        {
            ProcessInfo processInfo = this.getEngine().bussDataService().definitionData().getProcessById(processId);
            if (processInfo == null)
            {
                throw new WorkflowException("流程定义：" + processId + " 找不到！");
            }

            return processInfo.getTaskTable();
        }
    }

    /** 
     获取已办任务表名
    
     @param processId
     @return
    */
    @Override
    public String getTaskDoneTableName(String processId)
    {
        // With no process id the default is SYS_WFTASK, or SYS_WFTASKDONE when split, so without
        // splitting the done name equals the to-do name, matching the in-place update in
        // completeTaskToDb; otherwise the process's done table is used.
        if (StringUtils.isBlank(processId))
        {
            String taskDoneTable = "TASK";
            if (this.isSplitTaskTable())
            {
                taskDoneTable = "TASKDONE";
            }

            return "SYS_WF" + taskDoneTable;
        }
        else
        {
            ProcessInfo processInfo = this.getEngine().bussDataService().definitionData().getProcessById(processId);
            if (processInfo == null)
            {
                throw new WorkflowException("流程定义：" + processId + " 找不到！");
            }

            return processInfo.getTaskDoneTable();
        }
    }

    @Override
    public void doTransferTask(WFTransferTaskArg arg) {
        // Hands every task of quitManId over to newManId in each process of the application. Per
        // process, the instances where the old user is an assignee are collected from the assignee
        // rows, the rows are transferred in bulk, then each instance's stored state is patched.
        // Any exception is wrapped in WorkflowException and stops the remaining processes.
        String newManId = arg.getNewManId();
        String quitManId = arg.getQuitManId();

        List<ProcessInfo> processes = getEngine().bussDataService().definitionData().getProcessByAppId(IThreePartyService.AppId());
        for (ProcessInfo process : processes)
        {
            try
            {
                Set<String> instanceIds = new HashSet<String>();
                List<TaskUserInfo> taskusers = getEngine().bussDataService().taskData().getTaskUserByProcessInfo(process, quitManId);
                if (taskusers != null && !taskusers.isEmpty())
                {
                    for (TaskUserInfo taskuser : taskusers)
                    {
                        instanceIds.add(taskuser.getInstanceId());
                    }
                    getEngine().bussDataService().taskData().transferTaskToUser(process, newManId, quitManId);
                }

                for (String instanceId : instanceIds)
                {
                    this.updateInstanceStateTaskUsers(instanceId, process, newManId, quitManId);
                }
            }
            catch (Exception e)
            {
                throw new WorkflowException(e);
            }
        }

    }

    private void updateInstanceStateTaskUsers(String instanceId, ProcessInfo process, String newManId, String quitManId) throws Exception 
    {
        // Rewrites user-type assignees equal to quitManId in the instance's to-do items: id set to
        // newManId, name refreshed when that user exists, identity id recomputed, and the item's
        // names updated. When anything changed, every to-do item and the state are written back to
        // the process's tables.
        InstanceState insState = getEngine().bussDataService().instanceData().getInstanceStateByInstanceId(instanceId, process.getProcessId());
        if (insState == null)
            return;

        InstanceInfo instance = insState.getInstanceInfo();
        if (instance == null)
            return;

        List<TaskInfo> todo = instance.getToDoTaskInfos();
        boolean needUpdate = false;
        if (todo != null && !todo.isEmpty())
        {
            for (TaskInfo taskInfo : todo)
            {
                List<TaskUserInfo> taskusers = taskInfo.getTaskUsers();
                if (taskusers != null && !taskusers.isEmpty())
                {
                    for (TaskUserInfo taskuser : taskusers)
                    {
                        // Role and department entries are left as they are.
                        if (taskuser.getUserType().intValue() == TaskUserType.User.getValue() && StringUtils.equals(taskuser.getUserId(), quitManId))
                        {
                            taskuser.setUserId(newManId);
                            UserInfo user = getEngine().bussDataService().managerData().getUserById(newManId);
                            if (user != null)
                            {
                                taskuser.setUserName(user.getUserName());
                            }
                            taskuser.updateIdentityId();
                            needUpdate = true;
                        }
                    }
                }

                if (needUpdate)
                {
                    taskInfo.updateUserNames();
                }
            }
        }

        if (needUpdate)
        {
            insState.updateBeforeInsert();
            insState.set_TableName(process.getInstanceStateTable());

            for (TaskInfo taskInfo : todo)
            {
                taskInfo.set_TableName(process.getTaskTable());
            }
            getEngine().bussDataService().taskData().updateTask(todo);
            getEngine().bussDataService().instanceData().updateInstanceState(CollectionUtil.list(new InstanceState[] { insState }));
        }
    }

    public void doCancelTask(WFCancelTaskArg arg) throws Exception {

        // Cancels one task when the caller's CanDoIf condition holds for it; otherwise the
        // condition is logged and the call throws before locking. Under the lock the task is
        // cancelled, moved to the done set through completeTaskToDb and TaskCancel fires;
        // executeFinishedActivityInsIfNeed then closes the activity instance, and possibly the
        // instance, when nothing is left.
        TaskInfo task = getWorkItemWithTaskAndTrace(arg.getTaskId(), arg.getFlowId());
        InstanceInfo instance = task.getInstance();
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, instance, arg.getUserId());
        boolean cando = getEngine().executeService().evaluateCondition(context, arg.getCanDoIf(), null, task);
        if (!cando) {
            super.log.info("取消条件 : " + arg.getCanDoIf());
            throw new WorkflowException("不满足取消任务条件！");
        }

        getEngine().executeService().lockWorkflowInstance(context);
        task.cancelTask(GeneralUtil.Now(), arg.getUserId());
        completeTaskToDb(context, task);
        context.applyTask(task);

        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeTaskEvent(context, task, EventType.TaskCancel);

        executeFinishedActivityInsIfNeed(context, instance, task);

        getEngine().executeService().unlockAndCheckInstanceEnd(context);
    }

    private void executeFinishedActivityInsIfNeed(WorkflowContext context, InstanceInfo instance, TaskInfo task) throws Exception {
        // Runs after a cancel. When the activity instance has no to-do item left, its trace
        // finishes, is queued and saved; when every activity instance is then finished, the
        // instance is marked Cancel with completion time and user, all executable timers are
        // cancelled and WorkflowCancel fires. The workflow is not continued to later activities.
        List<TaskInfo> tasks = CollectionUtil.select(instance.getToDoTaskInfos(), t -> StringUtils.equals(t.getActivityInstanceId(), task.getActivityInstanceId()), t -> t);
        boolean activityInsFinished = false;
        if ((tasks == null) || tasks.isEmpty()) {
            activityInsFinished = true;
        }

        if (activityInsFinished) {
            task.getActivityInstance().finishTrace(GeneralUtil.Now(), context.getCurrentUserId());
            context.getUpdateList().update(task.getActivityInstance());
            instance.saveToInstanceState(task.getActivityInstance());

            boolean instanceFinished = false;
            List<ActivityInstanceInfo> actInsList = CollectionUtil.select(instance.getActivityInstanceInfos(), t -> !t.isFinish(), t -> t);
            if ((actInsList == null) || actInsList.isEmpty()) {
                instanceFinished = true;
            }

            if (instanceFinished) {

                instance.setCompletedOn(GeneralUtil.Now());
                instance.setCompletedBy(context.getCurrentUserId());
                instance.setInstanceStatus(InstanceStatus.Cancel);
                context.getUpdateList().update(instance);
                cancelActivityTimer(context, null);

                IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
                eventDealerService.executeWorkflowEvent(context, EventType.WorkflowCancel);
            }
        }
    }

    public CoTaskUsers queryCoTaskUsers(QueryCoTaskArg arg) throws Exception {
        // Lists candidate cooperation users for selector type 2 in the same way as
        // queryReassignUsers, after checking the task and user; other selector types return null.
        TaskInfo task = getWorkItemWithTaskAndTrace(arg.getTaskId(), arg.getFlowId());
        UserInfo user = getEngine().bussDataService().managerData().getUserById(arg.getUserId());
        checkExist(task, user);

        String userSelectorType = arg.getUserSelectorType();
        if (StringUtils.equals(userSelectorType, "2")) {

            WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);

            String where = getEngine().executeService().getSqlById(arg.getSelectorFilterId());
            ISqlParamService sqlParamService = ServiceContext.find(ISqlParamService.class);
            IEncoder encoder = new Encoder.SqlEncoder();
            if (StringUtils.isNotBlank(where)) {
                where = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstanceInfo(), where, encoder);
                where = sqlParamService.replaceParam(where, context.getInstance().getRecordTokens(), encoder);
            }
            String groupId = task.getDynamicGroup();
            Map<String, String> params = new HashMap<String, String>();
            ParamUtility.addParam(params, "PAM_WFNEXTNODEID", task.getActivityId());
            ParamUtility.addParam(params, "PAM_WFNEXTGROUPID", groupId);
            if (StringUtils.isNotBlank(where)) {
                where = ParamUtility.replaceParam(where, params, encoder);
            }

            String dealerType = arg.getDealerType();
            DynamicGroup dynamicGroup = new DynamicGroup();
            if (StringUtils.equalsIgnoreCase(dealerType, "SYS_ROLE")) {
                List<RoleInfo> roles = context.getEngine().bussDataService().managerData().getRoleInfos(where);
                for (RoleInfo role : roles) {
                    dynamicGroup.addRoleToGroup(groupId, role);
                }
            } else if (StringUtils.equalsIgnoreCase(dealerType, "SYS_USERS")) {
                List<UserInfo> users = context.getEngine().bussDataService().managerData().getUserInfos(where);
                dynamicGroup.addUserToGroup(groupId, users);
            } else if (StringUtils.equalsIgnoreCase(dealerType, "SYS_UNITDEPART")) {
                List<UnitDepartmentInfo> departments = context.getEngine().bussDataService().managerData().getDepartmentInfos(where);
                for (UnitDepartmentInfo dept : departments) {
                    dynamicGroup.addDepartmentToGroup(groupId, dept);
                }
            }

            return fromDynamicGroup(dynamicGroup);
        } else {
            return null;
        }
    }

    public static CoTaskUsers fromDynamicGroup(DynamicGroup dynamicGroup) {

        // Same flattening as fromDynamicGroupToReassignUsers into cooperation entries:
        // departments, roles, then users per group item.
        CoTaskUsers coTaskUsers = new CoTaskUsers();
        for (DynamicGroupItem groupItem : dynamicGroup.GroupItems) {

            List<UnitDepartmentInfo> departments = groupItem.getDepartments();
            for (UnitDepartmentInfo dept : departments) {
                CoTaskUser userElem = new CoTaskUser();
                userElem.setUserId(dept.getDepartId());
                userElem.setUserName(dept.getDepName());
                userElem.setUserType(TaskUserType.Department.getValue());
                coTaskUsers.getUsers().add(userElem);
            }

            List<RoleInfo> roles = groupItem.getRoles();
            for (RoleInfo role : roles) {
                CoTaskUser userElem = new CoTaskUser();
                userElem.setUserId(role.getRoleId());
                userElem.setUserName(role.getRoleName());
                userElem.setUserType(TaskUserType.Role.getValue());
                coTaskUsers.getUsers().add(userElem);
            }

            List<UserInfo> users = groupItem.getUsers();
            for (UserInfo userInfo : users) {
                CoTaskUser userElem = new CoTaskUser();
                userElem.setUserId(userInfo.getUserId());
                userElem.setUserName(userInfo.getUserName());
                userElem.setUserType(TaskUserType.User.getValue());
                coTaskUsers.getUsers().add(userElem);
            }
        }
        return coTaskUsers;
    }

    public void completeCooperateTask(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        // Completes a cooperate item on its own: validation, completion, move to the done set, its
        // trace finished and saved, open children closed. The workflow is not continued and the
        // parent task is untouched.
        Date now = GeneralUtil.Now();
        getEngine().executeService().validateBusinessProcess(context, task, user);
        task.completeWorkItem(user, now);
        completeTask(context, task);
        task.getActivityInstance().finishTrace(now, user.getUserId());
        task.getInstance().saveToInstanceState(task.getActivityInstance());
        forceCloseChildWorkItems(context, task, now, user);
    }

    /**
     * 创建协作任务
     * 一次性生成所有协作对象的协作任务
     */
    public void createCoTask(CreateCoTaskArg arg) throws Exception {
        // Creates cooperate items under the task, which may already be done. Selector type blank
        // or 0 sends them to the users who completed the previous or named activity, and a named
        // activity never completed throws with its name; type 1 uses that activity's full
        // participants, falling back to the target activity's participants when nothing is found;
        // other types send them to the caller's users at the task's own activity.
        TaskInfo task = getWorkItemWithTaskAndTrace(arg.getTaskId(), arg.getProcessId(), true);
        UserInfo user = getEngine().bussDataService().managerData().getUserById(arg.getUserId());
        checkExist(task, user);

        String userSelectorType = arg.getUserSelectorType();
        String coActivityId = StringUtils.isEmpty(arg.getActivityId()) ? task.getActivityId() : arg.getActivityId();
        if (StringUtils.isEmpty(userSelectorType) || StringUtils.equals(userSelectorType, "0")) {
            if ((arg.getActivityId() != null) && !CollectionUtil.any(task.getInstance().getTaskDoneInfos(), t -> t.getActivityId().equals(arg.getActivityId()))) {
                WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);
                Activity activity = context.getDefinition().getActivity(arg.getActivityId());
                throw new WorkflowException(String.format("流程环节[%s]未执行过，无法获得原处理人！", activity.ActivityName));
            }

            List<DynamicGroup> groups = queryCoTaskUsers(task.getInstance(), task, user, true, arg.getActivityId());
            cooperateTaskToUserByGroup(task, groups, coActivityId, arg.getNote(), user);
        } else if (StringUtils.equals(userSelectorType, "1")) {
            List<DynamicGroup> groups = queryCoTaskUsers(task.getInstance(), task, user, false, arg.getActivityId(), true);
            cooperateTaskToUserByGroup(task, groups, coActivityId, arg.getNote(), user);
        } else {
            List<CoTaskUser> users = arg.getUsers();
            // These items go to the task's own activity even when another activity id was given.
            cooperateTaskToUser(task, users, task.getActivityId(), arg.getNote(), user);
        }
    }

    private void cooperateTaskToUserByGroup(TaskInfo task, List<DynamicGroup> groups, String activityId, String node, UserInfo user) throws Exception {
        // An empty group list returns before any context or lock exists. Under the lock one
        // cooperate item is made per group item unless an open cooperate item for the same
        // activity and group id exists, so repeated calls add only missing groups. Each gets a new
        // activity instance, the group's participants as assignees, the source task as parent and
        // the activity's AutoUpdateTitle as 1 or 0.
        if ((groups == null) || groups.isEmpty()) {
            return;
        }

        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);
        context.applyTask(task);
        context.setCurrentActivity(context.getDefinition().getActivity(activityId));
        getEngine().executeService().lockWorkflowInstance(context);

        InstanceInfo instance = task.getInstance();
        for (DynamicGroup rgroup : groups) {
            for (DynamicGroupItem groupItem : rgroup.getGroupItems()) {

                final DynamicGroupItem groupItem1 = groupItem;
                TaskInfo existTask = CollectionUtil.findFirst(instance.getToDoTaskInfos(), t -> (t.getInnerTypeId() == TaskInnerType.CooperateWorkItem.getValue()) && t.getActivityId().equals(activityId) && t.getDynamicGroup().equals(groupItem1.getGroupId()));
                if (existTask != null) {
                    continue;
                }

                ActivityInstanceInfo actInsInfo = getEngine().executeService().createActivityInstance(context);
                // Only manual activities get an activity instance row inserted; every new activity
                // instance is saved in the instance state.
                if (context.getCurrentActivity().getActivityType() == ActivityType.ManualActivity) {
                    actInsInfo.set_TableName(context.getProcessInfo().getActivityInstanceTable());
                    context.getUpdateList().insert(actInsInfo);
                }
                context.getInstance().saveToInstanceState(actInsInfo);
                context.setCurrentActivityInstance(actInsInfo);
                String formId = getTaskFormId(context, context.getCurrentActivity().FormId);
                TaskInfo cooperateTask = getEngine().executeService().createCooperateWorkItem(context, "", 0, "", node, formId);

                // The source task becomes the parent, so forceCloseChildWorkItems on it cancels
                // these items when it completes.
                cooperateTask.setParentTaskId(task.getTaskId());
                cooperateTask.setDynamicGroup((groupItem.getGroupId() == null) ? "" : groupItem.getGroupId());
                cooperateTask.setDynamicGroupName(groupItem.getGroupName());
                cooperateTask.setExecution(context.getCurrentExecution());

                cooperateTask.getTaskUsers().clear();
                List<TaskUserInfo> workItemUsers = new ArrayList<TaskUserInfo>();
                for (DynamicGroupItem.ParticipantItem item : groupItem.getItems()) {
                    TaskUserInfo itemUser = new TaskUserInfo();
                    itemUser.setUserId(item.getId());
                    itemUser.setUserName(item.getName());
                    itemUser.setTaskUserType(item.getType());
                    workItemUsers.add(itemUser);
                }
                cooperateTask.addTaskUsers(context, workItemUsers);

                cooperateTask.setAutoUpdateTitle(Convert.toBoolean(context.getCurrentActivity().getAutoUpdateTitle()) ? 1 : 0);

                context.getInstance().addToDoTask(context, cooperateTask);
            }
        }

        getEngine().executeService().unlockAndCheckInstanceEnd(context);
    }

    private void cooperateTaskToUser(TaskInfo task, List<CoTaskUser> users, String activityId, String node, UserInfo user) throws Exception {
        // Per-user variant: skips users who already hold an open cooperate item at the activity,
        // by accepted user id, and creates each new item directly for the user's id, type and
        // name.
        if ((users == null) || users.isEmpty()) {
            return;
        }

        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);
        context.applyTask(task);
        context.setCurrentActivity(context.getDefinition().getActivity(activityId));
        getEngine().executeService().lockWorkflowInstance(context);

        InstanceInfo instance = task.getInstance();
        for (CoTaskUser u : users) {
            final CoTaskUser u1 = u;
            TaskInfo existTask = CollectionUtil.findFirst(instance.getToDoTaskInfos(), t -> (t.getInnerTypeId() == TaskInnerType.CooperateWorkItem.getValue()) && t.getActivityId().equals(activityId) && t.getUserId().equals(u1.getUserId()));
            if (existTask != null) {
                continue;
            }

            ActivityInstanceInfo actInsInfo = getEngine().executeService().createActivityInstance(context);
            if (context.getCurrentActivity().getActivityType() == ActivityType.ManualActivity) {
                actInsInfo.set_TableName(context.getProcessInfo().getActivityInstanceTable());
                context.getUpdateList().insert(actInsInfo);
            }
            context.getInstance().saveToInstanceState(actInsInfo);
            context.setCurrentActivityInstance(actInsInfo);
            String formId = getTaskFormId(context, context.getCurrentActivity().FormId);
            TaskInfo cooperateTask = getEngine().executeService().createCooperateWorkItem(context, u.getUserId(), u.getUserType(), u.getUserName(), node, formId);

            cooperateTask.setParentTaskId(task.getTaskId());
            cooperateTask.setAutoUpdateTitle(Convert.toBoolean(context.getCurrentActivity().getAutoUpdateTitle()) ? 1 : 0);
            context.getInstance().addToDoTask(context, cooperateTask);
        }

        getEngine().executeService().unlockAndCheckInstanceEnd(context);
    }


    /**
     * Returns formSql unchanged as the form id.
     */
    private String getTaskFormId(WorkflowContext context, String formSql) {
        return formSql;
    }

    private List<DynamicGroup> queryCoTaskUsers(InstanceInfo instance, TaskInfo task, UserInfo user, boolean onlyCompleteUser, String toActivityId) throws Exception {
        return queryCoTaskUsers(instance, task, user, onlyCompleteUser, toActivityId, false);
    }

    private List<DynamicGroup> queryCoTaskUsers(InstanceInfo instance, TaskInfo task, UserInfo user, boolean onlyCompleteUser, String toActivityId, boolean needDefault) throws Exception {
        // Resolves cooperation groups from earlier activities. An empty toActivityId means the
        // task's own activity, which selects the nearest completed manual predecessors; another id
        // searches back for that activity. Each candidate's latest completed task yields groups
        // through prepareReturnUsersForActivity with whole participant groups kept. When nothing
        // is found and needDefault is set, the participants of the target activity become the only
        // group.
        toActivityId = StringUtils.isEmpty(toActivityId) ? task.getActivityId() : toActivityId;

        List<StateInfo> previousActIns = StringUtils.equalsIgnoreCase(toActivityId, task.getActivityId()) ? getPreviousActivityInstance(instance, task) : getSpanPreviousActivityInstance(instance, task, toActivityId);
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, instance, user);

        List<DynamicGroup> groups = new ArrayList<DynamicGroup>();

        for (StateInfo fromIns : previousActIns) {
            String fromTraceId = fromIns.getActivityInstanceId();

            TaskInfo toTask = getCanReturnWorkItemByTraceId(instance, fromTraceId);
            ReturnToActivityUsers itemActivityUsers = prepareReturnUsersForActivity(context, instance, toTask, onlyCompleteUser, true);

            for (ReturnToActivityUserItem ruser : itemActivityUsers.activityUserItems) {
                for (DynamicGroup group : ruser.DynamicGroups) {
                    groups.add(group);
                }
            }
        }

        if (groups.isEmpty() && needDefault) {
            context.setCurrentActivity(context.getDefinition().getActivity(toActivityId));

            DynamicGroup dynamicGroup = context.getEngine().executeService().getParticipants(context, ParticipantUserType.Participant);
            groups.add(dynamicGroup);
        }

        return groups;
    }

    public List<ActivityData> GetReturnActivityByIds(GetActivityByIdsArg arg) throws Exception {
        // Returns the listed activities that the task can go back to. A blank flow id or id list
        // gives an empty list. The ids form a comma list; matching definition activities are kept
        // only when they are not the task's current activity and at least one done task exists for
        // them. Example: ids A,B,C, current B and done tasks only for A give [A].
        List<ActivityData> result = new ArrayList<ActivityData>();

        String flowId = arg.getFlowId();
        String taskId = arg.getTaskId();
        String activityIds = arg.getActivityIds();

        if (StringUtils.isBlank(flowId) || StringUtils.isBlank(activityIds)) {
            return result;
        } else {
            final List<String> activitiIds = StringUtils.stringToList(activityIds, ',');

            ProcessDefinitionInfo processdefinition = getEngine().instanceService().getProcessDefinitionInfo(flowId);
            ProcessDefinition definition = getEngine().definitionService().getProcessDefinitionByDefinitionId(processdefinition.getProcessDefinitionId());

            result = CollectionUtil.select(definition.Activities,
                    t -> activitiIds.contains(t.ActivityId),
                    t -> {
                        ActivityData actData = new ActivityData();
                        actData.setActivityId(t.ActivityId);
                        actData.setActivityName(t.ActivityName);
                        return actData;
                    });

            // The task must still be a to-do row; otherwise the call throws.
            TaskInfo task = getEngine().bussDataService().taskData().getTaskById(taskId, flowId);
            if (task == null)
                throw new WorkflowException("任务不存在或者已经处理完毕");

            InstanceState state = getEngine().bussDataService().instanceData().getInstanceStateByInstanceId(task.getInstanceId(), flowId);
            if (state == null)
                throw new WorkflowException("流程实列数据不存在");

            InstanceInfo instance = state.getInstanceInfo();
            List<TaskDoneInfo> lstDone = instance.getTaskDoneInfos();

            //排除当前活动环节，只保留已经执行过的环节
            result = CollectionUtil.select(result, t -> !StringUtils.equalsIgnoreCase(t.getActivityId(), task.getActivityId()) && CollectionUtil.findFirst(lstDone, t1 -> StringUtils.equalsIgnoreCase(t1.getActivityId(), t.getActivityId())) != null, t -> t);

            return result;
        }
    }

    public List<ActivityData> GetExecActivityByIds(WorkflowArg arg) throws Exception {
        List<ActivityData> result = new ArrayList<ActivityData>();

        String flowId = arg.getFlowId();
        if (StringUtils.isBlank(flowId)) return result;

        ProcessDefinitionInfo definitionInfo = getEngine().instanceService().getProcessDefinitionInfo(flowId);
        ProcessDefinition definition = getEngine().definitionService().getProcessDefinitionByDefinitionId(definitionInfo.getProcessDefinitionId());

        if (definition.Activities != null) {
            for (Activity t : definition.Activities) {
                ActivityType type = t.ActivityType;
                if (type != null) {
                    if (type == ActivityType.EndActivity ||
                            type == ActivityType.SplitActivity ||
                            type == ActivityType.AutoActivity) continue;
                }
                ActivityData actData = new ActivityData();
                actData.setActivityId(t.ActivityId);
                actData.setActivityName(t.ActivityName);
                result.add(actData);
            }
        }
        CollectionUtil.orderBy(result, t1 -> Convert.toInteger(t1.getActivityId()));
        return result;
    }
}
