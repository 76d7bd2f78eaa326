/*
 * Runs the code instance as SQL by delegating to a new SqlProcess's executeSqlCodeInstance,
 * passing null as its second argument. No state is kept between calls.
 */
package cn.fenrovex.agpflow.engine.service.autoprocess;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.service.impl.SqlProcess;

public class SqlAutoProcess implements IAutoProcess {
    @Override
    public void executeAutoProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception {
        SqlProcess sqlProcess = new SqlProcess();
        sqlProcess.executeSqlCodeInstance(context, null, codeInstance);
    }
}
