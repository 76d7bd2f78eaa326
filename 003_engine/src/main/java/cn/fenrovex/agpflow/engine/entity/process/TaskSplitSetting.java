/*
 * Property entity carrying a task split configuration: an enable flag, a condition string and a
 * SQL definition stored as a JSON string. All accessors are final, so subclasses cannot override
 * them. Values are kept exactly as set, and IsEnableSplit starts false.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

public class TaskSplitSetting extends PropertyEntity {
	private static final long serialVersionUID = 1L;
	/**
	 * 是否启用拆分
	 */
	private boolean IsEnableSplit;

	/**
	 * 拆分条件,用于确认是否启用拆分
	 */
	private String SplitCondition;

	/**
	 * 拆分sql定义为JSON字符串
	 */
	private String SplitSql;

	/**
	 * 是否启用拆分
	 */
	public final boolean isEnableSplit() {
		return IsEnableSplit;
	}

	public final void setIsEnableSplit(boolean value) {
		IsEnableSplit = value;
	}

	/**
	 * 拆分条件,用于确认是否启用拆分
	 */
	public final String getSplitCondition() {
		return SplitCondition;
	}

	public final void setSplitCondition(String value) {
		SplitCondition = value;
	}

	/**
	 * 拆分sql定义为JSON字符串
	 */
	public final String getSplitSql() {
		return SplitSql;
	}

	public final void setSplitSql(String value) {
		SplitSql = value;
	}
}
