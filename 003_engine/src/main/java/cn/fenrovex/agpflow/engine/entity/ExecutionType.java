/*
 * Execution kinds stored by ordinal in ExecutionInfo.typeId; valueOf converts an Integer back
 * through EnumUtil, passing Empty as the default.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum ExecutionType implements EnumUtil.IEnumValue
{
	Empty, InstanceExecution, ForkExecution;
	public static ExecutionType valueOf(Integer i)
	{
		return (ExecutionType) EnumUtil.valueOf(ExecutionType.values(), i, Empty);
	}
}
