/*
 * Runs a condition activity straight through. judgeConditionBegin is called before completion and
 * judgeConditionEnd after the next transition is taken, so the two calls bracket completing and
 * advancing.
 */
package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agpflow.engine.WorkflowContext;

/**
 * 条件活动
 *
 */
public class ConditionActivity extends BaseActivity {
    @Override
    public ExecuteStatus execute(WorkflowContext context) throws Exception {
        context.getExecuteService().initializeActivity(context);
        context.getExecuteService().judgeConditionBegin(context);
        context.getExecuteService().completeActivity(context);
        context.getExecuteService().goToNextTransition(context);
        context.getExecuteService().judgeConditionEnd(context);
        return ExecuteStatus.Close;
    }
}
