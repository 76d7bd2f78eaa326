/*
 * Kinds of TimerInfo, stored by ordinal in typeId; valueOf passes WaitActivityTimer to EnumUtil as
 * the fallback.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum TimerType implements EnumUtil.IEnumValue {

    WaitActivityTimer,
    /**
     * 自动共签处理
     */
    AutoSubmitTimer;

    public static TimerType valueOf(Integer value) {
        return (TimerType) EnumUtil.valueOf(TimerType.values(), value, TimerType.WaitActivityTimer);
    }
}
