/*
 * Compensation that takes no undo action and only writes a debug line naming the current activity.
 */
package cn.fenrovex.agpflow.engine.service.compensateprocess;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;

/**
 * 
 * 不执行的补偿过程类
 * <p>
 * 功能描述：不执行任何补偿操作，只输出日志
 * 
 *
 */
public class NonOpCompensateProcess implements ICompensateProcess {
	private Logger log = LoggerFactory.getLogger(getClass());
	@Override
	public void executeCompensateProcess(WorkflowContext context, CodeInstance codeInstance) {
		// Nothing is delegated here, so unlike the interface this method declares no checked
		// exception.
		Activity current = context.getCurrentActivity();
		log.debug("Run compensate process for activity [{1}][{0} {2}]",
				new Object[] { current.ActivityId, current.ActivityName, current.ActivityType });
	}
}
