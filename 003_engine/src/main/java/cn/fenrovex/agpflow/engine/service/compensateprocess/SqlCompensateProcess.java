/*
 * Runs compensation written as a SQL script by passing the code instance to a new SqlProcess, with
 * null as the second argument of executeSqlCodeInstance.
 */
package cn.fenrovex.agpflow.engine.service.compensateprocess;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.service.impl.SqlProcess;

/**
 * 用SQL脚本实现的补偿过程类
 * 
 * <p>
 * 功能描述：实现具体活动的补偿过程
 * 
 *
 */
public class SqlCompensateProcess implements ICompensateProcess {
	@Override
	public void executeCompensateProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception {
		SqlProcess sqlProcess = new SqlProcess();
		sqlProcess.executeSqlCodeInstance(context, null, codeInstance);
	}
}
