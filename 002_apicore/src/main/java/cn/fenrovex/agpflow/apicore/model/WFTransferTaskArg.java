/*
 * Holds two user ids for moving tasks from one user to another. It does not extend WorkflowArg, so
 * it has no page handling and no instance or task fields.
 */
package cn.fenrovex.agpflow.apicore.model;

public class WFTransferTaskArg {
    private String quitManId;
    private String newManId;

    public String getQuitManId() {
        return this.quitManId;
    }

    public String getNewManId() {
        return this.newManId;
    }

    public void setQuitManId(String quitManId) {
        this.quitManId = quitManId;
    }

    public void setNewManId(String newManId) {
        this.newManId = newManId;
    }
}
