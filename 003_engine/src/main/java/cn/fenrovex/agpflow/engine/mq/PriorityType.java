/*
 * Ordinals 0, 1 and 2 become topic numbers; High is drained first.
 */
package cn.fenrovex.agpflow.engine.mq;

public enum PriorityType {
    High, Midd, Low
}
