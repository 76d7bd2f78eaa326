/*
 * Plain holder pairing a cron expression with a process id, consumed by AutoTransferHistoryDataJob
 * for scheduling and execution.
 */
package cn.fenrovex.agpflow.engine.jobs;

public class AutoTransferHistoryDataJobArg {

	private String cronExpression;
	
	private String processId;
	
	public AutoTransferHistoryDataJobArg() {
		super();
	}
	
	public String getCronExpression() {
		return cronExpression;
	}

	public String getProcessId() {
		return processId;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}
	
}
