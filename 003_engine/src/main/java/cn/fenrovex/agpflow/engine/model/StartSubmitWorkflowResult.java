/*
 * Result of starting and submitting a workflow: the new instance and task ids, a message, a result
 * type code and, where set, the next-step users to choose from.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agpflow.apicore.model.NextStepUsersResult;

public class StartSubmitWorkflowResult extends StructalEntity {
	private static final long serialVersionUID = 1L;

	private String instanceId;

	private String taskId;

	private String message;

	/**
	 * Held as a plain Integer; this class has no method converting it to or from
	 * StartSubmitResultType.
	 */
	private Integer resultTypeId;
	private NextStepUsersResult nextStepUsers;

	/**
	 * Ordinals: None 0, NotSubmit 1, NeedSelectUser 2, SubmitTaskSuccess 3, SubmitTaskFail 4.
	 */
	public enum StartSubmitResultType {
		None,
		NotSubmit, // 未提交实例
		NeedSelectUser, // 需要选择人员
		SubmitTaskSuccess, // 提交实例成功
		SubmitTaskFail;
	}

	public String getInstanceId() {
		return instanceId;

	}

	public String getTaskId() {
		return taskId;

	}

	public String getMessage() {
		return message;

	}

	public Integer getResultTypeId() {
		return resultTypeId;

	}

	public NextStepUsersResult getNextStepUsers() {
		return nextStepUsers;

	}

	public void setInstanceId(String instanceId) {
		this.instanceId =instanceId;

	}

	public void setTaskId(String taskId) {
		this.taskId =taskId;

	}

	public void setMessage(String message) {
		this.message =message;

	}

	public void setResultTypeId(Integer resultTypeId) {
		this.resultTypeId =resultTypeId;

	}

	public void setNextStepUsers(NextStepUsersResult nextStepUsers) {
		this.nextStepUsers =nextStepUsers;

	}
}
