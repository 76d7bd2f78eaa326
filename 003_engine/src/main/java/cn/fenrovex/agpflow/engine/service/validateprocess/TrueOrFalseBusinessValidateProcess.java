/*
 * Returns a fixed validation outcome taken straight from the code instance's "Result" and
 * "ErrorMessage" arguments, without querying any data.
 */
package cn.fenrovex.agpflow.engine.service.validateprocess;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.model.BusinessValidateResult;

public class TrueOrFalseBusinessValidateProcess implements IBusinessValidateProcess {
    @Override
    public BusinessValidateResult executeBusinessValidateProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) {
        Argument resultArg = codeInstance.findArgumentByName("Result");
        Argument errorMessageArg = codeInstance.findArgumentByName("ErrorMessage");
        // Both arguments must be present, or a NullPointerException is thrown here.
        return new BusinessValidateResult(resultArg.Value, errorMessageArg.Value);
    }
}
