/*
 * Cancel-task arguments that add a single canDoIf text to the shared WorkflowArg fields.
 */
package cn.fenrovex.agpflow.apicore.model;

public class WFCancelTaskArg extends WorkflowArg {
    private String canDoIf;

    public void setCanDoIf(String canDoIf) {
        this.canDoIf = canDoIf;
    }

    public String getCanDoIf() {
        return this.canDoIf;
    }
}
