/*
 * Fans a flow out into parallel branches. For each outgoing transition it creates a fork execution
 * under the current execution, saves it and queues a pending item for the target activity. execute
 * first initializes and completes the split's own activity instance, and its queued items carry
 * that instance, state and transition. The start-workflow variant queues only the target activity.
 * The shared parent is what JoinActivity compares to treat queued branches as pending siblings.
 */
package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.ExecutionInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionType;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.TransitionInfo;

import java.util.List;

/**
 * 分支节点
 */
public class SplitActivity extends BaseActivity{
    @Override
    public ExecuteStatus execute(WorkflowContext context) throws Exception {

        context.getExecuteService().initializeActivity(context);
        context.getExecuteService().completeActivity(context);

        Activity splitAct = context.getCurrentActivity();
        List<TransitionInfo> transitions = context.getDefinition().getOutTransitions(splitAct.ActivityId);
        ExecutionInfo parentExecution = context.getCurrentExecution();
        // Two outgoing transitions give two fork executions, both children of the same parent
        // execution.
        for (TransitionInfo transition : transitions) {
            ExecutionInfo execution = context.createExecution(parentExecution, ExecutionType.ForkExecution);
            execution.setSplitFrom(parentExecution);
			context.getInstance().saveToInstanceState(execution);

            Activity activity = context.getDefinition().getActivity(transition.ToActivityId);
            context.addPendingItem(new WorkflowContext.PendingActivityItem(activity, execution,
            		context.getCurrentActivityInstance(), context.getCurrentState(), transition));
        }
        // Close is returned at once, since the branches run later from the pending items.
        return ExecuteStatus.Close;
    }

	/**
	 * 开始为开始点时，启动工作流的 go to next transition
	 */
	@Override
    public void goToNextTransitionForStartWorkflow(WorkflowContext context) throws Exception {
		Activity splitAct = context.getCurrentActivity();
		List<TransitionInfo> transitions = context.getDefinition().getOutTransitions(splitAct.ActivityId);
		ExecutionInfo parentExecution = context.getCurrentExecution();
		for (TransitionInfo transition : transitions) {
			ExecutionInfo execution = context.createExecution(parentExecution, ExecutionType.ForkExecution);
			execution.setSplitFrom(parentExecution);
			context.getInstance().saveToInstanceState(execution);

			// Unlike execute, the current execution is reassigned on each pass, leaving the
			// context on the last fork when the loop ends.
			context.setCurrentExecution(execution);
			Activity activity = context.getDefinition().getActivity(transition.ToActivityId);
			context.addPendingItem(new WorkflowContext.PendingActivityItem(activity));
		}
	}
}
