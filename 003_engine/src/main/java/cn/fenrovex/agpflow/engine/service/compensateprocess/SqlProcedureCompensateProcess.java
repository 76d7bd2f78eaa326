/*
 * Runs compensation written as a stored procedure by passing the code instance to a new
 * SqlProcess, with null as the second argument of executeProcedureCodeInstance.
 */
package cn.fenrovex.agpflow.engine.service.compensateprocess;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.service.impl.SqlProcess;

/**
 * 用存储过程实现的补偿类
 *
 *
 */
public class SqlProcedureCompensateProcess implements ICompensateProcess {
	@Override
	public void executeCompensateProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception {
		SqlProcess sqlProcess = new SqlProcess();
		sqlProcess.executeProcedureCodeInstance(context, null, codeInstance);
	}
}
