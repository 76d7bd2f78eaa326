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

/**
 * 任务服务：提交各类工作项并推进流程。
 */
@Service("defaultITaskService")
public class TaskService extends BaseService implements ITaskService
{ 
    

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
        UserInfo user = getEngine().bussDataService().managerData().getUserById(arg.getUserId());
        if (user == null) throw new WorkflowException("未知用户：" + arg.getUserId());

        TaskInfo task = getTask(arg.getTaskId(), arg.getProcessId());
        log.info(String.format("提交任务,实例:%s,id:%s,活动:%s, 用户:%s", task.getInstanceId(), task.getRecordId(), task.getActivityName(), user.getUserId()));

        SubmitTaskResult result = new SubmitTaskResult();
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

        // The result type is stored as the enum ordinal, so reordering SubmitTaskResultType
        // changes the value returned. It is set only when doSubmitTask did not throw.
        result.setResultTypeId(SubmitTaskResultType.SubmitTaskSuccess.ordinal());
        return result;
    }

    private void setUIVars(Object dataSaveArg, WorkflowContext context)
    {
        // A null argument leaves the context's UI values untouched rather than clearing them.
        if (dataSaveArg == null) return;
       
        //绑定
        String argument = JSON.toJSONString(dataSaveArg,new SerializerFeature[] {SerializerFeature.WriteMapNullValue});
        JSONObject jsonArg, sharedArg;
        jsonArg = JSON.parseObject(argument);
        // Only the sharedArgument object is read; other fields of the argument are ignored. A
        // missing sharedArgument leaves an empty map.
        sharedArg = jsonArg == null ? null : jsonArg.getJSONObject("sharedArgument");

        Map<String, String> uiVars = new HashMap<String, String>();
        if (sharedArg != null)
            for (final Iterator<String> ite = sharedArg.keySet().iterator(); ite.hasNext();) {
                String key = ite.next();
                String value = sharedArg.getString(key);
                
                ParamUtility.addParam(uiVars, key, value);
            }
        context.setUIValues(uiVars);
    }

    @Override
    public void submitTask(WorkflowArg arg, String nextStepActivityUsersXml) throws Exception
    {
        UserInfo user = getEngine().bussDataService().managerData().getUserById(arg.getUserId());
        TaskInfo task = getTask(arg.getTaskId(), arg.getProcessId());

        log.info(String.format("提交任务,实例:%s,id:%s,活动:%s, 用户:%s", task.getInstanceId(), task.getRecordId(), task.getActivityName(), user.getUserId()));
        // An empty context is built first and then filled from the task's instance and user.
        WorkflowContext context = getEngine().executeService().buildWorkflowContext();
        context = getEngine().executeService().buildWorkflowContext(context, task.getInstance(), user);
        context.applyTask(task);

        NextStepUsers nextStepUsers = getEngine().executeService().parseNextStepActivityUsers(nextStepActivityUsersXml, context.getDefinition());
        context.setNextStepUser(nextStepUsers);

        //查询工作项状态，如果工作项被取消，则该工作项已经被处理过
        checkExistAndAcceptIt(context, task, user);

        doSubmitTask(context, task, user);
    }

    /**
     * Returns true and fills the result with NeedSelectUser when the caller has not selected users
     * yet and at least one next activity exists. A null AlreadySelectUser counts as not selected.
     */
    private boolean handleSelectUser(WorkflowContext context, SubmitTaskArg arg, TaskInfo task, SubmitTaskResult result) throws Exception
    {
        if (arg.getAlreadySelectUser() == null || !arg.getAlreadySelectUser())
        {
            WorkflowContext queryContext = buildQueryNextStepUsersContext(task, context.getCurrentUser(), null);
            NextStepUsers queryNextActivityResult = context.getEngine().executeService().queryNextStepActivities(queryContext);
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

    @Override
    public WorkflowContext buildQueryNextStepUsersContext(TaskInfo task, UserInfo user, Map<String, String> uiValues) throws Exception
    {
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null,task.getInstance(), user);
        // The current activity comes from the task's activity id. The UI values may be null.
        context.setCurrentActivity(context.getDefinition().getActivity(task.getActivityId()));
        context.setUIValues(uiValues);
        return context;
    }

	@Override
	public void doSubmitTask(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception
	{
		// The instance is locked before the serial number or any task state changes. The matching
		// unlock and the end-of-instance check run after the switch.
		context.getEngine().executeService().lockWorkflowInstance(context);

        //修改流水号
        updateInstanceCode(context, task);
		// Compensate and withdraw-come-back items change no task state here, but they still take
		// the lock, update the serial number and run the end check. Any other unlisted type
		// throws.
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

	private void completeWithdrawWorkItem(WorkflowContext context,
			TaskInfo task,UserInfo user ) throws Exception {
		Date now = GeneralUtil.Now();
        getEngine().executeService().validateBusinessProcess(context, task, user);

        task.completeWorkItem(user,now);
        completeTask(context, task);

        forceCloseChildWorkItems(context, task, now, user);
        // The trace is finished before the activity instance is saved, so the saved state carries
        // the finish time and user.
        task.getActivityInstance().finishTrace(now, user.getUserId());
        //工作项完成时间点，流程实例状态保存
        task.getInstance().saveToInstanceState(task.getActivityInstance());
 
        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeTaskEvent(context, task, EventType.TaskEnd);
 
        getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskSubmit);

        // The workflow continues from the withdrawn task's activity after the end event and the
        // notification.
        getEngine().executeService().continueExecuteWorkflow(context, task.getActivityId());

	}
	
    private void completeComeBackWorkItemAndReexecuteWorkflow(WorkflowContext context,TaskInfo task,UserInfo user) throws Exception
    {          
        if (task.getIsComeBackEnd()	==1)
        {
            completeComeBackWorkItemAndGoToReturnPoint(context, task,user );
            return;
        }

        ReturnHistoryInfo returnHistory = task.getInstance().getInstanceState().getReturnHistoryByComeBackWorkItem(task.getTaskId());

        List<ActivityInstanceInfo> fromTraces = new ArrayList<ActivityInstanceInfo>();
        List<StateInfo> fromActInstances = new ArrayList<StateInfo>();

        // This is the done task that started the return. Its position decides where the rewind
        // starts and which states and transitions are cleared.
        TaskInfo returnOriginTask = getDoneTaskWithInstance (task.getInstance(), task.getReturnOriginTaskId() );
 
        Date now = GeneralUtil.Now();
        context.getEngine().executeService().validateBusinessProcess(context, task, user);
        if (task.getIsComeBackEnd()	!=1)
        {
        	completeComeBackWorkItem(context, task, returnHistory, user);
        }

        // The sorting is done on copies ordered by SeqNumber, so the instance's own lists keep
        // their order. The clear lists start empty and are filled by getClearTransAndActInstList.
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
            startActIns = getClearTransAndActInstList(task.getInstance(), allActIns, allTransIns, task.getActivityId(), 
            returnOriginTask, needClearTrans, needClearActIns);
        }
        forceCloseInstanceAllWorkItem(context, TaskBusiStatus.Cancel, needClearActIns, fromTraces, fromActInstances);

        cancelActivityTimer(context, needClearActIns);
 
 
        clearActivityInstanceAndTransitionInstance(context, task.getInstance(), task.getActivityId(), startActIns, needClearTrans, needClearActIns, user, now);

        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeTaskEvent(context, task, EventType.TaskEnd);
 
        getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskSubmit);

        // With IsNotExecute equal to 1, the task is only closed. The re-execute event is not
        // raised and the workflow is not continued.
        if (task.getIsNotExecute() !=1)
        {
 
            eventDealerService.executeTaskEvent(context, task, EventType.TaskReexecute);
 
            // The workflow resumes from the state the rewind kept, not from the state of the task
            // just submitted.
            context.setCurrentState(startActIns);
            context.getEngine().executeService().continueExecuteWorkflow(context, task.getActivityId());
        }
    }

    public void completeComeBackWorkItemAndGoToReturnPoint(WorkflowContext context, TaskInfo task,UserInfo user)  throws Exception
    {
        // The workflow moves on only when there is no return history and the activity reports
        // complete. A come-back into a return point never continues here.
        boolean executeWorkflow = false;
 
        Date now = GeneralUtil.Now();
 
        // The history may be null. The item is still completed, and the null case is handled
        // below.
        ReturnHistoryInfo returnHistory = task.getInstance().getInstanceState().getReturnHistoryByComeBackWorkItem(task.getTaskId());
 
        completeComeBackWorkItem(context, task, returnHistory, user);

        if (returnHistory != null)
        { 
            goToReturnPoint(context, task, returnHistory, user);
 
        }
        else
        {
            IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
            eventDealerService.executeTaskEvent(context, task, EventType.TaskEnd);

            // Without a return history, the activity may still have other open tasks. The workflow
            // is continued only once it is complete.
            boolean activityComplete = checkActivityComplete(context, task.getActivityInstanceId());

            if (activityComplete)
            {
                executeWorkflow = true;
            }
        }

        if (executeWorkflow)
        { 
            // Remaining work items are closed using the current activity's cancel settings before
            // the business process is validated.
            closeWorkItemWhenTaskEnd(task, context, task.getInstanceId(), context.getCurrentActivity().IsEnableCancelTask, context.getCurrentActivity().CancelActivityIds, user, now);
            context.getEngine().executeService().validateBusinessProcess(context, task, user);

            getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskSubmit);
            if (task.getIsNotExecute() !=1)
            {
 
                context.getEngine().executeService().continueExecuteWorkflow(context, task.getActivityId());
 
        	}
        }
    }
 
    private void goToReturnPoint(WorkflowContext context, TaskInfo task, ReturnHistoryInfo returnHistory, UserInfo user) throws Exception
    {
 
        ActivityInstanceInfo fromActivityInstance = task.getActivityInstance();

        Date now = GeneralUtil.Now();
        List<ReturnHistoryInfo> lstReturnHistory = task.getInstance().getInstanceState().getReturnHistoryByFromWorkItemId(returnHistory.FromTaskId);
 
        // When the source task returned to several activities, each return gets its own history
        // record, and the come-back waits while any of them is still Processing. For example, if
        // task A returned to B and C and B comes back first, C is still Processing, so nothing
        // moves; the last one to finish builds the come-back task.
        boolean existProcessingHistory = CollectionUtil.any(lstReturnHistory, t-> t.getReturnStatus() == ReturnStatus.Processing);
        if (existProcessingHistory) return;
 
        // The done task is found by the history's FromTaskId; the come-back task is created from
        // its copy.
        TaskDoneInfo dt = CollectionUtil.<TaskDoneInfo>findOne(context.getInstance().getTaskDoneInfos(), t-> t.getTaskId().equals(returnHistory.FromTaskId));
        TaskInfo fromTask = dt.toTaskInfo();

        // An empty PreReturnHistoryId marks the first link of a return chain. The new task is
        // flagged IsComeBackEnd = 1, so completing it takes the
        // completeComeBackWorkItemAndGoToReturnPoint path in doSubmitTask.
        if (StringUtils.isEmpty(returnHistory.PreReturnHistoryId))
        {
            // 重新激活
            //如果是向同一个工作项退回，需要创建新活动
            TaskInfo newTask = fromTask.createComeBackWorkItem(context, fromActivityInstance, now, user.getUserId());
            newTask.setReturnOriginTaskId( task.getReturnOriginTaskId());
            newTask.setReturnOriginActInsId( task.getReturnOriginActInsId());
            newTask.setIsComeBackEnd(1);
            newTask.setNote( context.getNote());   //当从当前任务带备注
 
            // A dynamic-group task reuses the source activity instance, so no new state is saved.
            // Otherwise the new activity instance is saved, and the state that pointed at the old
            // activity instance is repointed to the new one.
            if (newTask.isDynamicGroup())
            {
                newTask.setActivityInstance(fromTask.getActivityInstance());
                newTask.setActivityInstanceId(fromTask.getActivityInstanceId());
                context.getInstance().addToDoTask(context, newTask);
            }
            else
            {
                context.getInstance().saveToInstanceState(newTask.getActivityInstance());
                context.getInstance().addToDoTask(context, newTask);

                StateInfo state = CollectionUtil.findOne(context.getInstance().getStateInfos(), t-> t.getActivityInstanceId().equals(fromTask.getActivityInstanceId() ));
                state.setActivityInstanceId(newTask.getActivityInstanceId());
                task.getInstance().saveToInstanceState(state);
            }
            IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
            eventDealerService.executeTaskEvent(context, task, EventType.TaskComeback);
 
        }
        else
        {
            // 拥有前一历史记录，为多活动退回的中间环节
 
            TaskInfo comeBackTask = fromTask.createComeBackWorkItem(context, fromActivityInstance, now, user.getUserId());
            comeBackTask.setNote( context.getNote());   //当从当前任务带备注

            // This is a middle link of a multi-activity return. The previous history records the
            // new task's id in ComeBackTaskId before it is saved.
            ReturnHistoryInfo previousReturnHistory = task.getInstance().getInstanceState().getReturnHistoryById(returnHistory.PreReturnHistoryId);
            previousReturnHistory.ComeBackTaskId = comeBackTask.getTaskId();
 
            context.getInstance().saveToInstanceState(comeBackTask.getActivityInstance()); //保存新增活动实例
            context.getInstance().addToDoTask(context, comeBackTask);
            task.getInstance().saveToInstanceState(previousReturnHistory);
        }
    }
 
 
    private void completeComeBackWorkItem(WorkflowContext context, TaskInfo task, ReturnHistoryInfo returnHistory, UserInfo user) throws Exception
    {
        Date now = GeneralUtil.Now();
 
        task.completeWorkItem(user, now);
        // The activity instance is saved straight after completion so that the instance state
        // reflects the finished item.
        task.getInstance().saveToInstanceState(task.getActivityInstance());
 
        completeTask( context, task);
						                
        forceCloseChildWorkItems( context, task, now, user);
        //任务应取消，包括子签


        if (returnHistory != null)
        { 
            // A null history is tolerated: the item is still completed and closed without any
            // history update.
            returnHistory.setReturnStatus (ReturnStatus.Finish);
            task.getInstance().saveToInstanceState(returnHistory);
        }

    }

    private void completeReturnWorkItemAndReexecuteWorkflow(WorkflowContext context, TaskInfo task,UserInfo user) throws Exception
    {
        ReturnHistoryInfo returnHistory = task.getInstance().getInstanceState().getReturnHistoryByReturnWorkItem(task.getTaskId());
 
        Date now = GeneralUtil.Now();
        context.getEngine().executeService().validateBusinessProcess(context, task, user);
 
        completeReturnWorkItem( context, task, returnHistory, user);
 
        // While any to-do task of the same activity remains, the instance is not rewound and the
        // workflow is not re-executed. Only the return task that finds none does both.
        boolean hasTask = CollectionUtil.any(context.getInstance().getToDoTaskInfos(), t -> StringUtils.equals(task.getActivityId(), t.getActivityId()));
        if (!hasTask)
        {
		    List<StateInfo> allActIns = new ArrayList<StateInfo>( context.getInstance().getStateInfos()); //需要复制一份
		    CollectionUtil.orderBy(allActIns, x -> x.getSeqNumber());
		    List<StateTransitionInfo> allTransIns = new ArrayList<StateTransitionInfo>( context.getInstance().getStateTransitions());
		    CollectionUtil.orderBy(allTransIns, x -> x.getSeqNumber());
		    List<StateTransitionInfo> needClearTrans = new ArrayList<StateTransitionInfo>();
		    List<StateInfo> needClearActIns = new ArrayList<StateInfo>();
		
		    TaskInfo returnOriginTask = getDoneTaskWithInstance (task.getInstance(), task.getReturnOriginTaskId() );
		    StateInfo startActIns = getClearTransAndActInstList(task.getInstance(), allActIns, allTransIns, task.getActivityId(), 
		    returnOriginTask, needClearTrans, needClearActIns);
		
		    List<ActivityInstanceInfo> fromTraces = new ArrayList<ActivityInstanceInfo>();
		    List<StateInfo> fromActInstances = new ArrayList<StateInfo>();
		    forceCloseInstanceAllWorkItem(context, TaskBusiStatus.Cancel, needClearActIns, fromTraces, fromActInstances);
		
		    cancelActivityTimer(context, needClearActIns);
		
		    clearActivityInstanceAndTransitionInstance(context, task.getInstance(), task.getActivityId(), startActIns, needClearTrans, needClearActIns, user, now);
		    context.setCurrentState(startActIns);
        }

        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeTaskEvent(context, task, EventType.TaskEnd);
 
        getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskSubmit);

        // Re-execution happens only when this call did the rewind and the task does not carry
        // IsNotExecute = 1.
        if (!hasTask &&Convert.toInt( task.getIsNotExecute()) !=1)
        {
 
            eventDealerService.executeTaskEvent(context, task, EventType.TaskReexecute);
 
			context.getEngine().executeService().continueExecuteWorkflow(context, task.getActivityId());
        }

    }

    public void clearActivityInstanceAndTransitionInstance(
    		WorkflowContext context,
			InstanceInfo instance, String activityId, StateInfo startActIns,
			List<StateTransitionInfo> needClearTransList, 
			List<StateInfo> needClearActivityInsList, UserInfo currentUser,
			Date now) throws Exception {
 
        // The kept start state is set to Running and saved first. Transitions are removed before
        // activity states.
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
     * Creates a compensation task for an activity. The activity must still exist in the
     * definition, and its IsGenerateCompensateTask flag must be true.
     */
    private void createCompensateWorkItem(WorkflowContext context,
			String compensateActivityId, UserInfo currentUser, Date now) throws Exception {
 
        Activity activity = context.getDefinition().getActivity(compensateActivityId);

		Assert.notNull(activity, "未知流程活动节点" + compensateActivityId + "，请检查流程配置是否变更。");

        if (activity.IsGenerateCompensateTask == null || !activity.IsGenerateCompensateTask)
        {
            return;
        }
 
        // Takes the first completed done task of that activity. When none exists, no compensation
        // task is created.
        TaskDoneInfo task =  CollectionUtil.selectFirst(context.getInstance().getTaskDoneInfos(), 
        		 e-> e.getActivityId().equals( compensateActivityId) 
        		    &&e.getTaskInnerStatus() == TaskInnerStatus.Complete,			    		 
        		 e-> e);
 
        if (task == null)
        {
            return;
        }

        TaskInfo newTask = task.toTaskInfo().createCompensateWorkItem(context, now, currentUser.getUserId());
        // The note is the activity name followed by a fixed compensation suffix.
        newTask.setNote(task.getActivityName() + "-撤单补偿");

        context.getInstance().addToDoTask(context, newTask);
    }
}
