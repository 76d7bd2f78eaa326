/*
 * Withdraw-task arguments that add an integer withdrawType to the WorkflowArg fields; it may be
 * null.
 */
package cn.fenrovex.agpflow.apicore.model;

public class WithdrawTaskArg extends WorkflowArg {
    private Integer withdrawType;

    public Integer getWithdrawType() {
        return this.withdrawType;
    }

    public void setWithdrawType(Integer withdrawType) {
        this.withdrawType = withdrawType;
    }
}
