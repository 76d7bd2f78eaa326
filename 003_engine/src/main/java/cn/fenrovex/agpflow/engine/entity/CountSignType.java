/*
 * Enum marking a work item as ordinary, a countersign main item or a countersign child item;
 * valueOf(Integer) resolves through EnumUtil with NormalWorkItem as the fallback.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 会签类型
 */
public enum CountSignType implements EnumUtil.IEnumValue {

	/**
	 * 普通工作项
	 */
	NormalWorkItem,
	
	/**
	 * 会签主工作项
	 */
	PrimaryWorkItem,
	
	/**
	 * 会签 工作项
	 */
	ChildWorkItem;

	public static CountSignType valueOf(Integer i) {
		return (CountSignType) EnumUtil.valueOf(values(), i, NormalWorkItem);
	}
}
