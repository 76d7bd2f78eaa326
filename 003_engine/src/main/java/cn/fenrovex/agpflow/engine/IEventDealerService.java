/*
 * Event-dealer contract that builds activity parameters for a task and runs activity start and
 * end, auto-process, compensation, workflow and task events against a WorkflowContext. The last
 * two event methods take an EventType that selects the event.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.EventType;

import java.util.Map;

public interface IEventDealerService {
    Map<String, String> getActParams(WorkflowContext context, TaskInfo taskInfo);

    void executeActivityStartEvent(WorkflowContext context) throws Exception;

    void executeActivityEndEvent(WorkflowContext context) throws Exception;

    void executeAutoProcessEvent(WorkflowContext context) throws Exception;

    void executeCompensateProcess(WorkflowContext context) throws Exception;

    void executeWorkflowEvent(WorkflowContext context, EventType eventType) throws Exception;

    void executeTaskEvent(WorkflowContext context, TaskInfo workitem, EventType eventType) throws Exception;

    /**
     * Takes no arguments and declares no exception, unlike the event methods above.
     */
    void submitEventTask();
}
