/*
 * Lists the time units a Duration can use, with Empty as the value for no unit.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 时间单位
 */
public enum DurationUnitType implements EnumUtil.IEnumValue
{
    /** 空 */
    Empty,

    /** 天 */
    Day,

    /** 小时 */
    Hour,

    /** 分钟 */
    Minute;

    /**
     * Looks up a constant from an integer through EnumUtil, passing Empty as the fallback.
     */
    public static DurationUnitType valueOf(Integer i)
    {
        return EnumUtil.valueOf(DurationUnitType.values(), i, Empty);
    }
}
