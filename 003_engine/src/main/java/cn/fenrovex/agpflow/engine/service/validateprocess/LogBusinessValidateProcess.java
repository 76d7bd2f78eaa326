/*
 * Wraps another validation process and writes debug log lines around it. The wrapped process comes
 * in through the constructor and receives the call unchanged. Its result is returned as is, after
 * the activity id, name and type, the result type and the error message are logged.
 */
package cn.fenrovex.agpflow.engine.service.validateprocess;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.model.BusinessValidateResult;

public class LogBusinessValidateProcess implements IBusinessValidateProcess {
    Logger log = LoggerFactory.getLogger(getClass());

    private final IBusinessValidateProcess process;

    public LogBusinessValidateProcess(IBusinessValidateProcess process) {
        this.process = process;
    }

    @Override
    public BusinessValidateResult executeBusinessValidateProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception {
        Activity current = context.getCurrentActivity();
        // The placeholders reorder the array: the name ({1}) prints first, then the id ({0}) and
        // the type ({2}). A null current activity fails here, before the wrapped process runs.
        log.debug("Start Business Validate Process: activity [{1}][{0} {2}]", new Object[]{current.ActivityId, current.ActivityName, current.ActivityType});
        // An exception from the wrapped process propagates without the end log line being written.
        BusinessValidateResult result = process.executeBusinessValidateProcess(context, task, codeInstance);
        log.debug("End Business Validate Process: activity [{1}][{0} {2}], result is {3}, error message is {4}.",
                new Object[]{current.ActivityId, current.ActivityName, current.ActivityType, result.ResultType, result.ErrorMessage});
        return result;
    }
}
