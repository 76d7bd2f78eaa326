/*
 * Lifecycle states of an activity instance: not yet run, running, complete and force-closed. The
 * states can be looked up from a stored integer.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 枚举 活动实例状态
 *
 */
public enum ActivityInstanceStatus implements EnumUtil.IEnumValue {
    /**
     * 还未执行
     */
    Empty,
    /**
     * 正在执行
     */
    Running,
    /**
     * 完成
     */
    Complete,
    /**
     * 强制关闭
     */
    ForceClose;

    public static ActivityInstanceStatus valueOf(Integer i)
    {
        // Delegates to EnumUtil.valueOf, passing Empty as the default argument.
        return (ActivityInstanceStatus)EnumUtil.valueOf(ActivityInstanceStatus.values(), i, Empty);
    }
}
