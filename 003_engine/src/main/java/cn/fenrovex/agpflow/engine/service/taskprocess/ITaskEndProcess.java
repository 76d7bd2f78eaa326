/*
 * Contract for code run when a task ends automatically. An implementation receives the workflow
 * context, the task and the configured code instance.
 */
package cn.fenrovex.agpflow.engine.service.taskprocess;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;

public interface ITaskEndProcess {
    /**
     * 任务自动办结时触发的事件
     *
     * @param context
     * @param task
     * @param codeInstance
     */
    public void executeTaskEndProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception;
}
