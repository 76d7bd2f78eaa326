/*
 * Quartz job bean that sends expiry reminders through the task service. Its schedule comes from
 * quartz.ExpiredRemindJob.Cron, hourly by default. It runs only when the matching Enable property
 * converts to true, with logging around the base run.
 */
package cn.fenrovex.agpflow.engine.jobs;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.utils.Convert;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class ExpiredRemindJob extends WorkFlowJob {
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info("过期提醒开始执行");
		super.execute(context);
		logger.info("过期提醒结束执行");
	}

	@Override
	public String getCornExpression() {
		String cron = ConfigManager.getProperty("quartz." + this.getClass().getSimpleName() + ".Cron");
		return cron == null ? "0 0 0/1 * * ?" : cron;
	}

	@Override
	public boolean isEnable() {
		String bool = ConfigManager.getProperty("quartz." + this.getClass().getSimpleName() + ".Enable");
		return Convert.toBoolean(bool);
	}

	@Override
	protected void doAction(JobExecutionContext context) throws Exception {
		getEngine().taskService().expiredRemind();
	}
}
