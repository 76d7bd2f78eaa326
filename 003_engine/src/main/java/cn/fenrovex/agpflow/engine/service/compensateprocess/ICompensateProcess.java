/*
 * Contract for a compensation step, run against the workflow context and the code instance that
 * configures it.
 */
package cn.fenrovex.agpflow.engine.service.compensateprocess;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;

public interface ICompensateProcess {
	void executeCompensateProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception;
}
