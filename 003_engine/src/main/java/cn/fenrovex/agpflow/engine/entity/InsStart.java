/*
 * Declares InsStart, a class with no fields or methods.
 */
package cn.fenrovex.agpflow.engine.entity;

public class InsStart {
}
