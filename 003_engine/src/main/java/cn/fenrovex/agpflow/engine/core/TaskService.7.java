package cn.fenrovex.agpflow.engine.core;
import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.apicore.model.QueryReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReturnComebackArg;
import cn.fenrovex.agpflow.engine.IEventDealerService;
import cn.fenrovex.agpflow.engine.ITaskService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.entity.InstanceStatus;
import cn.fenrovex.agpflow.engine.entity.ReturnHistoryInfo;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.StateInfo;
import cn.fenrovex.agpflow.engine.entity.StateTransitionInfo;
import cn.fenrovex.agpflow.engine.entity.TaskBusiStatus;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInnerStatus;
import cn.fenrovex.agpflow.engine.entity.TaskInnerType;
import cn.fenrovex.agpflow.engine.entity.TaskWithdrawType;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ActivityType;
import cn.fenrovex.agpflow.engine.entity.process.EventType;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.model.DynamicGroupItem;
import cn.fenrovex.agpflow.engine.model.ReturnDynamicGroup;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUserItem;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUsers;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("defaultITaskService")
public class TaskService extends BaseService implements ITaskService {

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
        // Only selector type "2" builds selector items. For any other type the argument is
        // returned unchanged.
        if(StringUtils.equals(arg.getUserSelectorType(),"2")){
            TaskInfo task = this.getWorkItemWithTaskAndTrace(arg.getTaskId(), arg.getFlowId());
            UserInfo user = this.getEngine().bussDataService().managerData().getUserById(arg.getUserId());
            WorkflowContext context = this.getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);

