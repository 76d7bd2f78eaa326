package cn.fenrovex.agpflow.engine.core;
import cn.fenrovex.agp.platform.core.app.ArgumentNullException;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.ICalendarService;
import cn.fenrovex.agpflow.engine.IEventDealerService;
import cn.fenrovex.agpflow.engine.ITaskService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.DispatchType;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ReturnHistoryInfo;
import cn.fenrovex.agpflow.engine.entity.ReturnStatus;
import cn.fenrovex.agpflow.engine.entity.StateInfo;
import cn.fenrovex.agpflow.engine.entity.StateTransitionInfo;
import cn.fenrovex.agpflow.engine.entity.TaskBusiStatus;
import cn.fenrovex.agpflow.engine.entity.TaskBusiType;
import cn.fenrovex.agpflow.engine.entity.TaskDoneInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInnerStatus;
import cn.fenrovex.agpflow.engine.entity.TaskInnerType;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ActivityNodeType;
import cn.fenrovex.agpflow.engine.entity.process.EventType;
import cn.fenrovex.agpflow.engine.entity.process.MessageSendMoment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

@Service("defaultITaskService")
public class TaskService extends BaseService implements ITaskService {

    /**
     * Returns the instance the return goes back to and fills the two caller-supplied lists with
     * what lies after it. When no such instance is found, the clearing step throws.
     */
    public StateInfo getClearTransAndActInstList(InstanceInfo instance, List<StateInfo> allActIns, List<StateTransitionInfo> allTransIns,
                                                     String startActivityId, TaskInfo returnOriginTask,
                                                     List<StateTransitionInfo> needClearTrans, List<StateInfo> needClearActIns) throws Exception {
        //获取回退源任务所在的活动实例
        StateInfo endActIns = CollectionUtil.findOne(allActIns, t-> t.getActivityInstanceId().equals(returnOriginTask.getActivityInstanceId()));
        if (endActIns == null) { throw new WorkflowException("找不到回退的活动实例"); }

        StateInfo startActIns = getReturnStartActivityInstance(allTransIns, allActIns, endActIns, startActivityId);

        getNeedClearTransitionInstance(allTransIns, allActIns, startActIns, needClearTrans, needClearActIns);

        return startActIns;
    }

