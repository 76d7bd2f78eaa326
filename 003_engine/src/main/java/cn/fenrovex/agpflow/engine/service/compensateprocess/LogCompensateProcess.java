/*
 * Decorator that wraps another ICompensateProcess and writes debug lines before and after it runs,
 * giving the current activity's id, name and type.
 */
package cn.fenrovex.agpflow.engine.service.compensateprocess;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;

/**
 * 日志补偿过程类
 * 
 * <p>
 * 功能描述：实现具体活动的补偿过程，并输出日志
 * 
 *
 */
public class LogCompensateProcess implements ICompensateProcess {
	private Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * The wrapped process that does the real compensation; the constructor sets it.
	 */
	ICompensateProcess process;

	public LogCompensateProcess(ICompensateProcess autoProcess) {
		this.process = autoProcess;
	}

	@Override
	public void executeCompensateProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception {
		// The activity is read once before the delegate runs, so both log lines use the same
		// object. If the delegate throws, the exception propagates and no end line is written.
		Activity current = context.getCurrentActivity();
		log.debug("Start Run Compensate Process: activity [{1}][{0} {2}]",
				new Object[] { current.ActivityId, current.ActivityName, current.ActivityType });
		process.executeCompensateProcess(context, codeInstance);
		log.debug("End Run Compensate Process: activity [{1}][{0} {2}]",
				new Object[] { current.ActivityId, current.ActivityName, current.ActivityType });
	}
}
