/*
 * Runs a manual task node by trying three handlers in order, each returning null when it does not
 * apply. The first skips the node when a duplicate to-do task already exists, the second creates
 * one task per split-data item, and the third creates a single task. Task creation initializes the
 * activity instance, creates the task and, for auto-submit activities, saves and registers a timer
 * tied to that instance. The node then waits for input. continueExecute completes the activity,
 * unregisters that timer by activity instance id and transitions onward.
 */
package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agpflow.engine.ISchedulerService;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.ExecutionInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionType;
import cn.fenrovex.agpflow.engine.entity.SplitTaskData;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TimerInfo;
import cn.fenrovex.agpflow.engine.entity.TimerStatus;
import cn.fenrovex.agpflow.engine.entity.TimerType;
import cn.fenrovex.agpflow.engine.entity.process.Activity;

import java.util.List;

/**
 * 人工节点
 */
public class ManualActivity extends BaseActivity{
    @Override
    public ExecuteStatus execute(WorkflowContext context) throws Exception {
        ExecuteStatus status;

        //处理 NotGenerateDuplicateTask
        status = handleNotGenerateDuplicateTask(context);
        // A non-null status means a handler took over the node, so the later handlers are skipped.
        if (status != null) {
            return status;
        }
        // 处理 multiple_instance 即多实例
		status = handleSplitTask(context);
		if (status != null) {
			return status;
		}

		// 处理普通活动的任务的创建
		status = handleTask(context);
		if (status != null) {
			return status;
		}

        return ExecuteStatus.Faulting;
    }

    /**
     * 处理普通活动的任务的创建
     * @param context
     * @return
     * @throws Exception
     */
    private ExecuteStatus handleTask(WorkflowContext context) throws Exception {
        // 1. 初始化当前节点
        context.getExecuteService().initializeActivity(context);
        // 2. 创建任务
        context.getExecuteService().createTaskForManualActivity(context);
        // 3. 注册自动提交定时器
        this.registerAutoSubmitTimer(context);
        return ExecuteStatus.WaitInput;
    }

    /**
     * 创建时拆分任务：为每份拆分数据创建执行并生成任务
     * @param context
     * @return
     * @throws Exception
     */
    private ExecuteStatus handleSplitTask(WorkflowContext context) throws Exception {
        // A null list means the activity does not split on creation, and control falls through to
        // the plain task handler.
        List<SplitTaskData> lstSplitData = context.getExecuteService().getSplitTaskDataWhenSplitTaskOnCreate(context);
        if (lstSplitData != null) {
            ExecutionInfo origionExecution = context.getCurrentExecution();
            for (SplitTaskData splitData : lstSplitData) {
                ExecutionInfo execution;
                // For an instance execution, the new executions become its children. For any other
                // type, new fork executions are created under the original's parent, placing them
                // beside the original branch.
                if (origionExecution.getExecutionType() == ExecutionType.InstanceExecution) {
                    execution = context.createExecution(origionExecution, ExecutionType.InstanceExecution);
                    execution.setInstanceTaskSplitData(origionExecution, splitData);
                } else {
                    ExecutionInfo parentExecution = CollectionUtil.findOne(context.getInstance().getExecutionInfos(),
                            t -> t.getExecutionId().equals(origionExecution.getParentExecutionId()));
                    execution = context.createExecution(parentExecution, ExecutionType.ForkExecution);
                    execution.setForkSubTaskSplitData(origionExecution, splitData);
                }
                // Each new execution is saved and made current before handleTask, because task
                // creation and the timer read the current execution. With three split items, three
                // executions and three tasks are created, and the context ends on the third.
                context.getInstance().saveToInstanceState(execution);
                context.setCurrentExecution(execution);
                this.handleTask(context);
            }
            return ExecuteStatus.WaitInput;
        }
        return null;
    }
    /**
     * NotGenerateDuplicateTask
     * @param context
     * @return
     */
	private ExecuteStatus handleNotGenerateDuplicateTask(WorkflowContext context){
		//如果当前进入的节点，配置了"不能重复生成工作项"，并且在待办工作项中，已经存在了此Activity生成的可处理工作项
		//则什么也不做，立即完成本节点返回。
		Activity activity = context.getCurrentActivity();
		// When the flag is set and any processable to-do task belongs to this activity id, the
		// current execution is completed and the node closes without initializing an instance or
		// creating a task.
		if (activity.NotGenerateDuplicateTask) {
			List<TaskInfo> lstWorkItem = context.getInstance().getToDoTaskInfos();
			if (lstWorkItem != null && lstWorkItem.size() > 0) {
				for (TaskInfo item : lstWorkItem) {
					if (item.canProcess() && item.getActivityId().equals(activity.ActivityId)) {
                        ExecutionInfo execution = context.getCurrentExecution();
                        execution.complete(context.getCurrentUserId());
						return ExecuteStatus.Close;
					}
				}
			}
		}
		return null;
	}

