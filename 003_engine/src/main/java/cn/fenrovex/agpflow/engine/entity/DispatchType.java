/*
 * Enum of dispatch modes, either keeping the main task or auto-submitting child tasks;
 * valueOf(Integer) resolves through EnumUtil with KeepMainTask as the fallback.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 流转类型
 */
public enum DispatchType implements EnumUtil.IEnumValue {

	/**
	 * 保留主任务
	 */
	KeepMainTask,

	/**
	 * 子任务自动提交
	 */
	ChildTaskAutoSubmit;

	public static DispatchType valueOf(Integer i) {
		return (DispatchType) EnumUtil.valueOf(values(), i, KeepMainTask);
	}
}
