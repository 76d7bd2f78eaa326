package cn.fenrovex.agpflow.engine.core;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.ITaskService;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceStatus;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ReturnHistoryInfo;
import cn.fenrovex.agpflow.engine.entity.StateInfo;
import cn.fenrovex.agpflow.engine.entity.StateTransitionInfo;
import cn.fenrovex.agpflow.engine.entity.TaskBusiStatus;
import cn.fenrovex.agpflow.engine.entity.TaskDoneInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInnerStatus;
import cn.fenrovex.agpflow.engine.entity.TaskInnerType;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ActivityType;
import cn.fenrovex.agpflow.engine.entity.process.MessageSendMoment;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantUserType;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.model.DynamicGroupItem;
import cn.fenrovex.agpflow.engine.model.ReturnDynamicGroup;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUserItem;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUsers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Registered under this bean name so callers can select this implementation by name.
 */
@Service(value = "defaultITaskService")
public class TaskService extends BaseService implements ITaskService {
    /**
     * 准备可回退活动的人员信息
     *
     * @param onlyCompleteUser 是否只有办理人
     * @param onlyDynmaicGroup 是否只有动态分组
     */
    private ReturnToActivityUsers prepareReturnUsersForActivity(WorkflowContext context, InstanceInfo instance, TaskInfo toTask, boolean onlyCompleteUser, boolean onlyDynmaicGroup) throws Exception {
        // Builds the return targets for one task. Without a dynamic group, the result is a single
        // group for the task's users. With a dynamic group, each completed task in the same
        // activity instance becomes its own group, keeping its group id and name.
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
                // The target task is applied to the context first, so participant resolution runs
                // against the target activity rather than the current one.
                context.applyTask(toTask);
                dynamicGroup = context.getEngine().executeService().getParticipants(context, ParticipantUserType.Participant);
                if (dynamicGroup == null || dynamicGroup.isEmpty()) {
                    throw new WorkflowException("找不到参与者");
                }
                dynamicGroup.generateGroupName();
                // Only the first group item is used. Its active users must be non-empty, otherwise
                // the return is rejected.
                DynamicGroupItem groupItem = dynamicGroup.GroupItems.get(0);//如果传入的是状态，这里只有一个明细，直接取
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
            // The resolved dynamic group is only available when all participants were requested.
            // With onlyCompleteUser set it stays null, and the single handler is added as a plain
            // user even if onlyDynmaicGroup is true.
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
                // Only handlers who actually completed a work item in that activity instance can
                // be returned to.
                if (itemInfo.getTaskInnerStatus() != TaskInnerStatus.Complete) {
                    continue;
                }
                List<UserInfo> users = new ArrayList<>();
                UserInfo u = context.getEngine().bussDataService().managerData().getUserById(itemInfo.getUserId());
                users.add(u);

                //已办中有工作项的分组信息
                String groupId = itemInfo.getDynamicGroup();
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
        // Copies are sorted so the instance's own lists keep their order. Sorting by sequence
        // number makes the backward walks visit transitions in the order they were taken.
        List<StateTransitionInfo> allTransIns = new ArrayList<StateTransitionInfo>(instance.getStateTransitions());//所有的活动实例流向
        CollectionUtil.orderBy(allTransIns, x -> x.getSeqNumber());
        List<StateInfo> allStates = new ArrayList<>(instance.getStateInfos());//所有的活动
        CollectionUtil.orderBy(allStates, x -> x.getSeqNumber());
        //----------------------------------------------------
        //取当前任务对应的活动实例
        //----------------------------------------------------
        StateInfo actIns = getActivityInstance(instance, fromTask, allTransIns, allStates);
        // A null result means no state matches the task, unlike an empty list, which means no
        // qualifying predecessor was found.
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

            // The backward walk stops on a path at the first predecessor whose activity id equals
            // the target. That state is recorded only if it is a manual or countersign type and is
            // Complete. Otherwise the path ends without going further back.
            if (fromActIns.getActivityId().equals(targetActivityId)) {
                //----------------------------------------------------
                //查找到指定ID的活动,记录之,不再继续查找
                //----------------------------------------------------
                ActivityType fromType = fromActIns.getActivityType();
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
        // Return and come-back tasks resolve to a different state than their own activity
        // instance. A come-back end uses its own instance. Otherwise the walk starts from the
        // state of the originating done task and goes back to the nearest state with this task's
        // activity id.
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
     * Depth-first search that follows incoming transitions in sequence order and returns the first
     * match found. The starting state itself counts if its activity id matches. Returns null when
     * no path reaches the target.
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

        List<TaskDoneInfo> allWorkItem = new ArrayList<>();
        allWorkItem.addAll(instance.getTaskDoneInfos());
        // The trace id is matched without regard to case. Only completed normal or come-back work
        // items qualify.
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
     * Null sorts before any date. For example, (null, d) gives -1, (d, null) gives 1, and two
     * equal millisecond values give 0.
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
            // The walk stops at the first manual or countersign predecessor on each path. A
            // matching state that is not Complete is dropped, and the walk does not continue
            // behind it.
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
        // Every rejection here happens before any state changes, so a task that cannot be returned
        // is left untouched. After that the order is fixed: mark the source task ReturnBack,
        // complete it, then close its child work items, all with the same timestamp.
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
        fromTask.forceClose(now, user.getUserId(), TaskBusiStatus.ReturnBack);
        this.completeTask(context, fromTask);
        forceCloseChildWorkItems(context, fromTask, now, user);

        //------------------------------------------
        //完成活动,另一人在其它地方操作时不结束其活动
        //如果另还有同活动的工作项没完成,不关闭活动实例
        //------------------------------------------
        boolean isNeedCloseTrace = true;
        // Any other to-do task in the same activity instance keeps the trace open, so an activity
        // another handler is still working on is not ended by this return.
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
                // A null group id is stored as an empty string. The user id and existing task
                // users are cleared so the participants come only from the group items below.
                newTask.setDynamicGroup(returnDynamicGroup.GroupId == null ? "" : returnDynamicGroup.GroupId);
                newTask.setDynamicGroupName(returnDynamicGroup.GroupName);
                newTask.setUserId("");
                newTask.setExecution(context.getCurrentExecution());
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
                // PreReturnHistoryId links this return to the previous return or come-back record,
                // chaining repeated returns. A come-back end task starts no chain link.
                if (fromTask.getTaskInnerType() == TaskInnerType.ReturnWorkItem) {
                    //如果是回退工作项，取上一个回退的id，作为当前的预回退id
                    ReturnHistoryInfo previousReturnHistory = fromTask.getInstance().getInstanceState().getReturnHistoryByReturnWorkItem(fromTask.getTaskId());
                    returnHistory.PreReturnHistoryId = previousReturnHistory.ReturnHistoryId;
                } else if (fromTask.getTaskInnerType() == TaskInnerType.ComeBackWorkItem) {
                    //是退回会签子流程或主流程才有此操作
                    if (fromTask.getIsComeBackEnd() != 1) {
                        //如果是退回会签工作项，取上一个退回的id，作为当前的预退回id
                        ReturnHistoryInfo comebackReturnHistory = fromTask.getInstance().getInstanceState().getReturnHistoryByComeBackWorkItem(fromTask.getTaskId());
                        returnHistory.PreReturnHistoryId = comebackReturnHistory.ReturnHistoryId;
                    }
                }

                // The activity instance is queued for insert into the process's activity-instance
                // table, then saved to the instance state together with the return history.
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
                // The source activity is notified with the closed task as TaskRollback. The target
                // activity is notified with the new return task as TaskBeRollbacked.
                this.getEngine().executeService().sendNotification(context, fromDefinitionActivity, fromTask, MessageSendMoment.TaskRollback);
                // 回退目标点
                Activity toDefinitionActivity = context.getDefinition().getActivity(toActivity.ActivityId);
                this.getEngine().executeService().sendNotification(context, toDefinitionActivity, newTask, MessageSendMoment.TaskBeRollbacked);
            }
        }
    }

    @Override
    public ReturnToActivityUsers queryReturnToActivityUsers(String workItemId, String processId, String toActivityId, String returnType, String userId) throws Exception {
        // The task and acting user are loaded and checked for existence before the query. The
        // trailing false is passed through to the overload.
        TaskInfo task = getWorkItemWithTaskAndTrace(workItemId, processId);
        UserInfo user = this.getEngine().bussDataService().managerData().getUserById(userId);
        checkExist(task, user);

        return queryReturnToActivityUsers(task.getInstance(), task, toActivityId, returnType, user, false);
    }
}
