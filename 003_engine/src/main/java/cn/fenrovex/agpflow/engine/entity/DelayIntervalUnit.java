/*
 * Enum of interval units, each carrying an integer val that equals its declaration position, from
 * Day at 0 to None at 8; valueOf(Integer) passes None as the fallback.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 间隔单位
 */
public enum DelayIntervalUnit implements EnumUtil.IEnumValue {

	Day(0),

	Month(1),

	Week(2),

	Year(3),

	Hour(4),

	Minute(5),

	Second(6),

	Millsecond(7),

	None(8);

	private Integer val;

	DelayIntervalUnit(Integer val) {
		this.val = val;
	}

	public static DelayIntervalUnit valueOf(Integer val) {
		return (DelayIntervalUnit) EnumUtil.valueOf(values(), val, None);
	}

	public Integer getVal() {
		return val;
	}
}