    /**
     * 注册自动提交定时器
     * @param context
     * @throws Exception
     */
    private void registerAutoSubmitTimer(WorkflowContext context) throws Exception {
        Activity activity = context.getCurrentActivity();
        // No timer is created unless the activity is marked auto-submit.
        if (!activity.IsAutoSubmit) return;

        TimerInfo timer = new TimerInfo();
        timer.setCfigId(context.getCurrentCfigId());
        timer.setAppId(context.getCurrentAppId());
        timer.setBrhno(context.getCurrentBrhNo());
        timer.setTimerId(GeneralUtil.UUID());
        timer.setInstanceId(context.getInstance().getInstanceId());
        timer.setProcessId(context.getInstance().getProcessId());
        timer.setExecutionId(context.getExecutionId());
        // This id, set by initializeActivity, is the key unregisterAutoSubmitTimer later uses to
        // find this timer.
        timer.setActivityInstanceId(context.getCurrentActivityInstance().getActivityInstanceId());
        timer.SetActivity(activity);

        // 每 30 分钟检查一次
        timer.setCheckExpression("0 0/30 * * * ?");
        timer.setTimerStatus(TimerStatus.Waiting);
        timer.setTimerType(TimerType.AutoSubmitTimer);
        timer.setCreatedBy(context.getCurrentUserId());
        timer.setCreatedOn(GeneralUtil.Now());

        // The timer is kept in instance state as well as in the scheduler, and unregistration
        // removes it from both.
        context.getInstance().saveToInstanceState(timer);

        ISchedulerService scheduler = context.getEngine().schedulerService();
        scheduler.registerTimer(context, timer);

    }


    @Override
    public ExecuteStatus continueExecute(WorkflowContext context, IActivity currentActivity) throws Exception {
        // Order matters: the activity is completed, then its timer is cancelled while the current
        // activity instance is still set, and only then does the flow move on.
        context.getExecuteService().completeActivity(context);
        // 取消定时器
        unregisterAutoSubmitTimer(context);
        // 流转到下一步
        context.getExecuteService().goToNextTransition(context);
        // 关闭当前活动
        return ExecuteStatus.Close;
    }

    /**
     * 处理完成任务的时候取消定时器
     * @param context
     * @throws Exception
     */
    private void unregisterAutoSubmitTimer(WorkflowContext context) throws Exception {
        Activity activity = context.getCurrentActivity();
        if (!activity.IsAutoSubmit) return;

        // The lookup matches on the current activity instance id. If no timer matches, nothing is
        // unregistered or removed.
        TimerInfo timer = CollectionUtil.findOne(context.getInstance().getTimerInfos(),
                t -> t.getActivityInstanceId().equals(context.getCurrentActivityInstance().getActivityInstanceId()));
        if (timer == null)
            return;

        ISchedulerService scheduler = context.getEngine().schedulerService();
        scheduler.unRegisterTimer(timer);
        context.getInstance().removeFromInstanceState(timer);
    }
}
