/*
 * Lists the two ways an instance starts; valueOf maps a stored integer to a constant, passing
 * ManualStart to EnumUtil as fallback.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 流程实例启动类型
 */
public enum InstanceStartType implements EnumUtil.IEnumValue {
	/** 手工启动 */
	 ManualStart,
	/** 自动启动 */
	AutoStart;
	
	/**
	 * 从值转换为枚举
	 */
	 public static InstanceStartType valueOf(Integer value){
			return EnumUtil.valueOf(InstanceStartType.values(), value, ManualStart);
		}
}
