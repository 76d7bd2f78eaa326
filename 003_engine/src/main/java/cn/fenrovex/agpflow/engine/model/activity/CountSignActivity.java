/*
 * Runs a countersign step. execute creates the step's tasks and waits, and each continue call
 * checks whether any task in the instance still belongs to the current activity instance.
 */
package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agpflow.engine.WorkflowContext;

/**
 * 会签活动
 *
 */
public class CountSignActivity extends BaseActivity {
    @Override
    public ExecuteStatus execute(WorkflowContext context) throws Exception {
        context.getExecuteService().initializeActivity(context);
        context.getExecuteService().createTaskForCountSignActivity(context);
        return ExecuteStatus.WaitInput;
    }

    @Override
    public ExecuteStatus continueExecute(WorkflowContext context, IActivity currentActivity) throws Exception {
        // 当前活动实例下已没有任务时，会签完成
        boolean isComplete = !CollectionUtil.any(context.getInstance().getTaskInfos(), t -> t.getActivityInstanceId().equals(context.getCurrentActivityInstance().getActivityInstanceId()));
        // While even one such task remains, the activity stays in WaitInput. Only when none remain
        // is it completed and the flow moved on.
        if (isComplete) {
            // 完成
            context.getExecuteService().completeActivity(context);
            context.getExecuteService().goToNextTransition(context);
            return ExecuteStatus.Close;
        }
        return ExecuteStatus.WaitInput;
    }
}
