package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.apicore.model.WFTransferTaskArg;
import cn.fenrovex.agpflow.engine.ICalendarService;
import cn.fenrovex.agpflow.engine.IEventDealerService;
import cn.fenrovex.agpflow.engine.ITaskService;
import cn.fenrovex.agpflow.engine.IThreePartyService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.DueDayStatus;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.entity.InstanceStatus;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.TaskBusiStatus;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserType;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.EventType;
import cn.fenrovex.agpflow.engine.entity.process.MessageSendMoment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service("defaultITaskService")
public class TaskService extends BaseService implements ITaskService 
{
    private void closeWorkflow(InstanceInfo instance, UserInfo user) throws Exception
    {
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
        // The instance is locked before any status change and unlocked only after the updates are
        // queued and the suspend event has run.
        this.getEngine().executeService().lockWorkflowInstance(context);

        Date now = GeneralUtil.Now();

        instance.setInstanceStatus(InstanceStatus.Suspend);
        instance.setSuspendedBy(user.getUserId());
        instance.setSuspendedOn(now);

        // The list is copied before the loop, so the tasks are iterated over a fixed snapshot.
        List<TaskInfo> lstWorkItem = new ArrayList<TaskInfo>(instance.getToDoTaskInfos());

        for (TaskInfo workItem : lstWorkItem)
        {
            workItem.suspendTask(now, user.getUserId());
            // The per-process task table must be set on each row so the update list writes to the
            // right table.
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
        // The instance is locked before any change, mirroring suspendWorkflow. Tasks are
        // reactivated and the state row is queued along with the instance.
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

        log.debug("自动计算时限开始执行");

        Date now = GeneralUtil.Now();

        List<TaskInfo> workItems = this.getEngine().instanceService().getNeedCalculdateDueDayWorkItems(now);

        if (workItems != null && workItems.size() > 0)
        {
            ICalendarService calendar = this.getEngine().calendarService();

            for (TaskInfo item : workItems)
            {
                // Tasks without a due time are skipped before opening a run.
                // calculateExpiredDuration would throw for them.
                if (item.getDueDayTime() == null)
                {
                    continue;
                }

                try
                {
                    // Each task runs in its own engine run, and the outer catch logs and
                    // continues. One failing task therefore does not stop the rest of the batch.
                    this.getEngine().run((o) -> {

                        try
                        {
                            // Only the id is passed, and the task is reloaded inside the run, so
                            // the calculation uses current data rather than the batch snapshot.
                            this.calculateExpiredDuration(item.getTaskId(),item.getProcessId(), calendar, nextCalculateMinutesInterval, now);
                        }
                        catch (Exception e)
                        {
                            // The lambda cannot throw checked exceptions, so they are wrapped in
                            // AppException and caught by the outer catch.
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
        TaskInfo task = null;
        try
        {
            // A load failure is only logged and is treated the same as a missing task.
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

        // The context user comes from the task's assignments and may be null when no user can be
        // resolved.
        UserInfo user = this.getTaskFirstUser(task);
        WorkflowContext context = this.getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);
        context.applyTask(task);
        // Both the task flag and the activity definition must allow expiry handling. If either
        // does not, the method returns before any lock is taken.
        if (!context.getCurrentActivity().EnableExpired)
        {
            return;
        }
       
        
        // This is checked before the lock is taken, so throwing here leaves no instance locked.
        if (task.getDueDayTime() == null)
        {
            throw new Exception("任务未设置到期时间：" + task.getTaskId());
        }

        this.getEngine().executeService().lockWorkflowInstance(context);

        
        // 处在警告状态
        if (task.getDueDayWarnTime() != null 
        && task.getDueDayWarnTime().getTime() <= now.getTime()
        && now.getTime() < task.getDueDayTime().getTime())
        {
            task.setTaskDueDayStatus(DueDayStatus.Warn);
            task.setDueDayCalculateTime(now);
            // In the warning window the next check is pinned to the due time, cut to the minute,
            // so the expiry is picked up right at the deadline instead of after a full interval.
            task.setDueDayNextCalculateTime(this.cutTimeToMinutes(task.getDueDayTime()));
            task.set_TableName(context.getProcessInfo().getTaskTable());

            context.getUpdateList().update(task);
          
            this.getEngine().executeService().unlockAndCheckInstanceEnd(context);
            
            return;
        }
        
        

        boolean isExpired = now.getTime() > task.getDueDayTime().getTime();

        // This must be read before line 286 overwrites the status with Expired. Otherwise every
        // run would see Expired, and the TaskExpired event would never fire.
        boolean isFirstExpired = true; //是否第一次逾期
        if (task.getDueDayStatus() == DueDayStatus.Expired.ordinal())
        {
            isFirstExpired = false;
        }

        task.setDueDayCalculateTime(now);
        // The expired duration is recalculated with the business calendar on every run, not only
        // on the first expiry.
        task.setExpiredLast(calendar.calculateDuration(task.getDueDayTime(), now));
        // The next check is now plus the interval, with seconds dropped. For example, 09:12:37
        // plus 15 minutes gives 09:27:00.
        task.setDueDayNextCalculateTime(this.cutTimeToMinutes(GeneralUtil.addMinutes(now, nextCalculateMinutesInterval))); //设置下一次计算时间
        if (isExpired)
            task.setTaskDueDayStatus(DueDayStatus.Expired);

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
                // In a dynamic group, every sibling in the same activity instance that can still
                // be processed is also auto-submitted. Without this, checkActivityComplete would
                // keep waiting for them.
                List<TaskInfo> allWorkItems = CollectionUtil.select(context.getInstance().getTaskInfos(), e -> e.getActivityInstanceId().equals(task.getActivityInstanceId()), e -> e);
                for (TaskInfo otherItem : allWorkItems)
                {
                    if (otherItem.canProcess())
                    {
                        otherItem.completeWorkItem(user, now, TaskBusiStatus.AutoSubmit);
                        // 关闭子任务
                        this.forceCloseChildWorkItems(context,  otherItem, now, context.getCurrentUser());
                    }
                }
            }

            // The workflow only moves on once the whole activity instance is complete. Otherwise
            // the auto-submitted task just stays closed.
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
        // Seconds and milliseconds are dropped. For example, 10:30:45.123 becomes 10:30:00.000,
        // which matches the minute step of the schedule.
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
        TaskInfo task = this.getWorkItemWithTaskAndTrace(taskId, processId);
        if (task == null)
        {
            return;
        }

        // The flag is checked again on the reloaded task, because the batch list may be stale by
        // the time this item runs.
        if (!task.isNeedAutoRemind())
            return;

        // 第一个审批人的上下文
        String userId = "";
        if (task.getTaskUsers() != null && task.getTaskUsers().size() > 0)
        {
            userId = task.getTaskUsers().get(0).getUserId();
        }

        // The task's own user id overrides the first assigned entry.
        if (!StringUtils.isEmpty(task.getUserId()))
        {
            userId = task.getUserId();
        }

        WorkflowContext context = this.getEngine().executeService().buildWorkflowContext(null, task.getInstance(), userId);
        // The current activity is resolved from the definition by activity id; the task is not
        // applied to the context.
        Activity currentActivity = context.getDefinition().getActivity(task.getActivityId());
        context.setCurrentActivity(currentActivity);

        this.getEngine().executeService().lockWorkflowInstance(context);

        this.getEngine().executeService().sendNotification(context,context.getCurrentActivity(), task, MessageSendMoment.AutoRemind);

        // The time and count are only written after the notification call returns, so a failed
        // send leaves them unchanged.
        task.setLastRemindOn(now);
        task.setRemindCount(task.getRemindCount() + 1);
        task.set_TableName(context.getProcessInfo().getTaskTable());

        context.getUpdateList().update(task);

        this.getEngine().executeService().unlockAndCheckInstanceEnd(context);
    }

    @Override
    public void expiredRemind() throws Exception  {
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
        // The expired-remind counters are kept separate from the auto-remind counters on the same
        // task.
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
        String paraSplitTask = this.getEngine().definitionService().getSettingValue("PAM_SPLITWFTASK");
        if (paraSplitTask == null)
        {
            return false;
        }

        // Only the exact value "1" enables split tables. A missing setting or any other value
        // means one shared table.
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

        if (StringUtils.isBlank(processId))
        {
            // Without a process id the default name is built: SYS_WFTASK, or SYS_WFTASKTODO when
            // tables are split. An unknown process id throws instead of falling back.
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
        if (StringUtils.isBlank(processId))
        {
            // Without splitting, done tasks share SYS_WFTASK with to-do tasks. With splitting the
            // name is SYS_WFTASKDONE.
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
        String newManId = arg.getNewManId();
        String quitManId = arg.getQuitManId();

        List<ProcessInfo> processes = getEngine().bussDataService().definitionData().getProcessByAppId(IThreePartyService.AppId());
        for (ProcessInfo process : processes)
        {
            try
            {
                // Instance ids are collected before transferTaskToUser runs. After the transfer, a
                // lookup by quitManId would no longer find them. The set keeps an instance with
                // several tasks from being updated twice.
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
                // Any failure is rethrown and stops the loop, so later processes are not
                // transferred.
                throw new WorkflowException(e);
            }
        }

    }

    /**
     * This keeps the cached task users in the instance state in line with the task rows already
     * transferred. A missing state or instance is skipped.
     */
    private void updateInstanceStateTaskUsers(String instanceId, ProcessInfo process, String newManId, String quitManId) throws Exception 
    {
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
                        // Only direct user assignments held by the leaving user are replaced. Role
                        // assignments are left as they are.
                        if (taskuser.getUserType().intValue() == TaskUserType.User.getValue() && StringUtils.equals(taskuser.getUserId(), quitManId))
                        {
                            taskuser.setUserId(newManId);
                            UserInfo user = getEngine().bussDataService().managerData().getUserById(newManId);
                            // The display name is only replaced when the new user exists. The
                            // identity id is recomputed after the id changes.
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
                // The table name must be set before the update, because task and state rows live
                // in per-process tables.
                taskInfo.set_TableName(process.getTaskTable());
            }
            getEngine().bussDataService().taskData().updateTask(todo);
            getEngine().bussDataService().instanceData().updateInstanceState(CollectionUtil.list(new InstanceState[] { insState }));
        }
    }
}
