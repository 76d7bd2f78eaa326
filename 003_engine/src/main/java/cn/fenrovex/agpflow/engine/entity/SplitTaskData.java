/*
 * Describes one split link between task records, holding its type code and the other task's id and
 * name, plus checks that read the type and the id.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.StringUtils;

public class SplitTaskData {

	/** 分拆类型 0或者空 表示该条记录是当前实例分拆而生成的
 	1:表示当前实例由该条记录分拆而来
	*/
	public String SplitTaskType;

	public String SplitTaskId;

	/**
	 * Starts as an empty string, not null.
	 */
	public String SplitTaskName = "";

	/**
	 * The string "0" counts, and so does a null or empty type, which the field comment treats like
	 * 0.
	 */
	public boolean isNeedCompleteSplit()
	{
		return StringUtils.isEmpty(this.SplitTaskType) || "0".equals(this.SplitTaskType);
	}

	/**
	 * Only the exact string "1" matches; null, empty and "0" do not. Any other code, such as "2",
	 * makes both this and isNeedCompleteSplit false.
	 */
	public boolean isRemainSplit()
	{
		return "1".equals(this.SplitTaskType);
	}

	/**
	 * True when SplitTaskId is null or empty, whatever the type is.
	 */
	public boolean IsEmptySplit()
	{
		return StringUtils.isEmpty(this.SplitTaskId);
	}



	public String getSplitTaskType() {
		return this.SplitTaskType;
	}

	public String getSplitTaskId() {
		return this.SplitTaskId;
	}

	public String getSplitTaskName() {
		return this.SplitTaskName;
	}



	public void setSplitTaskType(String SplitTaskType)
	{
		this.SplitTaskType = SplitTaskType;
	}

	public void setSplitTaskId(String SplitTaskId)
	{
		this.SplitTaskId = SplitTaskId;
	}

	public void setSplitTaskName(String SplitTaskName)
	{
		this.SplitTaskName = SplitTaskName;
	}

}
