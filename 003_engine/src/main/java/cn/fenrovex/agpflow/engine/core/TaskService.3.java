package cn.fenrovex.agpflow.engine.core;
import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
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
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceStatus;
import cn.fenrovex.agpflow.engine.entity.DelegateInfo;
import cn.fenrovex.agpflow.engine.entity.DueDayStatus;
import cn.fenrovex.agpflow.engine.entity.EntityInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionType;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.SplitTaskData;
import cn.fenrovex.agpflow.engine.entity.StateInfo;
import cn.fenrovex.agpflow.engine.entity.StateTransitionInfo;
import cn.fenrovex.agpflow.engine.entity.TaskBusiStatus;
import cn.fenrovex.agpflow.engine.entity.TaskDoneInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInnerType;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserType;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ActivityType;
import cn.fenrovex.agpflow.engine.entity.process.EventType;
import cn.fenrovex.agpflow.engine.entity.process.TaskSplitSetting;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service(value = "defaultITaskService")
public class TaskService extends BaseService implements ITaskService {

    private void closeSameActivityDynamicGroupTask(WorkflowContext context, UserInfo user, Date now)throws Exception {
        // Only processable dynamic-group tasks of the current activity instance are selected. Each
        // one the user may process is accepted, completed, and its child tasks closed.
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
     * Closes every processable to-do task of the current activity instance as cancelled, and fires
     * TaskCancel for each one after it is completed.
     */
    private void closeCountSignActivityTask(WorkflowContext context, UserInfo user, Date now)throws Exception {
        String activityInstanceId = context.getCurrentActivityInstance().getActivityInstanceId();
        List<TaskInfo> activityWorkItems = context.getInstance().getToDoTaskInfos().stream()
                .filter(t -> StringUtils.equals(t.getActivityInstanceId(), activityInstanceId)).collect(Collectors.toList());
        for (TaskInfo task : activityWorkItems)
        {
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
     * Only direct children, matched on parent task id, are closed. Grandchildren are not followed.
     */
    private void forceCloseChildWorkItems(WorkflowContext context, TaskInfo task, Date closeTime, UserInfo user) throws Exception {
        List<TaskInfo> childWorkItems = CollectionUtil.select(context.getInstance().getToDoTaskInfos(), t ->
                StringUtils.equals(t.getParentTaskId(), task.getTaskId()),t->t);
        for (TaskInfo childWorkItem : childWorkItems)
        {
            // Children that can no longer be processed are left as they are.
            if(!childWorkItem.canProcess())
                continue;
            childWorkItem.forceClose(closeTime,user.getUserId());
            childWorkItem.setBusiStatus(TaskBusiStatus.Cancel);
            completeTask(context,childWorkItem);
            IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
            eventDealerService.executeTaskEvent(context, childWorkItem, EventType.TaskCancel);
        }
    }

    /**
     * 实例编号或名称变化时，同步更新已产生的待办和已办工单
     */
    private void updateInstanceCodeAndName(WorkflowContext context)throws Exception {
        InstanceInfo instance = context.getInstance();
        String instanceCode =instance.getInstanceCode();
        String instanceName = instance.getInstanceName();
        instance.setInstanceCode(instanceCode);
        List<TaskInfo> todoTasks =  instance.getToDoTaskInfos();
        if(todoTasks!=null&&todoTasks.size()>0)
        {
            for (TaskInfo taskInfo : todoTasks)
            {
                // Rows already matching are skipped, so only stale tasks are queued for update.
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

    private void completeTask(WorkflowContext context, TaskInfo task) throws Exception {
        Activity currentActivity = context.getDefinition().getActivity(task.getActivityId());
        String formSql = currentActivity.FormId;
        task.setActInsId(getEngine().instanceService().getWorkItemFormId(context, context.getInstance(), formSql));
        // Duration is computed by the calendar service only when both creation and finish times
        // are set.
        if(task.getCreatedOn()!=null&&task.getFinishOn()!=null)
        {
            ICalendarService calendar = getEngine().calendarService();
            task.setTaskLast(Convert.toInteger(calendar.calculateDuration(task.getCreatedOn(),task.getFinishOn())));
        }
        // Every completion re-syncs instance code and name across all to-do and done tasks before
        // the task is moved.
        updateInstanceCodeAndName(context);
        completeTaskToDb(context, task);
    }

    private void completeTaskToDb(WorkflowContext context, TaskInfo task) throws Exception {
        String taskId = task.getTaskId();
        // Throws WorkflowException if no task with this id is in the instance task list.
        TaskInfo findTask = CollectionUtil.findOne(context.getInstance().getTaskInfos(), t->t.getTaskId().equals(taskId));
        if(findTask==null)
            throw new WorkflowException("实例完成的任务不在实例待办列表中");
        // From here on the instance's own copy, found by task id, is what gets closed and moved to
        // done, not the object the caller passed in.
        task = findTask;
        // Owner fields get an empty string rather than null when there is no user.
        task.setOwnerIds(findTask.getUserId() == null ? "" : findTask.getUserId());
        task.setOwnerNames(findTask.getUser() == null ? "" : findTask.getUser().getUserName());
        context.getInstance().removeFromInstanceState(task);
        TaskDoneInfo dtask= TaskDoneInfo.createFrom(task);
        context.getInstance().saveToInstanceState(dtask);
        // In split-table mode the done record is inserted into the done table and the to-do row is
        // deleted. Otherwise the to-do row is only updated in place, and the done record lives
        // only in instance state.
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
        // The activity instance mirrors the final status and type of the completed task.
        ActivityInstanceInfo activityInstance =task.getActivityInstance();
        activityInstance.setTaskStatus(Convert.toString( task.getTaskStatus()));
        activityInstance.setTaskType(Convert.toString( task.getTaskType()));
        context.getUpdateList().update(activityInstance);
    }

    private TaskInfo splitTaskWhenTaskComplete(WorkflowContext context, Activity currentActivity, TaskInfo task, UserInfo user)throws Exception {
        List<SplitTaskData> splitTaskDatas=new ArrayList<>();
        // The first entry gets a fresh split id. The second reuses the task's end split id and
        // name. The caller gets back the task paired with the first entry.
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
        TaskInfo needCompleteTask= lstReturnWorkItems.get(0);
        return needCompleteTask;
    }

    private void splitTask(WorkflowContext context, TaskInfo task, List<SplitTaskData> splitInfos, UserInfo user, List<TaskInfo> lstReturnWorkItems)throws Exception {
        // Order matters: validate, accept, cancel and complete the original task before any
        // replacement tasks are created.
        checkCanSplit(task);
        checkExistAndAcceptIt(context, task, user);
        context.applyTask(task);
        Date now = GeneralUtil.Now();
        task.cancelWorkItemWhenSplit(user, now);
        task.getInstance().saveToInstanceState(task.getActivityInstance());
        completeTask(context, task);
        // The current state is force-closed and becomes the from-state of every transition created
        // below.
        StateInfo fromState = context.getCurrentState();
        fromState.setActivityStatus(ActivityInstanceStatus.ForceClose);
        task.getInstance().saveToInstanceState(fromState);
        ExecutionInfo originExecution = context.getCurrentExecution();
        List<TaskInfo> newWorkItems =task.createSplitWorkItems(context,splitInfos.size(),user,now);
        // Index i pairs the i-th new task with the i-th split entry, so createSplitWorkItems must
        // not return more tasks than splitInfos holds, or splitInfos.get(i) throws.
        for (int i=0;i<newWorkItems.size();i++)
        {
            TaskInfo newTask=newWorkItems.get(i);
            newTask.getTaskUsers().clear();
            List<TaskUserInfo> us =new ArrayList<TaskUserInfo>();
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
            newTask.setIsGrantorCalculated(true);
            SplitTaskData splitData= splitInfos.get(i);
            // Every new task keeps the original task's split id, parent split id and split name.
            // The per-entry split data goes onto the new execution instead.
            newTask.setSplitTaskId(task.getSplitTaskId());
            newTask.setParentSplitTaskId(task.getParentSplitTaskId());
            newTask.setSplitTaskName(task.getSplitTaskName());
            ExecutionInfo execution;
            // An instance-level execution gets a new sibling instance execution. Any other
            // execution gets a new fork under the original execution's parent.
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
            // The current execution is switched on every pass, so after the loop the last created
            // execution is current.
            context.setCurrentExecution(execution);
            newTask.getActivityInstance().setExecution(execution);
            context.getInstance().saveToInstanceState(newTask.getActivityInstance());
            context.getInstance().addToDoTask(context,newTask);
            StateInfo newState =createActivityInstance(task.getInstance(), newTask);
            context.getInstance().saveToInstanceState(newState);
            StateTransitionInfo transIns =createTransitionInstance(task.getInstance(),fromState,newState);
            context.getInstance().saveToInstanceState(transIns);
        }
        lstReturnWorkItems.addAll(newWorkItems);
    }

    @Override
    public void checkCanSplit(TaskInfo task) {
        // Compensate, dispatch, cooperate and return tasks, and dynamic-group tasks, cannot be
        // split.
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

    private StateTransitionInfo createTransitionInstance(InstanceInfo instance, StateInfo fromState, StateInfo toState) {
        StateTransitionInfo transIns=new StateTransitionInfo();
        transIns.setInstanceId(instance.getInstanceId());
        transIns.setExecutionId(toState.getExecutionId());
        transIns.setFromState(fromState);
        transIns.setToState(toState);
        // Sequence numbers come from the instance counter, which orders transitions and states
        // within the instance.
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
        actIns.setSeqNumber(instance.nextId());
        return actIns;
    }

    private void checkCanSplitTaskWhenTaskEnd(TaskInfo task, WorkflowContext context, UserInfo user) throws Exception {
        // The user must be allowed to complete the task and business validation must pass.
        task.checkUserCanCompleteWorkItem(user);
        getEngine().executeService().validateBusinessProcess(context, task, user);

    }

    /**
     * Splitting at task end happens only for a manual activity, not dynamic-group, not flagged
     * not-execute, with splitting enabled and a non-empty condition that evaluates true.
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

    @Override
    public void insertTaskWithUser(WorkflowContext context, TaskInfo task)throws Exception {
        task.setFromTaskId(context.getCurrentFromTaskId());
        task.setFromUserId(context.getCurrentUserId());
        Activity activity = context.getDefinition().getActivity(task.getActivityId());
        // Falls back to the context instance when the task carries none.
        InstanceInfo instance = task.getInstance() == null ? context.getInstance() : task.getInstance();
        task.setExecution(context.getCurrentExecution());
        String formSql = activity.FormId;
        task.setActInsId(getEngine().instanceService().getWorkItemFormId(context, instance, formSql));
        // The title is recomputed unless it was explicitly set; null counts as not set. Title SQL
        // parameters are substituted with SQL encoding.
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
        // Delegation runs before the insert, so substituted grantor users are the ones written out
        // below.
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

    private void handleTaskDueDayStatus(WorkflowContext context, TaskInfo task, Activity activity)throws Exception {
        Date now = GeneralUtil.Now();
        // Expiry tracking applies only when enabled and the due-day SQL is non-empty. Otherwise
        // the status is None.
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

    private void prepareWorkItemUserWithUserGrantor(WorkflowContext context, InstanceInfo instance, TaskInfo task, Activity activity, Date now) throws Exception {
        // Split tasks set this flag after copying users, so their users are not delegated a second
        // time.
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
                // Only entries of type User are checked for delegation.
                if(itemUser.getTaskUserType()== TaskUserType.User)
                {
                    boolean isDelegateSuccess=false;
                    List<DelegateInfo> lstDelegate = getEngine().bussDataService().managerData().queryUserGrantorUser(itemUser.getUserId(), instance.getProcessId(), activity.ActivityId, now);
                    if(lstDelegate!=null&&lstDelegate.size()>0)
                    {
                        for (DelegateInfo delegateInfo : lstDelegate)
                        {
                            // Each delegation whose condition passes adds a grantor user. The
                            // original user is dropped only if at least one passed. Additions and
                            // removals are applied after the loop, so the list being iterated is
                            // not modified.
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
        task.addTaskUsers(context,lstNewUser);
        task.removeTaskUsers(lstDeleteUser);
    }

    private boolean evaluateDelegateCondition(InstanceInfo instance, DelegateInfo delegateInfo, Map<String, String> vars)throws Exception {
        // An empty filter means the delegation always applies.
        if(StringUtils.isEmpty(delegateInfo.getFilterSql()))
            return true;
        String conditionSql = delegateInfo.getFilterSql();
        if(vars!=null)
        {
            // Plain text replacement of each key, with null values replaced by an empty string.
            // The only caller passes null, so no replacement happens.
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
        // The condition is evaluated against the instance's business record, located by the entity
        // table, its key field and the record id.
        boolean result = getEngine().bussDataService().instanceData().evaluateSimpleSqlExpression(tableName, pkField, recordId, criteria);
        return result;
    }

    private void handleRemindDate(TaskInfo task, Activity activity) {
    }

    private void calculateDueDayAndDuration(WorkflowContext context, TaskInfo task, Activity activity, Date now) throws Exception {
        calculateWorkItemDueDay(context, activity, task, now);

    }

}