            String where = this.getEngine().executeService().getSqlById(arg.getSelectorFilterId());
            ISqlParamService sqlParamService = ServiceContext.find(ISqlParamService.class);
            IEncoder encoder = new Encoder.SqlEncoder();
            // Instance parameters and record tokens are replaced once, outside the loop. Only the
            // node and group parameters differ per activity and group, and those are applied to
            // this shared text below.
            if(StringUtils.isNotBlank(where)){
                where = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstanceInfo(), where, encoder);
                where = sqlParamService.replaceParam(where, context.getInstance().getRecordTokens(), encoder);
            }

            for(ReturnToActivityUserItem activityItem : activityUsers.activityUserItems){
                Activity activity = activityItem.Activity;
                context.setCurrentActivity(activity);

                // A new map for each activity, reused by every group item of that activity.
                // PAM_WFNEXTGROUPID is added again for each item before the per-group replace.
                Map<String, String> params = new HashMap<>();
                ParamUtility.addParam(params, "PAM_WFNEXTNODEID", activity.ActivityId);

                List<ReturnDynamicGroup> DynamicGroups = activityItem.DynamicGroups;
                // One selector item is added per activity item before its groups are filled. An
                // activity with no groups still appears with an empty group list.
                ReturnToActivityUserItem selectorActivityUserItem = new ReturnToActivityUserItem();
                selectorActivityUserItem.Activity = activity;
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
                        // A selector group is created per DynamicGroupItem, not per
                        // ReturnDynamicGroup. It takes its own GroupId but the parent's ToTaskId
                        // and GroupName.
                        ReturnDynamicGroup selectorReturnDynamicGroup = new ReturnDynamicGroup();
                        selectorReturnDynamicGroup.ToTaskId = returnDynamicGroup.ToTaskId;
                        selectorReturnDynamicGroup.GroupId = groupId;
                        selectorReturnDynamicGroup.GroupName = returnDynamicGroup.GroupName;
                        selectorActivityUserItem.DynamicGroups.add(selectorReturnDynamicGroup);

                        // Dealer type is matched ignoring case. For an unrecognised type the group
                        // stays empty but is still kept and named.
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

                        // Runs after any merge, so the name reflects the members just added.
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

        // The task is checked and accepted before it becomes the current task and before the
        // instance is locked.
        this.checkExistAndAcceptIt(context, task, user);
        context.applyTask(task);
        this.getEngine().executeService().lockWorkflowInstance(context);

        // Only return and come-back work items may be submitted this way. Every other inner type
        // is rejected.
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
        // The history is found by the return work item id. The same record drives both completing
        // the item and going to the return point, in that order.
        ReturnHistoryInfo returnHistory = task.getInstance().getInstanceState()
                .getReturnHistoryByReturnWorkItem(task.getTaskId());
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
        ReturnHistoryInfo returnHistory = task.getInstance().getInstanceState().getReturnHistoryByComeBackWorkItem(task.getTaskId());
        // Without a history keyed by this come-back item, the task may first have to be split.
        // With one, it goes straight to the return point.
        if(returnHistory == null){
            boolean isNeedSplitTask = this.checkNeedSplitTaskWhenTaskEnd(task, context, user);
            if(isNeedSplitTask){
                this.checkCanSplitTaskWhenTaskEnd(task, context, user);
                // The split task, when there is one, becomes the current task and is the one
                // completed. A null result means nothing is submitted here.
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
        TaskInfo oldTask = this.getDoneTaskWithInstance(oldWorkItemId, processId);
        // Only tasks found among done tasks can be withdrawn.
        if (oldTask == null) {
            throw new WorkflowException("已完成任务中不存在此任务："+oldWorkItemId);
        }
        UserInfo user = this.getEngine().bussDataService().managerData().getUserById(userId);
        checkExist(oldTask, user);
        // These checks run before the instance is locked, so a rejected request never takes the
        // lock.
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
        this.getEngine().executeService().lockWorkflowInstance(context);

        // 应用要操作的任务
        context.setCurrentActivity(context.getDefinition().getActivity(oldTask.getActivityId()));
        context.setCurrentActivityInstance(oldTask.getActivityInstance());

        // A null type means check-then-withdraw. The value is compared with enum ordinals, so
        // reordering TaskWithdrawType changes what callers' numbers mean.
        if (withdrawType == null || withdrawType == TaskWithdrawType.CheckCanWithdraw.ordinal()) {
            this.checkCanWithdrawTask(context, oldTask, user);
            this.forceWithdrawTask(context, oldTask, user);
        } else if (withdrawType == TaskWithdrawType.ForceWithdraw.ordinal()) {
            this.forceWithdrawTask(context, oldTask, user);
        } else {
            throw new WorkflowException("撤回任务参数错误");
        }

        // The instance state is queued for update after the withdraw has changed it.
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
        // One timestamp is shared by the clearing step and the new work item.
        Date now = GeneralUtil.Now();
        // Copies are sorted by sequence number so the instance's own lists keep their order.
        // Clearing is computed from this ordered view.
        List<StateInfo> allActIns = new ArrayList<StateInfo>(context.getInstance().getStateInfos());
        CollectionUtil.orderBy(allActIns, x -> x.getSeqNumber());

        List<StateTransitionInfo> allTransIns = new ArrayList<StateTransitionInfo>(context.getInstance().getStateTransitions());
        CollectionUtil.orderBy(allTransIns,x -> x.getSeqNumber());

        List<StateTransitionInfo> needClearTrans = new ArrayList<StateTransitionInfo>();
        List<StateInfo> needClearActIns = new ArrayList<StateInfo>();
        // The clear set starts at the old task's activity instance.
        StateInfo startActIns = CollectionUtil.findOne(allActIns, t -> t.getActivityInstanceId().equals(oldTask.getActivityInstanceId()));
        this.getNeedClearTransitionInstance(allTransIns, allActIns, startActIns, needClearTrans, needClearActIns);

        // 取消指定活动实例下的所有任务
        this.forceCloseInstanceAllWorkItem(context, TaskBusiStatus.Withdraw, needClearActIns, null, null);

        // 取消活动的定时器
        this.cancelActivityTimer(context, needClearActIns);

        // 清除活动实例和迁移实例
        this.clearActivityInstanceAndTransitionInstance(context, oldTask.getInstance(),
                oldTask.getActivityGuid(), startActIns, needClearTrans, needClearActIns, user, now);

        // The replacement to-do item is created only after clearing. It reuses the old task's
        // activity instance and execution and copies its split data.
        TaskInfo newTask = oldTask.createWithdrawWorkItem(context, now, user.getUserId());
        newTask.setNote(context.getNote());

        // 最后添加新任务到代办任务
        newTask.setActivityInstance(oldTask.getActivityInstance());
        ExecutionInfo execution = CollectionUtil.findOne(context.getInstance().getExecutionInfos(), t -> t.getExecutionId().equals(oldTask.getExecutionId()));
        newTask.setExecution(execution);
        newTask.copySplitFrom(oldTask);
        context.getInstance().addToDoTask(context, newTask);

        // 启动[任务撤回]事件
        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        // The event is raised with the old task, not the new one.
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
        // The instance must still be running to withdraw with checks.
        oldTask.getInstance().checkRunning();

        // Only activity instances created strictly after the old task's activity instance count.
        // Any automatic or notification activity among them blocks the withdraw.
        boolean isOnlyManualActivityAfterWorkItem = this.isOnlyManualActivityAfterWorkItem(oldTask.getActivityInstance().getCreatedOn(), oldTask.getInstanceId(), context.getProcessInfo().getProcessId());
        if (!isOnlyManualActivityAfterWorkItem) {
            throw new WorkflowException("不能撤回任务，因为已经执行了业务处理过程或者发出了通知");
        }

        // Any done task created strictly after the old task blocks the withdraw. An equal
        // timestamp does not.
        boolean isOtherUserDone = CollectionUtil.any(context.getInstance().getTaskDoneInfos(), t -> t.getCreatedOn().after(oldTask.getCreatedOn()));
        if (isOtherUserDone) {
            throw new WorkflowException("不能撤回任务，因为其他人已经处理了");
        }

        // Only to-do tasks in Processing status and created after the old task block. Unstarted
        // later tasks do not.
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
        boolean isOnlyManualActivityAfterWorkItem = true;
        // The state is reloaded by instance and process id rather than taken from the context.
        InstanceState instanceState = this.getEngine().bussDataService().instanceData().getInstanceStateByInstanceId(instanceId, processId);
        List<ActivityInstanceInfo> allTraces = instanceState.getInstanceInfo().getActivityInstanceInfos();
        List<ActivityInstanceInfo> afterTraces = new ArrayList<>();
        for (ActivityInstanceInfo traceInfo : allTraces) {
            if (traceInfo.getCreatedOn().after(afterTraceTime)) {
                afterTraces.add(traceInfo);
            }
        }

        // An empty or all-earlier trace list yields true.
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

        // Only null is rejected here. An empty id reaches the lookup.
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
        WorkflowContext context = this.getEngine().executeService()
                .buildWorkflowContext(null, instance, user);
        // Force is set before locking and before any task is cancelled.
        context.setForce(true);
        this.getEngine().executeService().lockWorkflowInstance(context);
        Date now = GeneralUtil.Now();
        // Status, completer and time are set before the tasks are cancelled, and are saved with
        // the instance below.
        instance.setInstanceStatus(InstanceStatus.Cancel);
        instance.setCompletedBy(user.getUserId());
        instance.setCompletedOn(now);

        // The loop iterates a copy because each task is removed from the instance state inside it.
        List<TaskInfo> lstWorkItem = new ArrayList<>(
                instance.getToDoTaskInfos());
        for (TaskInfo workItem : lstWorkItem) {
            workItem.cancelWorkflow(now, user.getUserId());
            // For each task, its activity instance is saved first, then the task is written and
            // removed. It then becomes the current task so the terminate event sees it.
            instance.saveToInstanceState(workItem.getActivityInstance());
            this.completeTaskToDb(context, workItem);
            instance.removeFromInstanceState(workItem);
            context.applyTask(workItem);
            
            // 启动[任务终止后]事件
            IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
            eventDealerService.executeTaskEvent(context, workItem, EventType.TaskTerminate);
        }
        // The instance update is queued only after every to-do task is handled.
        context.getUpdateList().update(instance);
        this.cancelActivityTimer(context, null);

        // 启动[流程撤销]事件
        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeWorkflowEvent(context, EventType.WorkflowCancel);
        
        // History transfer and resuming a parent instance happen after the cancel event and before
        // the lock is released.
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

        // Same validation as cancelWorkflow. Only a null id is rejected here.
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
        // The user is checked before any change is made to the instance.
        checkUser(user);

        this.closeWorkflow(instanceState.getInstanceInfo(), user);
    }
    
}
