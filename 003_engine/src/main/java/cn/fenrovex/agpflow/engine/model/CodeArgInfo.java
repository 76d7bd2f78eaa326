/*
 * Declares no members; CodeInfo keeps a list of these as Args.
 */
package cn.fenrovex.agpflow.engine.model;

public class CodeArgInfo {
}
