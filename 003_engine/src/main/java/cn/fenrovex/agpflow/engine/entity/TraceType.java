/*
 * Trace categories with ordinals Empty 0 through ComeBackTrace 4; valueOf gives EnumUtil Empty as
 * the fallback, as TraceStatus does.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum TraceType implements EnumUtil.IEnumValue {

    Empty,
    NormalTrace,
    /**
     * 补偿任务
     */
    CompensateTrace,
    /**
     * 回收,为单步
     */
    ReturnTrace,
    /**
     * 退回,一直到源头
     */
    ComeBackTrace;

    public static TraceType valueOf(Integer value) {
        return (TraceType) EnumUtil.valueOf(TraceType.values(), value, TraceType.Empty);
    }
}