    /**
     * Walks forward from startActIns along outgoing transitions, depth first, and appends every
     * transition and target instance it reaches to the caller's lists. The start instance itself
     * is not added. A target that cannot be found arrives here as null and raises
     * ArgumentNullException.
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
     * Searches backwards from the return source along incoming transitions, depth first, for an
     * instance of startActivityId. The source counts if it is itself of that activity. Returns
     * null when no path reaches it.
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

    private void completeReturnWorkItem(WorkflowContext context, TaskInfo task, ReturnHistoryInfo returnHistory, UserInfo user) throws Exception {
        checkExistAndAcceptIt(context, task, user);
        Date now = GeneralUtil.Now();
        task.completeReturnWorkItem(user, now);
        task.getInstance().saveToInstanceState(task.getActivityInstance());
        completeTask(context, task);
        forceCloseChildWorkItems(context, task, now, user);

        // The return history is marked finished only after the work item, its task and its child
        // items are closed.
        returnHistory.setReturnStatus(ReturnStatus.Finish);
        task.getInstance().saveToInstanceState(returnHistory);
    }

    private TaskInfo getDoneTaskWithInstance(String returnOriginTaskId, String processId) throws Exception {
        // Returns null when no done record exists. Otherwise the task is rebuilt from the done
        // list of its loaded instance state.
        TaskDoneInfo task = getEngine().bussDataService().taskData().getTaskDoneInfoById(returnOriginTaskId, processId);
        if (task == null) { return null; }
        InstanceInfo instanceInfo = getEngine().bussDataService().instanceData().getInstanceStateByInstanceId(task.getInstanceId(), processId).getInstanceInfo();

        return getDoneTaskWithInstance(instanceInfo, returnOriginTaskId);
    }

    private TaskInfo getDoneTaskWithInstance(InstanceInfo instanceInfo, String returnOriginTaskId) throws Exception {
        TaskInfo task = instanceInfo.getInstanceState().getTaskDoneById(returnOriginTaskId).toTaskInfo();

        if (task == null) { return null; }
        return task;
    }

    private void completeDispatchTask(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        Date now = GeneralUtil.Now();
        task.completeWorkItem(user, now, TaskInnerType.DispatchWorkItem);
        forceCloseChildWorkItems(context, task, now, user);
        completeTask(context, task);

        // The stored dispatch type id is compared with the enum ordinal, so reordering
        // DispatchType constants changes which tasks match.
        if (task.getDispatchTypeId() == DispatchType.ChildTaskAutoSubmit.ordinal()) {
            // This reads the instance's to-do list, so it runs after completeTask above. It is
            // true only when no to-do task is left under the same parent.
            boolean allChildDispatchTaskComplete = checkAllChildDispatchTaskComplete(context, task.getParentTaskId());
            if (allChildDispatchTaskComplete && !StringUtils.isEmpty(task.getDynamicGroup())) {
                closeSameActivityDynamicGroupTask(context, user, now);
            }
        }

        // Follow-up processing runs only once the activity instance has no to-do task and no
        // pending returned task.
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

    private boolean checkAllChildDispatchTaskComplete(WorkflowContext context, String parentWorkItemId) {
        boolean exist = CollectionUtil.any(context.getInstance().getToDoTaskInfos(), t -> t.getParentTaskId().equals(parentWorkItemId));
        return !exist;
    }

    /// 完成会签子任务
    private void completeCountSignChildTask(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        Date now = GeneralUtil.Now();
        task.completeWorkItem(user, now);
        completeTask(context, task);
        forceCloseChildWorkItems(context, task, now, user);
    }

    private void completeCountSignPrimaryTask(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        Date now = GeneralUtil.Now();
        //校验业务
        context.getEngine().executeService().validateBusinessProcess(context, task, user);
        task.completeWorkItem(user, now, TaskInnerType.CountSignPrimaryWorkItem);
        List<TaskInfo> childWorkItems = CollectionUtil.select(context.getInstance().getToDoTaskInfos(), t -> t.getParentTaskId().equals(task.getTaskId()), t -> t);
        for (TaskInfo childWorkItem : childWorkItems) {
            // Only children that can still be processed have their own sub-tasks force-closed. The
            // primary's direct children are closed on the next line.
            if (!childWorkItem.canProcess()) { continue; }
            // 主办会签任务完成时，强制关闭子会签任务
            forceCloseChildWorkItems(context, childWorkItem, now, user);
        }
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

    @Override
    public void checkExistAndAcceptIt(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        checkExist(task, user);
        // A new task is accepted by this user. A task being processed is taken over when another
        // user submits it. Tasks in any other state are left as they are.
        if (task.getTaskInnerStatus() == TaskInnerStatus.New) {
            //接受工作项
            acceptWorkItem(context, task, user);
        }
        else if (task.getTaskInnerStatus() == TaskInnerStatus.Processing) {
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
        // Only an active flag equal to false rejects the user.
        if (Convert.equals(user.getIsActive(), false)) {
            throw new WorkflowException("用户被禁用");
        }
    }

    private void acceptWorkItem(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        acceptWorkItem(context, task, user, null);
    }

    private void acceptWorkItem(WorkflowContext context, TaskInfo task, UserInfo user, UserInfo representUser) throws Exception {
        //如果用户已经接收过
        if (task.getTaskInnerStatus() == TaskInnerStatus.Processing &&
            StringUtils.equalsIgnoreCase(task.getUserId(), user.getUserId())) {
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
        // The new task-user row is queued for insert before the old rows are queued for removal
        // below, so the task always keeps an assigned user.
        context.getUpdateList().insert(userItem);
        task.addTaskUsers(context, CollectionUtil.list(userItem));

        //设置Task的接收状态以及接收人
        Date now = new Date();
        task.acceptWorkItem(user, representUser, now);

        updateWorkItemUserNames(task);
        updateWorkItem(context, task, false);
        for (TaskUserInfo tui : tuis) {
            task.removeTaskUsers(tui);
            tui.set_TableName(context.getProcessInfo().getTaskUserTable());
            context.getUpdateList().remove(tui);
        }
    }

    private void updateWorkItem(WorkflowContext context, TaskInfo task, boolean updateFormId) throws Exception {
        if (updateFormId) {
            InstanceInfo instance = task.getInstance();
            // The form id is resolved in a context built for the task's creator, not the current
            // user.
            WorkflowContext ctx = getEngine().executeService().buildWorkflowContext(null, instance, task.getCreatedBy());
            Activity currentActivity = ctx.getDefinition().getActivity(task.getActivityId());
            String formSql = currentActivity.FormId;
            //设置FormId
            task.setActInsId(getEngine().instanceService().getWorkItemFormId(ctx, instance, formSql));
        }
        // The duration is computed only when both the creation and finish times are set, using the
        // engine calendar.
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

    private void updateInstanceCode(WorkflowContext context, TaskInfo task) throws Exception {
        getEngine().instanceService().updateInstanceCodeAndName(context, task.getInstance(), task.getInstance().getProcessInfo());
    }

    private TaskInfo getTask(String workItemId, String processId) throws Exception {
        return getWorkItemWithTaskAndTrace(workItemId, processId);
    }

    @Override
    public void completeNormalWorkItemAndSplitTask(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        // When splitting creates a new task, that task is the one completed. When splitting
        // returns null, nothing is completed here.
        boolean isNeedSplitTask = checkNeedSplitTaskWhenTaskEnd(task, context, user);
        if (isNeedSplitTask) {
            checkCanSplitTaskWhenTaskEnd(task, context, user);
            TaskInfo needSubmitTask = splitTaskWhenTaskComplete(context, context.getCurrentActivity(), task, user);
            //如果创建了一个新的临时生成的任务，那么需要进行完成处理
            if (needSubmitTask != null) {
                context.applyTask(needSubmitTask);
                completeNormalWorkItem(context, needSubmitTask, user);
            }
        }
        else {
            completeNormalWorkItem(context, task, user);
        }
    }

    private void completeNormalWorkItem(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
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
            closeSameActivityDynamicGroupTask(context, user, now);
        }

        //判断当前活动实例是否完成，如果完成则执行后续流程
        Activity activity = context.getCurrentActivity();
        boolean countSign = activity.getActivityNodeType() == ActivityNodeType.CountSignNode;
        // A count-sign node is complete when enough signers have finished, per its aid-sign rate;
        // a null rate is passed as 0. Any other node is complete only when no to-do task is left
        // in the activity instance.
        boolean activityComplete = countSign ? checkCountSignActivityComplete(context, context.getCurrentActivityInstance().getActivityInstanceId(), activity.getAidSignRate() != null ? activity.getAidSignRate() : 0) : checkActivityComplete(context, context.getCurrentActivityInstance().getActivityInstanceId());
        if (activityComplete) {
            task.getActivityInstance().finishTrace(now, user.getUserId());
            task.getInstance().saveToInstanceState(task.getActivityInstance());
            executeWorkflow = true;

            if (countSign) {
                // Once the count-sign threshold is reached, the signers who have not acted yet
                // have their tasks closed here.
                closeCountSignActivityTask(context, user, now);
            }
        }

        // The TaskEnd event fires for every submission. Cancelling tasks, notifying and continuing
        // the flow happen only when the activity instance is complete.
        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeTaskEvent(context, task, EventType.TaskEnd);
        if (executeWorkflow) {
            closeWorkItemWhenTaskEnd(task, context, task.getInstanceId(), context.getCurrentActivity().IsEnableCancelTask, context.getCurrentActivity().CancelActivityIds, user, now);

            getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task, MessageSendMoment.TaskSubmit);
            // A task flagged IsNotExecute stops the flow from moving past this activity.
            if (!Convert.toBoolean(task.getIsNotExecute())) {
                getEngine().executeService().continueExecuteWorkflow(context, task.getActivityId());
            }
        }
    }

    private void closeCopyWorkItem(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        // Finishing a copy task does not close the other copy tasks. Only completing a task of
        // another type closes the processable copy tasks in the same activity instance.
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

    private void closeCooperateWorkItem(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        // Same rule for cooperate tasks: they are closed only when a task of another type
        // completes in the same activity instance.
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

    private void closeWorkItemWhenTaskEnd(TaskInfo task, WorkflowContext context, String instanceId, Boolean enableCancelTask, String closeTaskActivityIds, UserInfo user, Date now) throws Exception {
        // The Boolean is unboxed here, so callers must pass a non-null value.
        if (!enableCancelTask) { return; }
        if (!StringUtils.isEmpty(closeTaskActivityIds)) {
            boolean isCancelTask = getEngine().executeService().evaluateCondition(context, context.getCurrentActivity().CancelActivityCondition, null, task);
            if (!isCancelTask) { return; }
            // The ids are a comma-separated list. Only to-do tasks in those activities that share
            // this task's execution id are cancelled.
            List<String> activityIds = StringUtils.stringToList(closeTaskActivityIds, ',');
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

    private boolean checkCountSignActivityComplete(WorkflowContext context, String activityInstanceId, double signRate) {
        // Counts finished plus to-do tasks of this activity instance. The activity is complete
        // once the to-do share is at most 1 - signRate. For example, 4 done, 1 to-do and a rate of
        // 0.8 give 1/5 = 0.2, which is not above 0.2, so it is complete. With no tasks at all, 0/0
        // is NaN, the comparison is false, and the method returns true.
        double total = context.getInstance().getTaskDoneInfos().stream().filter(t -> StringUtils.equals(t.getActivityInstanceId(), activityInstanceId)).count();
        double todo = context.getInstance().getToDoTaskInfos().stream().filter(t -> StringUtils.equals(t.getActivityInstanceId(), activityInstanceId)).count();
        total += todo;
        if (todo / total > 1 - signRate) { return false; }
        return true;
    }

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
}
