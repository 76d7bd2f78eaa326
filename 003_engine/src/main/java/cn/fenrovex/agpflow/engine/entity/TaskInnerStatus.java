package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * Stored as an ordinal, so the declaration order is the persisted value. Reordering or inserting
 * constants changes what existing rows mean.
 */
public enum TaskInnerStatus implements EnumUtil.IEnumValue {

    /// <summary>
    /// 空(不使用,因为任务状态不能为空)
    /// </summary>
    Empty,
    /// <summary>
    /// 未启动
    /// </summary>
    New,
    /// <summary>
    /// 处理
    /// </summary>
    Processing,
    /// <summary>
    /// 取消
    /// </summary>
    Cancel,
    /**
     * <summary>
     * 完成(包含前进后退)
     * </summary>
     */
    Complete,
    /**
     * <summary>
     * 暂停
     * </summary>
     */
    Suspend;

    public static TaskInnerStatus valueOf(Integer value) {
        // Empty is passed as the fallback value. It sits at ordinal 0.
        return (TaskInnerStatus) EnumUtil.valueOf(TaskInnerStatus.values(), value, TaskInnerStatus.Empty);
    }


}
