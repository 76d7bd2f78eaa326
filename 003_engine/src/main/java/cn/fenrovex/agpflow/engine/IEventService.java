/*
 * Event contract covering the lifecycle of activities, tasks and whole workflows, with each hook
 * receiving the shared WorkflowContext. Activity and workflow hooks take only the context, while
 * task hooks also take the TaskInfo concerned. Unlike IEventDealerService, each event kind has its
 * own method instead of an EventType argument.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.model.BusinessValidateResult;

public interface IEventService {

    void executeActivityStartEvent(WorkflowContext context) throws Exception;

    /**
     * The autoPassEvent flag is passed only to task start and task end.
     */
    void executeTaskStartEvent(WorkflowContext context, TaskInfo workitem, boolean autoPassEvent) throws Exception;

    void executeTaskEndEvent(WorkflowContext context, TaskInfo workitem, boolean autoPassEvent) throws Exception;

    void executeActivityEndEvent(WorkflowContext context) throws Exception;

    /**
     * The only method here with a result: it returns a BusinessValidateResult for the given task.
     */
    BusinessValidateResult executeBusinessValidateProcess(WorkflowContext context, TaskInfo taskInfo) throws Exception;

    void executeAutoProcessEvent(WorkflowContext context) throws Exception;

    void executeCompensateProcess(WorkflowContext context) throws Exception;

    void executeWorkflowStartEvent(WorkflowContext context) throws Exception;


    void executeWorkflowEndEvent(WorkflowContext context) throws Exception;

    void executeWorkflowSuspendEvent(WorkflowContext context) throws Exception;

    void executeWorkflowResumeEvent(WorkflowContext context) throws Exception;


    void executeWorkflowCancelEvent(WorkflowContext context) throws Exception;

    /**
     * From here on, each task hook covers one task event, such as expiry, return, withdraw or
     * termination.
     */
    void executeTaskExpiredEvent(WorkflowContext context, TaskInfo workItem) throws Exception;

    void executeTaskReturnEvent(WorkflowContext context, TaskInfo itemInput) throws Exception;

    void executeTaskWithdrawEvent(WorkflowContext context, TaskInfo workItemInfo) throws Exception;

    void executeTaskComebackEvent(WorkflowContext context, TaskInfo temptask) throws Exception;

    void executeTaskReexecuteEvent(WorkflowContext context, TaskInfo itemTask) throws Exception ;

    void executeTaskGotoEvent(WorkflowContext context, TaskInfo workItemInfo) throws Exception;

    void executeTaskBeWithdrawEvent(WorkflowContext context, TaskInfo workItem) throws Exception;

    void executeTaskTerminateEvent(WorkflowContext context, TaskInfo workItem) throws Exception;

    void executeTaskCancelEvent(WorkflowContext context, TaskInfo workItem) throws Exception;
}
