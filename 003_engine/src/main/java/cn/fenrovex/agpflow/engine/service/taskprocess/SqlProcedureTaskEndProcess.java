/*
 * Runs the stored-procedure part of the code instance when a task ends. Each call builds a new
 * SqlProcess and passes it the context, the task and the code instance, and any exception reaches
 * the caller.
 */
package cn.fenrovex.agpflow.engine.service.taskprocess;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.service.impl.SqlProcess;

public class SqlProcedureTaskEndProcess implements ITaskEndProcess
{

    @Override
    public void executeTaskEndProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception
    {
        SqlProcess sqlProcess = new SqlProcess();
        sqlProcess.executeProcedureCodeInstance(context, task, codeInstance);
    }

}
