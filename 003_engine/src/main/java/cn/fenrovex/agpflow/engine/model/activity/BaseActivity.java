package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agpflow.engine.WorkflowContext;

/**
 * 基本流程活动类
 *
 */
public class BaseActivity implements IActivity{
    //region 公共方法
    /**
     * 执行活动任务
     *
     * @param context 工作流上下文
     * @return 执行状态
     * @throws Exception
     */
    @Override
    public ExecuteStatus execute(WorkflowContext context) throws Exception {
        // Runs the whole activity in one pass: initialize, complete, then follow the outgoing
        // transitions.
        context.getExecuteService().initializeActivity(context);
        context.getExecuteService().completeActivity(context);
        context.getExecuteService().goToNextTransition(context);
        return ExecuteStatus.Close;
    }

    /**
     * 继续执行活动任务
     *
     * @param context         工作流上下文
     * @param currentActivity 当前活动
     * @return 执行状态
     * @throws Exception
     */
    @Override
    public ExecuteStatus continueExecute(WorkflowContext context, IActivity currentActivity) throws Exception {
        // Resumes an activity that was already initialized, so it only completes it and moves on.
        context.getExecuteService().completeActivity(context);
        context.getExecuteService().goToNextTransition(context);
        return ExecuteStatus.Close;
    }

    /**
     * 启动流程时的跳转动作
     *
     * @param context 工作流上下文
     * @throws Exception
     */
    @Override
    public void goToNextTransitionForStartWorkflow(WorkflowContext context) throws Exception {
        context.getExecuteService().goToNextTransitionForStartWorkflow(context);
    }
    //endregion
}
