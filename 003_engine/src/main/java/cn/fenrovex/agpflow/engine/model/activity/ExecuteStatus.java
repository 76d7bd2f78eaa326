/*
 * getValue returns the ordinal, so None is 0 through Faulting is 4, and reordering the constants
 * changes every numeric code.
 */
package cn.fenrovex.agpflow.engine.model.activity;

public enum ExecuteStatus {
    /**
     * 无
     */
    None,
    /**
     * 执行中
     */
    Executing,
    /**
     * 已关闭
     */
    Close,
    /**
     * 等待输入(等待任务被确认)
     */
    WaitInput,
    /**
     * 活动在运行时出现错误
     */
    Faulting;

    public int getValue() {
        return this.ordinal();
    }
}
