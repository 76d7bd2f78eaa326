/*
 * Ids of the instance and task produced when a workflow starts. The no-argument constructor leaves
 * both ids null until they are set.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

public class StartWorkflowResult extends StructalEntity {
	private static final long serialVersionUID = 1L;

	private String instanceId;
	private String taskId;

	public String getInstanceId() {
		return instanceId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public StartWorkflowResult(String instanceId, String taskId) {
		this.instanceId = instanceId;
		this.taskId = taskId;
	}

	public StartWorkflowResult() {
	}
}
