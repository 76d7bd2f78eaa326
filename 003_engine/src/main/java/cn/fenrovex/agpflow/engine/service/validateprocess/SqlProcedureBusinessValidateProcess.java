/*
 * Calls the stored procedure named in the "SpName" argument and wraps its output as a validation
 * result. The procedure receives the instance id, the record id, the current user id and the
 * optional "ExtContent" text.
 */
package cn.fenrovex.agpflow.engine.service.validateprocess;

import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.model.BusinessValidateResult;

public class SqlProcedureBusinessValidateProcess implements IBusinessValidateProcess {
    @Override
    public BusinessValidateResult executeBusinessValidateProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception {
        Argument spArg = codeInstance.findArgumentByName("SpName");
        Argument extArg = codeInstance.findArgumentByName("ExtContent");

        // No procedure name configured means no check, so validation passes.
        if (spArg == null || StringUtils.isEmpty(spArg.Value))
            return BusinessValidateResult.getSuccessResult();

        String spName = spArg.Value.trim();
        // A missing ExtContent argument is passed as an empty string.
        String extContent = extArg == null ? "" : extArg.Value;
        String[] strs = context.getEngine().bussDataService().instanceData().executeBusinessValidateSqlProcedure(spName,
                context.getInstance().getInstanceId(),
                context.getInstance().getRecordId(), context.getCurrentUserId(), extContent);
        // Element 0 of the returned array is the result type and element 1 the error message.
        return new BusinessValidateResult(strs[0], strs[1]);
    }
}
