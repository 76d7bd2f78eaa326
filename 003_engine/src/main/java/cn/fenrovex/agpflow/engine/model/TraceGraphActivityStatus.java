/*
 * Trace node states; getValue is the ordinal, from None 0 through Complete 4.
 */
package cn.fenrovex.agpflow.engine.model;

public enum TraceGraphActivityStatus {
    None,
    Current,
    Return,
    Comeback,
    Complete;

    public int getValue(){return this.ordinal();};
}
