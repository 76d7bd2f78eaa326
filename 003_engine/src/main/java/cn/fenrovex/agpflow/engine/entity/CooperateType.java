/*
 * Enum telling an ordinary work item from a cooperation work item; valueOf(Integer) resolves
 * stored integers through EnumUtil with NormalWorkItem as the fallback.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 会审类型
 */
public enum CooperateType implements EnumUtil.IEnumValue {

	/**
	 * 普通工作项
	 */
	NormalWorkItem,

	/**
	 * 协作 工作项
	 */
	CooperateWorkItem;

	public static CooperateType valueOf(Integer i) {
		return (CooperateType) EnumUtil.valueOf(values(), i, NormalWorkItem);
	}
}
