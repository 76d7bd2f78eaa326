/*
 * Task-end handler whose method body is empty, so invoking it changes neither the context, the
 * task nor the code instance.
 */
package cn.fenrovex.agpflow.engine.service.taskprocess;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;

public class SendSystemMessgeTaskEndProcess implements ITaskEndProcess {

	@Override
	public void executeTaskEndProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance)
			throws Exception {
	}

}
