/*
 * Loads the compensation class registered for the code instance's CodeId through the ICodeService
 * from ServiceContext and creates it by reflection. It runs that class inside LogCompensateProcess
 * so that start and end are logged, then clears the workflow instance's record tokens.
 */
package cn.fenrovex.agpflow.engine.service.compensateprocess;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.service.ICodeService;

public class AutoCompensateProcess implements ICompensateProcess {

	@Override
	public void executeCompensateProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception {
		ICodeService CodeService = (ICodeService) ServiceContext.findService(ICodeService.class);
		String className = CodeService.getClassById(codeInstance.CodeId);
		// An empty class name means no compensation code is registered, so nothing runs and the
		// record tokens are not cleared.
		if (StringUtils.isEmpty(className)) {
			return;
		}
		Class<?> t = Class.forName(className);
		if (t == null) {
			throw(new AppException(String.format("Can not get type of [%s]", className)));
		}
		// The loaded class must implement ICompensateProcess, or this cast throws
		// ClassCastException.
		ICompensateProcess autoProcess = (ICompensateProcess) ReflectUtils.newInstance(t);
		LogCompensateProcess logProcess = new LogCompensateProcess(autoProcess);
		logProcess.executeCompensateProcess(context, codeInstance);
		context.getInstance().clearRecordTokens();
	}
}
