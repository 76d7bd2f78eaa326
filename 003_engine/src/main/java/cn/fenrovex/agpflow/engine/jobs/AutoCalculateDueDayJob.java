/*
 * Quartz job bean that recalculates task due days by passing a minute interval, taken from its
 * params map, to the task service. The schedule comes from the property
 * quartz.AutoCalculateDueDayJob.Cron and defaults to hourly. The job runs only when the matching
 * Enable property converts to true. execute just wraps the base run with start and end log lines.
 */
package cn.fenrovex.agpflow.engine.jobs;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.utils.Convert;

import java.util.HashMap;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class AutoCalculateDueDayJob extends WorkFlowJob {
	/**
	 * The map is built lazily on the first getParams call and holds the single interval entry,
	 * which defaults to 60.
	 */
	volatile Map<String, Object> parammap = null;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info("自动计算任务时限开始执行");
		super.execute(context);
		logger.info("自动计算任务时限结束执行");
	}

	@Override
	protected void doAction(JobExecutionContext context) throws Exception {
		int nextCalculateMinutesInterval = (int) getParams().get("DueDayNextCalculateMinutesInterval");
		// A zero or negative interval falls back to 60 minutes before the service is called.
		if (nextCalculateMinutesInterval <= 0) {
			nextCalculateMinutesInterval = 60;
		}
		getEngine().taskService().autoCalculateDueDay(nextCalculateMinutesInterval);
	}

	@Override
	public Map<String, Object> getParams() {
		if (parammap == null) {
			parammap = new HashMap<String, Object>();
			parammap.put("DueDayNextCalculateMinutesInterval", 60);
		}
		return parammap;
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

}
