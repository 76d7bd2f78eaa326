/*
 * Names the business kinds of task, such as normal, returned, withdrawn, CountSign, dispatch and
 * copy-to work items, and converts a stored integer back to one of them.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 任务的业务类型
 */
public enum TaskBusiType implements EnumUtil.IEnumValue {
    /**
     * 普通的工作项
     */
    NormalWorkItem,
    /**
     * 退回的新工作项
     */
    ReturnWorkItem,
    /**
     * 退回的转回的工作项
     */
    ComeBackWorkItem,
    /**
     * 撤回的工作项
     */
    WithdrawWorkItem,
    /**
     * 撤回的转回的工作项
     */
    WithdrawComeBackWorkItem,

    /**
     * 空任务
     */
    Empty,
    /**
     * 协商工作项
     */
    CooperateWorkItem,

    /**
     * 会签的主工作项（发起人），依附于所属Execution，可以多个，不能设置前置部门
     */
    CountSignPrimaryWorkItem,

    /**
     * 会签的子工作项（集成员），依附于主的工作项，不能设置前置部门
     * 如果要启动下级部门会签那就再重新启动另一个CountSignPrimaryWorkItem。
     */
    CountSignChildWorkItem,

    /**
     * 分发任务, 该任务的完成后产生多个节点实例
     */
    DispatchWorkItem,


    /**
     * 流程补偿
     */
    CompensateWorkItem,

    /**
     * 抄送工作项
     */

    CopyToWorkItem;




    /**
     * Hands the constants, the number and NormalWorkItem as the default to EnumUtil.valueOf. The
     * constants have no explicit codes, so inserting one in the middle shifts the ordinal of every
     * later constant.
     */
    public static TaskBusiType valueOf(Integer i){
        return (TaskBusiType) EnumUtil.valueOf(values(),i,NormalWorkItem);
    }
}
