package cn.fenrovex.agpflow.engine.core;
import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.apicore.model.QueryNextStepUserArg;
import cn.fenrovex.agpflow.apicore.model.WorkflowArg;
import cn.fenrovex.agpflow.engine.ICalendarService;
import cn.fenrovex.agpflow.engine.IEventDealerService;
import cn.fenrovex.agpflow.engine.ISchedulerService;
import cn.fenrovex.agpflow.engine.ITaskService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceStatus;
import cn.fenrovex.agpflow.engine.entity.EntityInfo;
import cn.fenrovex.agpflow.engine.entity.HistoryTaskInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceStatus;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.StateInfo;
import cn.fenrovex.agpflow.engine.entity.TaskBusiStatus;
import cn.fenrovex.agpflow.engine.entity.TaskDoneInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInnerType;
import cn.fenrovex.agpflow.engine.entity.TimerInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.EventType;
import cn.fenrovex.agpflow.engine.model.DueDayResult;
import cn.fenrovex.agpflow.engine.model.NextStepUsers;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("defaultITaskService")
public class TaskService extends BaseService implements ITaskService{

    /**
     * Fills the due time, the next-calculation time and an optional warn time on the task. A
     * positive expire count wins over an expire time, and with neither the due time is now.
     * Example: at 09:00 with 120 expire minutes and 30 warn minutes, the due time is 120 minutes
     * on through the calendar service, and the next calculation falls at the warn time, 30 minutes
     * before that.
     */
    private void calculateWorkItemDueDay(WorkflowContext context, Activity activity, TaskInfo task, Date now) throws Exception {
        ICalendarService calendar = context.getEngine().calendarService();
        //通过sql计算到期时间
        DueDayResult dueDayResult = calculateDueDayBySql(context, activity, task);
        //优先使用过期分钟数，其次使用结束时间，都没有时使用当前时间
        if (Convert.toInt(dueDayResult.getExpireCount()) > 0) {
            //如果过期分钟数大于0，则使用时间间隔进行计算
            int dueDayMinutes = dueDayResult.getExpireCount();//分钟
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
        // This must run after the due time is set, because the warn time counts back from it. When
        // the due time fell back to now, the warn time lands before now.
        if (Convert.toInt(dueDayResult.getWarnCount()) > 0) {
            //设置警告时间,注意，警告时间不是日期，而是前置时间，比如一天警告，那么警告时间就是终止时间-1*24*60
            Date warnTime = calendar.addDurationToTime(task.getDueDayTime(), -1 * dueDayResult.getWarnCount());
            task.setDueDayWarnTime(warnTime);
            //可以计算警告时间
            task.setDueDayNextCalculateTime(warnTime);//下一次计算时间用警告时间
        }
    }

    /**
     * Evaluates the activity's due-day SQL as a column of the entity row for this instance, and
     * reads only the first row. With no row, both counts stay unset, so the caller uses now as the
     * due time. A warn count is only set when a row was found.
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
        if (dt != null && dt.size() > 0) {
            Map row = dt.get(0);
            // The value is read under the upper-case key TIMELIMIT, so it depends on the
            // column-name casing of the maps returned by selectMap.
            Integer timeLimit = Convert.toInteger(row.get("TIMELIMIT"));
            result.setExpireCount(timeLimit);
            if (activity.WhenWarning != null) {
                result.setWarnCount(activity.WhenWarning);
            }
        }
        return result;
    }

    /**
     * Placeholders are filled in this order: split parameters, instance parameters, the activity's
     * prepared parameters, work-item parameters, then record tokens. Every value passes through
     * the SQL encoder. Earlier sources see each placeholder first.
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
     * Filters are added only for non-empty values, and the user id is matched as FROMUSERID. The
     * result is cut to top, or to 50 when top is null or not positive, after the full list has
     * been fetched.
     */
    @Override
    public List<TaskInfo> queryTask(WorkflowArg arg) {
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
     * Same filter and top-50 rules as queryTask, but the process definition is loaded first and
     * passed to the history query.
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
     * The task's own user id overrides the first task user. Returns false with nothing changed
     * when task users exist but the first one is null, or when the auto-submit condition is false.
     */
    @Override
    public boolean autoSubmitWorkItem(WorkflowContext ctx, TaskInfo task) throws Exception {
        String userId = "";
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
        // The status is set before updateWorkItem so the saved task carries AutoSubmit.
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
        return getWorkItemWithTaskAndTrace(workItemId,processId,false);
    }

    /**
     * 获取待办任务
     */
    public TaskInfo getWorkItemWithTaskAndTrace(String workItemId, String processId, boolean hasDoneTask) throws Exception {
        // Returns the instance's own to-do copy, not the loaded row, so later changes act on the
        // instance state. Note, work content, deal and owner fields are copied onto it from the
        // loaded row. With hasDoneTask, a done task is accepted through its TaskInfo form.
        TaskInfo task = getEngine().bussDataService().taskData().getTaskById(workItemId,processId);
        if( task  == null ) throw new WorkflowException("任务不存在，或者已经处理完成。任务id:"+workItemId);
        if( task.getInstance() == null ) throw new WorkflowException("流程实例不存在，请确认是否需要升级流程数据。任务id:"+workItemId);

        TaskInfo exitsTask = CollectionUtil.findOne(task.getInstance().getToDoTaskInfos(),t->t.getTaskId().equals(workItemId));

        //防止历史任务数据，找不到来源工作项。存在任务已经办结，或者被收回的情况。
        if(exitsTask == null && hasDoneTask){
            //从ToDoWorkItems里面找不到，从TaskDone集合里面找
            TaskDoneInfo exitsTaskDone = CollectionUtil.findOne(task.getInstance().getTaskDoneInfos(),t->t.getTaskId().equals(workItemId));
            exitsTask = exitsTaskDone==null?null:exitsTaskDone.toTaskInfo();
        }
        //查找实例的工作项
        if( exitsTask == null){
            // Drops the cached entry for this instance state before failing.
            if( task.getInstance()!= null && task.getInstance().getInstanceState()!=null){
                this.getEngine().executeService().clearCache(String.class.getSimpleName(),
                        CollectionUtil.list(task.getInstance().getInstanceState()));
            }
            throw new WorkflowException("实例不存在任务，或者已经处理完成,请刷新再试。任务id:"+task.getInstance().getInstanceName());
        }

        // Note and work content are copied as a pair when either one differs.
        if( !StringUtils.equals(task.getNote(),exitsTask.getNote())
                || !StringUtils.equals(task.getWorkContent(),exitsTask.getWorkContent())
                ){
            exitsTask.setNote(task.getNote());
            exitsTask.setWorkContent(task.getWorkContent());
        }
        updateDealResult(task, exitsTask);
        return exitsTask;
    }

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
        checkExist(task,user);
        return queryNextStepUsers(task,user,uiValues,arg);
    }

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
     * Steps run in this order: load the task (done tasks allowed), lock the instance, check the
     * target, close work items, cancel timers, set the status to Running, fire TaskGoto, start the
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
        checkExist(task,user);
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null,task.getInstance(),user);
        context.applyTask(task);
        context.setNote(arg.getNote());
        //锁定实例
        getEngine().executeService().lockWorkflowInstance(context);

