package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 过程类型。The ordinal is what InstanceInfo.processTypeId stores (0 by default); no other type is
 * used by the engine.
 */
public enum ProcessType implements EnumUtil.IEnumValue {
	Normal;

	public static ProcessType valueOf(Integer value) {
		return (ProcessType) EnumUtil.valueOf(ProcessType.values(), value, Normal);
	}
}
