/*
 * Carries only the inherited WorkflowArg fields and adds nothing of its own.
 */
package cn.fenrovex.agpflow.apicore.model;

public class SyncProcessArg extends WorkflowArg {
    public SyncProcessArg() {
    }
}