        //查找是否存在目标活动
        if (!context.getDefinition().existActivity(toActivityId)){
            throw new WorkflowException(String.format("目标活动[%s]不存在",toActivityId));
        }
        //获得目标活动
        Activity toActivity = context.getDefinition().getActivity(toActivityId);
        List<StateInfo> needClearActIns = null;
        // If the state is not found, the list stays empty. forceCloseInstanceAllWorkItem then
        // closes all processable items, while cancelActivityTimer, given a non-null empty list,
        // cancels no timer.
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
        eventDealerService.executeTaskEvent(context, task, EventType.TaskGoto);

        // The closed traces and states are handed to the target so its start records where it came
        // from.
        WorkflowContext.PendingActivityItem pendingActItem = new WorkflowContext.PendingActivityItem(toActivity);
        pendingActItem.FromTraces.addAll(fromActIns);
        pendingActItem.FromStates.addAll(fromStates);
        //启动目标节点的运行
        getEngine().executeService().startExecuteWorkflow(context, pendingActItem);

        //保存更新到数据库
        context.getUpdateList().update(context.getInstance());
        // The instance state is saved as an incremental update after the instance itself.
        context.getUpdateList().update(context.getInstanceState()); //增量更新
        log.info(task.getInstance().getInstanceState().toDebugString());
        getEngine().executeService().unlockInstance(context);
    }

    /**
     * Works on a copy because removeFromInstanceState changes the instance's timer list. A null
     * list cancels every executable timer. Otherwise only timers whose activity instance is in the
     * list are cancelled. Each timer is cancelled, removed from state and then unregistered.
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
     * Compensation items are never closed. When activity instances are named, it closes their
     * processable items, plus processable items whose return-origin task is any item in them. With
     * a null or empty list, it closes every processable item.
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
                    List<TaskInfo> lstReturnWorkItem = CollectionUtil.find(lstWorkItem,t->t.canProcess() && StringUtils.equals(t.getReturnOriginTaskId(),originWorkItemId));
                    needClearWorkItems.addAll(lstReturnWorkItem);
                }
            }
        } else{
            needClearWorkItems.addAll(CollectionUtil.find(lstWorkItem,t->t.canProcess()));
        }
        closeWorkItems(context,needClearWorkItems,lstTrace,fromTraces,taskBusiStatus,now);
        //更新需清理节点状态为强行关闭
        if (needClearActIns != null && needClearActIns.size() >0){
            for (StateInfo activityInstanceInfo:needClearActIns
            ) {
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
     * For each item: force close, set the status, write the completion record, fire events, then
     * finish its trace. The isFinish check means an activity instance with several tasks is
     * finished and added to fromTraces only once.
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
     * Withdraw raises TaskBeWithdraw, and any other status raises TaskCancel. So items closed by
     * goToActivity raise TaskCancel.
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
}
