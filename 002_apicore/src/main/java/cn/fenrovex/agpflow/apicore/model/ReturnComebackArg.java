/*
 * Adds nothing to WorkflowArg; it only gives completeTaskAndReturnComeback a distinct argument
 * type.
 */
package cn.fenrovex.agpflow.apicore.model;

    public class ReturnComebackArg extends WorkflowArg {
    }
