/*
 * Holds a workflow at a timed step. execute stores a timer for the current activity instance in
 * the instance data, registers that timer with the scheduler, and then waits. When the activity is
 * continued, a looping delay first creates a new execution. An end condition may then close the
 * activity; otherwise the next transitions are queued as pending activities. A looping delay keeps
 * its timer while it queues successors, and the timer is removed only when the activity completes.
 */
package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.ISchedulerService;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.ExecutionInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionType;
import cn.fenrovex.agpflow.engine.entity.SplitTaskData;
import cn.fenrovex.agpflow.engine.entity.TimerInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.TransitionInfo;

import java.util.List;

/**
 * 延时活动
 *
 */
public class DelayActivity extends BaseActivity {
    @Override
    public ExecuteStatus execute(WorkflowContext context) throws Exception {
        context.getExecuteService().initializeActivity(context);
        TimerInfo timer = new TimerInfo();
        timer.setCfigId(context.getCurrentCfigId());
        timer.setAppId(context.getCurrentAppId());
        timer.setBrhno(context.getCurrentBrhNo());
        timer.setTimerId(GeneralUtil.UUID());
        timer.setInstanceId(context.getInstance().getInstanceId());
        timer.setProcessId(context.getInstance().getProcessId());
        timer.setExecutionId(context.getExecutionId());
        timer.setActivityInstanceId(context.getCurrentActivityInstance().getActivityInstanceId());
        timer.SetActivity(context.getCurrentActivity());
        timer.setCheckExpression(context.getCurrentActivity().DelayCheckExpression);
        timer.setContextXml(context.toXml());
        timer.setCreatedBy(context.getCurrentUserId());
        timer.setCreatedOn(GeneralUtil.Now());
        // The timer is added to the instance data before it is registered with the scheduler.
        // CompleteDelayActivity removes it from both again.
        context.getInstance().addOrUppdate(timer);
        ISchedulerService scheduler = context.getEngine().schedulerService();
        scheduler.registerTimer(context, timer);
        return ExecuteStatus.WaitInput;
    }

    @Override
    public ExecuteStatus continueExecute(WorkflowContext context, IActivity currentActivity) throws Exception {
        // In loop mode each pass gets its own execution. Without DelaySplitSql the split data is
        // only a new UUID task ID; with it, the execution service computes the split. An
        // instance-level execution yields a new instance execution and any other type yields a
        // fork execution. The new execution is saved and made current before the checks below.
        if (context.getCurrentActivity().DelayLoop) { // 如果是循环，就应生成新的Execution
            ExecutionInfo origionExecution = context.getCurrentExecution();
            Activity activity = context.getCurrentActivity();
            SplitTaskData splitData;
            if (StringUtils.isEmpty(activity.DelaySplitSql)) {
                splitData = new SplitTaskData();
                splitData.SplitTaskId = GeneralUtil.UUID();
            } else {
                splitData = context.getExecuteService().calculateDelayActivitySplit(context, activity.DelaySplitSql);
            }
            ExecutionInfo execution;
            if (origionExecution.getExecutionType() == ExecutionType.InstanceExecution) {
                execution = context.createExecution(origionExecution, ExecutionType.InstanceExecution);
                execution.setInstanceTaskSplitData(origionExecution, splitData);
            } else {
                execution = context.createExecution(origionExecution, ExecutionType.ForkExecution);
                execution.setForkSubTaskSplitData(origionExecution, splitData);
            }
            context.getInstance().addOrUppdate(execution);
            context.setCurrentExecution(execution);
        }
        String endCondition = context.getCurrentActivity().DelayEndCondition;
        // A true end condition completes the activity and returns Close without queueing any
        // transition, for looping and non-looping delays alike.
        if (!StringUtils.isEmpty(endCondition)) { // 如果有结束条件
            boolean isEnd = context.getExecuteService().evaluateCondition(context, endCondition, null, null);
            if (isEnd) { // 如果延期满足条件了，就结束本活动
                CompleteDelayActivity(context);
                return ExecuteStatus.Close;
            }
        }
        List<TransitionInfo> transitions = context.getExecuteService().getNextTransitions(context);
        // A non-looping delay completes, which removes its timer, before its successors are
        // queued. A looping delay queues them and keeps its timer. With no outgoing transitions
        // the activity stays in WaitInput.
        if (null != transitions && transitions.size() != 0) {
            if (!context.getCurrentActivity().DelayLoop) {
                CompleteDelayActivity(context);
                GotoTransitions(context, transitions);
            } else {
                GotoTransitions(context, transitions);
            }
            return ExecuteStatus.Close;
        }
        return ExecuteStatus.WaitInput;
    }

    /**
     * 为每个后续迁移在上下文中加入待执行的活动
     *
     * @param context
     * @param transitions
     */
    private void GotoTransitions(WorkflowContext context, List<TransitionInfo> transitions) {
        // Each target activity is looked up in the definition. It is then queued with the current
        // activity instance, the current state and the transition that leads to it.
        for (TransitionInfo transition : transitions) {
            Activity activity = context.getDefinition().getActivity(transition.ToActivityId);
            context.addPendingItem(new WorkflowContext.PendingActivityItem(activity, null, context.getCurrentActivityInstance(), context.getCurrentState(), transition));
        }
    }

    /**
     * Uses the timer held by the context. The timer is first removed from the instance data, then
     * the activity is completed, and only after that is the timer unregistered from the scheduler.
     */
    private void CompleteDelayActivity(WorkflowContext context) throws Exception {
        TimerInfo timer = context.getTimer();
        // 1. 从流程数据中删除该计时器
        context.getInstance().remove(timer);
        // 2. 完成活动的状态转换
        context.getExecuteService().completeActivity(context);
        // 3. 从调度器中注销该计时器
        ISchedulerService scheduler = context.getEngine().schedulerService();

        scheduler.unRegisterTimer(timer);
    }
}
