package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * Stored as an ordinal, so the position of each constant is its stored value. Empty sits at
 * ordinal 5, not 0.
 */
public enum TaskInnerType implements EnumUtil.IEnumValue {

    NormalWorkItem,
    /// <summary>
    /// CPU专用，回退时的待办(Return后的任务) 0收回  1退回
    /// </summary>
    ReturnWorkItem,
    /// <summary>
    /// CPU专用，被退回时的反馈待办(Comeback的任务)
    /// </summary>
    ComeBackWorkItem,
    /// <summary>
    /// CPU专用，前进撤回待办
    /// </summary>
    WithdrawWorkItem,
    /// <summary>
    /// CPU专用，前进撤回后的反馈待办(Comeback的任务)
    /// </summary>
    WithdrawComeBackWorkItem,
    /**
     * <summary>
     * 空(不使用,因为任务类型不能为空)
     * </summary>
     */
    Empty,
    /**
     * 协作待办类型
     */
    CooperateWorkItem,
    //  会签待办类型
    CountSignPrimaryWorkItem,
    //  会签明细待办类型
    CountSignChildWorkItem,
    //  分发待办类型
    DispatchWorkItem,
    //  补偿待办类型，生成补偿任务，完成后系统自动跳转到指定活动
    CompensateWorkItem;

    public static TaskInnerType valueOf(Integer value) {
        // The fallback here is NormalWorkItem, not Empty, so a lookup that gets no match reads as
        // a normal work item.
        return (TaskInnerType) EnumUtil.valueOf(TaskInnerType.values(), value, TaskInnerType.NormalWorkItem);
    }
}
