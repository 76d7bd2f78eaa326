/*
 * Configures automatic task splitting for a node: a split type, plus one condition and SQL pair
 * for task creation and another for task completion. Values are plain stored fields with final
 * accessors, and clone builds an independent copy of all five.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

/**
 * <p>
 * Title:节点流传自动拆分任务配置
 * </p>
 */
public class AutoSplitTaskSetting extends PropertyEntity {
	private static final long serialVersionUID = 1L;

	private AutoSplitTaskType AutoSplitTaskType;
	private String SplitConditionWhenCreate;
	private String SplitSqlWhenCreate;
	private String SplitConditionWhenComplete;
	private String SplitSqlWhenComplete;

	/** 
	 拆分任务方式
	 
	*/
	public final AutoSplitTaskType getAutoSplitTaskType() {
		return AutoSplitTaskType;
	}

	public final void setAutoSplitTaskType(AutoSplitTaskType value) {
		AutoSplitTaskType = value;
	}

	/** 
	 建立任务时拆分的条件
	 
	*/
	public final String getSplitConditionWhenCreate() {
		return SplitConditionWhenCreate;
	}

	public final void setSplitConditionWhenCreate(String value) {
		SplitConditionWhenCreate = value;
	}

	/** 
	 建立任务时拆分任务需要的Sql
	 
	*/
	public final String getSplitSqlWhenCreate() {
		return SplitSqlWhenCreate;
	}

	public final void setSplitSqlWhenCreate(String value) {
		SplitSqlWhenCreate = value;
	}

	/** 
	 完成任务时拆分的条件
	 
	*/
	public final String getSplitConditionWhenComplete() {
		return SplitConditionWhenComplete;
	}

	public final void setSplitConditionWhenComplete(String value) {
		SplitConditionWhenComplete = value;
	}

	/** 
	 完成任务时拆分任务需要的Sql
	 
	*/
	public final String getSplitSqlWhenComplete() {
		return SplitSqlWhenComplete;
	}

	public final void setSplitSqlWhenComplete(String value) {
		SplitSqlWhenComplete = value;
	}

	@Override
	public final AutoSplitTaskSetting clone() {
		// A new instance is filled field by field through the setters rather than through
		// Object.clone; strings and enum constants are immutable, so sharing them keeps the copy
		// independent of later setter calls on the original.
		AutoSplitTaskSetting autoSplitTaskSetting = new AutoSplitTaskSetting();
		autoSplitTaskSetting.setAutoSplitTaskType(this.getAutoSplitTaskType());
		autoSplitTaskSetting.setSplitConditionWhenCreate(this.getSplitConditionWhenCreate());
       autoSplitTaskSetting.setSplitSqlWhenCreate(this.getSplitSqlWhenCreate());
       autoSplitTaskSetting.setSplitConditionWhenComplete(this.getSplitConditionWhenComplete());
       autoSplitTaskSetting.setSplitSqlWhenComplete(this.getSplitSqlWhenComplete());
		// Only the five fields declared here are copied; anything else on the new instance is what
		// its constructor sets.
		return autoSplitTaskSetting;
	}
}
