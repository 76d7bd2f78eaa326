/*
 * Runs the code instance as a stored procedure through a new SqlProcess's
 * executeProcedureCodeInstance, passing null as the second argument; nothing is kept between
 * calls.
 */
package cn.fenrovex.agpflow.engine.service.autoprocess;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.service.impl.SqlProcess;

public class SqlProcedureAutoProcess implements IAutoProcess {
    @Override
    public void executeAutoProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception {
        SqlProcess sqlProcess = new SqlProcess();
        sqlProcess.executeProcedureCodeInstance(context, null, codeInstance);
    }
}
