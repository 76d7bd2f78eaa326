/*
 * Finishes a workflow. The end activity is initialized and completed, the current execution is
 * completed by the current user and written to the instance state, and the WorkflowEnd event is
 * fired. No transition follows, and the start-workflow jump does nothing.
 */
package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agpflow.engine.IEventDealerService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.ExecutionInfo;
import cn.fenrovex.agpflow.engine.entity.process.EventType;

/**
 * 结束活动
 *
 */
public class EndActivity extends BaseActivity {
    @Override
    public ExecuteStatus execute(WorkflowContext context) throws Exception {
        context.getExecuteService().initializeActivity(context);
        context.getExecuteService().completeActivity(context);
        ExecutionInfo execution = context.getCurrentExecution();
        execution.complete(context.getCurrentUserId());
        // 将流程实例状态保存下来
        context.getInstance().saveToInstanceState(execution);
        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeWorkflowEvent(context, EventType.WorkflowEnd);
        return ExecuteStatus.Close;
    }

    /**
     * Left empty, so a workflow that starts at this activity does not try to move past it.
     */
    @Override
    public void goToNextTransitionForStartWorkflow(WorkflowContext context) throws Exception {
        // nothing to do;
    }
}
