/*
 * Enum of overdue states, each carrying a display label returned by getName; valueOf(Integer)
 * resolves stored integers through EnumUtil with None as the fallback.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 超期状态
 */
public enum DueDayStatus implements EnumUtil.IEnumValue {

	/**
	 * 没有超期设置
	 */
	None("无超期"),

	/**
	 * 刚开始计算
	 */
	NotExpired("未超期"),

	/**
	 * 即将超过流程设定的期限
	 */
	Warn("告警期"),

	/**
	 * 已经超过流程设定的期限
	 */
	Expired("已超期");

	private String name;

	DueDayStatus(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static DueDayStatus valueOf(Integer i) {
		return (DueDayStatus) EnumUtil.valueOf(values(), i, None);
	}
}
