/*
 * Quartz job bean that asks the instance service to start workflows automatically. It is gated by
 * the quartz.AutoStartWorkflowJob.Enable property, and its schedule comes from the Cron property,
 * with start and end logging around the base run.
 */
package cn.fenrovex.agpflow.engine.jobs;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.utils.Convert;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

/**
 * @class 自动启动流程
 */
@Component
public class AutoStartWorkflowJob extends WorkFlowJob{

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info("自动启动流程开始执行");
		super.execute(context);
		logger.info("自动启动流程结束执行");
	}

	@Override
	protected void doAction(JobExecutionContext context) throws Exception {
		getEngine().instanceService().autoStartWorkflow();
	}

	@Override
	public String getCornExpression() {
		String cron = ConfigManager.getProperty("quartz." + this.getClass().getSimpleName() + ".Cron");
		
		// With no configured cron the job fires every five minutes, more often than the hourly
		// default of the other jobs.
		return cron == null ? "0 0/5 * * * ?" : cron;
	}

	@Override
	public boolean isEnable() {
		
		String bool = ConfigManager.getProperty("quartz." + this.getClass().getSimpleName() + ".Enable");
		return Convert.toBoolean(bool);
	}
}
