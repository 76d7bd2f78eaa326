/*
 * Outcome of submitting a task, held as an Integer type code together with optional next-step
 * users.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agpflow.apicore.model.NextStepUsersResult;

public class SubmitTaskResult extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Integer resultTypeId;
	private NextStepUsersResult nextStepUsers;

	/**
	 * Converts the stored code with SubmitTaskResultType.valueOf, which passes None as its
	 * default.
	 */
	public SubmitTaskResultType getResultType() {
		return SubmitTaskResultType.valueOf(resultTypeId);
	}

	/**
	 * Stores the ordinal, so SubmitTaskSuccess becomes 2; reordering the enum changes the stored
	 * codes.
	 */
	public void setResultType(SubmitTaskResultType v) {
		 resultTypeId = v.ordinal();
	}

	public Integer getResultTypeId() {
		return resultTypeId;
	}

	public NextStepUsersResult getNextStepUsers() {
		return nextStepUsers;

	}

	public void setResultTypeId(Integer resultTypeId) {
		this.resultTypeId =resultTypeId;

	}

	public void setNextStepUsers(NextStepUsersResult nextStepUsers) {
		this.nextStepUsers =nextStepUsers;
	}
}
