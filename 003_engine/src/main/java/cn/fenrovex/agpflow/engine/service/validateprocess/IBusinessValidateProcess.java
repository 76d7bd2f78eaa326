/*
 * Contract shared by the business validation steps: given the workflow context, the task and the
 * configured code instance, return a result describing success, warning or error.
 */
package cn.fenrovex.agpflow.engine.service.validateprocess;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.model.BusinessValidateResult;

public interface IBusinessValidateProcess {
	BusinessValidateResult executeBusinessValidateProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception;
}
