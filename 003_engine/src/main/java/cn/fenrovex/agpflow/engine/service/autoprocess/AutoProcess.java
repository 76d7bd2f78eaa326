/*
 * Looks up the class name stored for the code instance's CodeId through ICodeService, loads that
 * class by reflection and runs it as an IAutoProcess. It acts as a Spring service named
 * defaultAutoProcess that sits in front of the concrete processes.
 */
package cn.fenrovex.agpflow.engine.service.autoprocess;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.service.ICodeService;

import org.springframework.stereotype.Service;

@Service("defaultAutoProcess")
public class AutoProcess implements IAutoProcess {

    public void executeAutoProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception {
        ICodeService codeService = ServiceContext.<ICodeService>findService(ICodeService.class);
        String className = codeService.getClassById(codeInstance.CodeId);

        // An empty or null class name means no handler is set, so the call returns without running
        // anything or clearing tokens.
        if(StringUtils.isEmpty(className))
            return;

        Class<?> t = Class.forName(className);
        if (t == null)
        {
            throw new AppException(String.format("Can not get type of [%s]", className));
        }
        // The loaded class must implement IAutoProcess, or the cast throws ClassCastException.
        IAutoProcess autoProcess = (IAutoProcess)ReflectUtils.newInstance(t);
        autoProcess.executeAutoProcess(context, codeInstance);
        // Record tokens are cleared only after the delegate returns normally, so an exception
        // leaves them in place.
        context.getInstance().clearRecordTokens();
    }
}
