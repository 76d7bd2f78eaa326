/*
 * Extends WorkflowArg with a target toActivityId and a boxed isRemainSplitTask flag for
 * gotoActivity.
 */
package cn.fenrovex.agpflow.apicore.model;

public class GotoActivityArg extends WorkflowArg {
    private String toActivityId;
    private Boolean isRemainSplitTask;

    public String getToActivityId() {
        return toActivityId;
    }

    /**
     * The flag is a Boolean wrapper, so it can be null as well as true or false; callers must
     * check it before unboxing.
     */
    public Boolean getIsRemainSplitTask() {
        return isRemainSplitTask;
    }

    public void setToActivityId(String toActivityId) {
        this.toActivityId = toActivityId;
    }

    public void setIsRemainSplitTask(Boolean isRemainSplitTask) {
        this.isRemainSplitTask = isRemainSplitTask;
    }
}
