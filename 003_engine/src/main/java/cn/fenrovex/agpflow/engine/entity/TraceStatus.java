/*
 * Trace record states whose declaration order gives ordinals Empty 0, Processing 1, Finish 2,
 * Exception 3; valueOf hands EnumUtil Empty as the fallback.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum TraceStatus implements EnumUtil.IEnumValue {


    Empty,
    /// <summary>
    /// 处理中
    /// </summary>
    Processing,
    /// <summary>
    /// 执行完成
    /// </summary>
    Finish,
    /// <summary>
    /// 异常
    /// </summary>
    Exception;

    public static TraceStatus valueOf(Integer value) {
        return (TraceStatus) EnumUtil.valueOf(TraceStatus.values(), value, TraceStatus.Empty);
    }
}
