/*
 * Resolves the validation class configured for a code entry and runs it. The class name is looked
 * up through ICodeService by the code id, instantiated by reflection, and given the same context,
 * task and code instance.
 */
package cn.fenrovex.agpflow.engine.service.validateprocess;

import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.model.BusinessValidateResult;
import cn.fenrovex.agpflow.engine.service.ICodeService;

import org.springframework.stereotype.Service;

@Service("defaultAutoBusinessValidateProcess")
public class AutoBusinessValidateProcess implements IBusinessValidateProcess {
    @Override
    public BusinessValidateResult executeBusinessValidateProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception {
        ICodeService codeService = ServiceContext.findService(ICodeService.class);
        String className = codeService.getClassById(codeInstance.getCodeId());
        // No class registered for the code id means there is nothing to check, so validation
        // passes.
        if (StringUtils.isEmpty(className)) return BusinessValidateResult.getSuccessResult();

        // A fresh instance is created on every call, and the configured class must implement
        // IBusinessValidateProcess or the cast fails.
        IBusinessValidateProcess autoProcess = (IBusinessValidateProcess) ReflectUtils.newInstance(className);
        return autoProcess.executeBusinessValidateProcess(context, task, codeInstance);
    }
}
