/*
 * Runs the SQL statements of the code instance when a task ends. Each call creates a fresh
 * SqlProcess and delegates to executeSqlCodeInstance with the context, task and code instance, and
 * exceptions propagate unchanged.
 */
package cn.fenrovex.agpflow.engine.service.taskprocess;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.service.impl.SqlProcess;

/**
 * SQL语句方式的任务结束处理
 */
public class SqlTaskEndProcess implements ITaskEndProcess {
    @Override
    public void executeTaskEndProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception {
        SqlProcess sqlProcess = new SqlProcess();
        sqlProcess.executeSqlCodeInstance(context, task, codeInstance);
    }

}
