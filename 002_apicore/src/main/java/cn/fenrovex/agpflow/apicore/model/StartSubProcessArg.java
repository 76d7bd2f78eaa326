/*
 * Extends StartWorkflowArg with three parent references, parentProcessId, parentInstanceId and
 * parentActivityInstanceId. It can therefore stand wherever a StartWorkflowArg is expected,
 * including startWorkflow's parameter.
 */
package cn.fenrovex.agpflow.apicore.model;

/**
 * All three parent fields default to null, and this class adds no constructor or checks, so a
 * partly filled parent link is accepted as is.
 */
public class StartSubProcessArg extends StartWorkflowArg {
    private String parentProcessId;
    private String parentInstanceId;
    private String parentActivityInstanceId;

    public void setParentProcessId(String parentProcessId) {
        this.parentProcessId = parentProcessId;
    }

    public void setParentInstanceId(String parentInstanceId) {
        this.parentInstanceId = parentInstanceId;
    }

    public void setParentActivityInstanceId(String parentActivityInstanceId) {
        this.parentActivityInstanceId = parentActivityInstanceId;
    }

    public String getParentProcessId() {
        return parentProcessId;
    }

    public String getParentInstanceId() {
        return parentInstanceId;
    }

    public String getParentActivityInstanceId() {
        return parentActivityInstanceId;
    }

}
