/*
 * Lifecycle of a TimerInfo: constructed Waiting, set to Cancel by CancelTimer; only Waiting lets
 * getCanExecute return true. valueOf passes Waiting as the fallback.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum TimerStatus implements EnumUtil.IEnumValue {

    Waiting,
    /// <summary>
    /// 执行完成
    /// </summary>
    Complete,
    /// <summary>
    /// 活动取消时表示
    /// </summary>
    Cancel;

    public static TimerStatus valueOf(Integer value) {
        return (TimerStatus) EnumUtil.valueOf(TimerStatus.values(), value, TimerStatus.Waiting);
    }

}
