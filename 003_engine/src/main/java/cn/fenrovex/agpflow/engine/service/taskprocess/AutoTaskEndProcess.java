/*
 * Runs a task-end step named by a code definition. It looks up a class name for the code
 * instance's CodeId and creates that class by reflection. It then delegates to the new object and
 * afterwards clears the instance's record tokens.
 */
package cn.fenrovex.agpflow.engine.service.taskprocess;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.service.ICodeService;

import org.springframework.stereotype.Service;

@Service("defaultAutoTaskEndProcess")
public class AutoTaskEndProcess implements ITaskEndProcess {
    @Override
    public void executeTaskEndProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception {
        ICodeService codeService = ServiceContext.findService(ICodeService.class);
        String className = codeService.getClassById(codeInstance.CodeId);
        // When no class is registered for the id, nothing runs and the record tokens are kept.
        if (StringUtils.isEmpty(className)) {
            return;
        }

        ITaskEndProcess autoProcess = CreateTaskProcess(className);
        // The tokens are cleared only after the delegate returns normally. If the delegate throws,
        // they stay in place.
        autoProcess.executeTaskEndProcess(context, task, codeInstance);
        //clear temp data;
        context.getInstance().clearRecordTokens();
    }

    /**
     * The class must have a constructor usable by ReflectUtils and must implement ITaskEndProcess.
     * Any failure, including the cast, is rethrown wrapped in an AppException.
     */
    private ITaskEndProcess CreateTaskProcess(String className) {
        try {
            ITaskEndProcess autoProcess = (ITaskEndProcess) ReflectUtils.newInstance(className);
            return autoProcess;
        } catch (Exception e) {
            throw new AppException(e);
        }
    }
}
