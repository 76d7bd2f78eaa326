/*
 * Request body for runInstanceActivity, extending WorkflowArg with three strings: resInsId,
 * splitId and canDoIf.
 */
package cn.fenrovex.agpflow.apicore.model;

public class RunInstanceActivityArg extends WorkflowArg {
    private String resInsId;
    private String splitId;
    /**
     * canDoIf is a String, not a Boolean, so any text may arrive; nothing here parses or checks
     * it.
     */
    private String canDoIf;

    public String getResInsId() {
        return resInsId;
    }

    public String getSplitId() {
        return splitId;
    }

    public String getCanDoIf() {
        return canDoIf;
    }

    public void setResInsId(String resInsId) {
        this.resInsId = resInsId;
    }

    public void setSplitId(String splitId) {
        this.splitId = splitId;
    }

    public void setCanDoIf(String canDoIf) {
        this.canDoIf = canDoIf;
    }
}
