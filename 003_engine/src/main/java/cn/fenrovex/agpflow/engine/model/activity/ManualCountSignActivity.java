/*
 * Handles a count-sign node. execute initializes the activity instance, creates its primary task
 * and waits for input. continueExecute, called when input arrives, completes the activity and
 * takes the next transition, closing the node.
 */
package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agpflow.engine.WorkflowContext;

/**
 * 协作节点
 */
public class ManualCountSignActivity extends BaseActivity {
    @Override
    public ExecuteStatus execute(WorkflowContext context) throws Exception {
        context.getExecuteService().initializeActivity(context);
        context.getExecuteService().createPrimaryTaskForManualCountSignActivity(context);
        return ExecuteStatus.WaitInput;
    }

    @Override
    public ExecuteStatus continueExecute(WorkflowContext context, IActivity currentActivity) throws Exception {
        context.getExecuteService().completeActivity(context);
        // 流转到下一步
        context.getExecuteService().goToNextTransition(context);
        // 关闭当前活动
        return ExecuteStatus.Close;
    }
}
