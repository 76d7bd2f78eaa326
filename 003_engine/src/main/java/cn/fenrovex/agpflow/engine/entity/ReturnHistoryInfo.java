package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.GeneralUtil;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 退回记录。It is no table row: it travels in the instance state JSON (InstanceInfo "ReturnHistorys").
 * A new record gets a fresh id and starts Processing.
 */
public class ReturnHistoryInfo extends PropertyEntity {
	private static final long serialVersionUID = 1L;

	public String ReturnHistoryId = GeneralUtil.UUID();

	/**
	 * 前一退回记录Id，多环节退回时串成链
	 */
	public String PreReturnHistoryId;

	public String InstanceId;

	public String ExecutionId;

	/**
	 * 发起退回的任务Id
	 */
	public String FromTaskId;

	/**
	 * 被退回到的任务Id
	 */
	public String ToTaskId;

	/**
	 * 退回生成的任务Id
	 */
	public String ReturnTaskId;

	/**
	 * 返回生成的任务Id
	 */
	public String ComeBackTaskId;

	public String CreatedBy;

	@JSONField(name = "ReturnStatus")
	private ReturnStatus returnStatus = ReturnStatus.Processing;

	// The getters below read the public fields; they are kept out of JSON so each value is
	// written once, under the field name.
	@JSONField(serialize = false)
	public String getReturnHistoryId() {
		return ReturnHistoryId;
	}

	@JSONField(serialize = false)
	public String getFromTaskId() {
		return FromTaskId;
	}

	@JSONField(serialize = false)
	public String getReturnTaskId() {
		return ReturnTaskId;
	}

	@JSONField(serialize = false)
	public String getComeBackTaskId() {
		return ComeBackTaskId;
	}

	public ReturnStatus getReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(ReturnStatus returnStatus) {
		this.returnStatus = returnStatus;
	}
}
