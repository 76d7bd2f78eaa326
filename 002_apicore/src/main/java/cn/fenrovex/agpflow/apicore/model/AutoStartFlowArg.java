/*
 * Declares no fields or methods, so as the autoStartFlow argument it carries no data of its own.
 */
package cn.fenrovex.agpflow.apicore.model;

public class AutoStartFlowArg {

}
