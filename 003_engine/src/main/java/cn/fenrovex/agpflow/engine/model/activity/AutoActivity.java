/*
 * Runs an activity that has no user step. After initialization it passes the context to the event
 * dealer for the auto-process event, then completes the activity and advances, returning Close so
 * nothing waits for input.
 */
package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agpflow.engine.IEventDealerService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;

/**
 * 自动执行活动
 *
 */
public class AutoActivity extends BaseActivity {
    @Override
    public ExecuteStatus execute(WorkflowContext context) throws Exception {
        context.getExecuteService().initializeActivity(context);
        IEventDealerService dealerService = ServiceContext.find(IEventDealerService.class);
        dealerService.executeAutoProcessEvent(context);
        context.getExecuteService().completeActivity(context);
        context.getExecuteService().goToNextTransition(context);
        return ExecuteStatus.Close;
    }
}
