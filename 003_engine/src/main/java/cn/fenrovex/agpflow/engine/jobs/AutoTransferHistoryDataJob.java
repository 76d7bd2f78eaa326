/*
 * Quartz job that moves history data for one process. An AutoTransferHistoryDataJobArg injected by
 * the setter supplies both the cron expression and the process id. getParams exposes that arg
 * under the key "args", which doAction reads back from the JobDataMap.
 */
package cn.fenrovex.agpflow.engine.jobs;

import cn.fenrovex.agp.platform.utils.GeneralUtil;

import java.util.HashMap;
import java.util.Map;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;

/**
 * @class 自动转移历史数据
 */
public class AutoTransferHistoryDataJob extends WorkFlowJob {
	
	private AutoTransferHistoryDataJobArg args;
	
	public void setAutoTransferHistoryDataJobArg(AutoTransferHistoryDataJobArg args) {
		this.args = args;
	}
	
	
	@Override
	protected void doAction(JobExecutionContext context) throws Exception {
		JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
		// Reads the arg under the same "args" key that getParams uses, rather than the args field.
		AutoTransferHistoryDataJobArg jobArg = (AutoTransferHistoryDataJobArg)jobDataMap.get("args");
		String processId =jobArg.getProcessId();
		getEngine().instanceService().transferHistoryData(processId);
	}

	@Override
	public String getCornExpression() {
		return args.getCronExpression();
	}


	@Override
	public String getJobName() {
		// A random UUID suffix gives each created job its own distinct name.
		return "autoTransferHistoryDataJob."+GeneralUtil.UUID();
	}
	
	@Override
	public boolean isEnable() {
		return true;
	}
	
	@Override
	public Map<String,Object> getParams(){
		Map<String,Object> params = new HashMap<>();
		params.put("args", args);
		return params;
	}
}
