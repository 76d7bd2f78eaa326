/*
 * Quartz job that copies its JobDataMap into a plain map and passes it to a new WebServiceExecutor
 * for invocation. The cron expression is read from configuration with an hourly default. isEnable
 * is hard-coded to false, so the enable property is not consulted.
 */
package cn.fenrovex.agpflow.engine.jobs;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agpflow.engine.soap.WebServiceExecutor;

import java.util.HashMap;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class InvokeWebServiceJob extends WorkFlowJob {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		super.execute(context);
	}

	@Override
	protected void doAction(JobExecutionContext context) {
		JobDetail job = context.getJobDetail();
		logger.info("start execute InvokeWebServiceJob[{0}]", job.getKey());

		// Without job data there is no service file, service name or method to call, so the job
		// only warns and returns.
		if (job.getJobDataMap() == null || job.getJobDataMap().isEmpty()) {
			logger.warn("调用web服务未执行，必须要在服务中设置服务文件、服务名、方法名等.");
			return;
		}

		Map<String, Object> param = new HashMap<String, Object>();
		// Copies the data into a separate HashMap, so the executor never receives the JobDataMap
		// itself.
		param.putAll(job.getJobDataMap());

		WebServiceExecutor invoker = new WebServiceExecutor();
		invoker.invokeWebService(param);
		logger.info("end execute InvokeWebServiceJob[{0}]", job.getKey());
	}

	@Override
	public String getCornExpression() {
		String cron = ConfigManager.getProperty("quartz." + this.getClass().getSimpleName() + ".Cron");
		return cron == null ? "0 0 0/1 * * ?" : cron;
	}

	@Override
	public boolean isEnable() {
		return false;
	}
}
