/*
 * Execution states stored by ordinal; valueOf maps an Integer back through EnumUtil, passing Empty
 * as the default.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum ExecutionStatus implements EnumUtil.IEnumValue {
	Empty, Running, Complete;
	public static ExecutionStatus valueOf(Integer i) {
		return (ExecutionStatus) EnumUtil.valueOf(ExecutionStatus.values(), i, Empty);
	}
}
