/*
 * Three split modes; valueOf(Integer) resolves a code through EnumUtil with NotSplitTask as the
 * default.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * <p>
 * Title:拆分自动任务类型
 * </p>
 */

public enum AutoSplitTaskType implements EnumUtil.IEnumValue {
	NotSplitTask, SplitTaskWhenCreate, SplitTaskWhenComplete;
	public static AutoSplitTaskType valueOf(Integer i) {
		return (AutoSplitTaskType) EnumUtil.valueOf(AutoSplitTaskType.values(), i, NotSplitTask);
	}
}
