/*
 * Two withdraw modes; getValue returns the ordinal, 0 for CheckCanWithdraw and 1 for
 * ForceWithdraw.
 */
package cn.fenrovex.agpflow.engine.entity;

public enum TaskWithdrawType {
    CheckCanWithdraw,
    ForceWithdraw;
    public int getValue() {
        return this.ordinal();
    }
}
