/*
 * Request arguments for starting a workflow, extending the shared WorkflowArg fields with start
 * options, target node, dealer and selector settings and a split id. Every field is a plain
 * property with no checks, so boxed values stay null unless a caller sets them. Because this class
 * redeclares flowId and overrides both of its accessors, the inherited getProcessId returns this
 * class's flowId, and the flowId field declared in WorkflowArg is never written through these
 * setters.
 */
package cn.fenrovex.agpflow.apicore.model;

public class StartWorkflowArg extends WorkflowArg {
    private Integer startFlowAction;
    /**
     * Hides the flowId field in WorkflowArg. Since getFlowId and setFlowId below override the
     * parent's methods, any code that calls them through a WorkflowArg reference on this type
     * reads and writes this field.
     */
    private String flowId;
    private Integer startType;
    private Integer instanceStartType;
    private String resInsId;
    /**
     * Boxed, so there are three states: true, false and null when the caller has not set it.
     */
    private Boolean isSubmitTask;
    private String userSelectorType;
    private String nodeId;
    private String dealerType;
    private String selectorFilterId;
    private String splitId;

    public Integer getStartFlowAction() {
        return this.startFlowAction;
    }

    /**
     * Overrides WorkflowArg.getFlowId, so WorkflowArg.getProcessId picks up the value set on this
     * class.
     */
    public String getFlowId() {
        return this.flowId;
    }

    public Integer getStartType() {
        return this.startType;
    }

    public Integer getInstanceStartType() {
        return this.instanceStartType;
    }

    public String getResInsId() {
        return this.resInsId;
    }

    public Boolean getIsSubmitTask() {
        return this.isSubmitTask;
    }

    public String getUserSelectorType() {
        return this.userSelectorType;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public String getDealerType() {
        return this.dealerType;
    }

    public String getSelectorFilterId() {
        return this.selectorFilterId;
    }

    public String getSplitId() {
        return this.splitId;
    }

    public void setStartFlowAction(Integer startFlowAction) {
        this.startFlowAction = startFlowAction;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setStartType(Integer startType) {
        this.startType = startType;
    }

    public void setInstanceStartType(Integer instanceStartType) {
        this.instanceStartType = instanceStartType;
    }

    public void setResInsId(String resInsId) {
        this.resInsId = resInsId;
    }

    public void setIsSubmitTask(Boolean isSubmitTask) {
        this.isSubmitTask = isSubmitTask;
    }

    public void setUserSelectorType(String userSelectorType) {
        this.userSelectorType = userSelectorType;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setDealerType(String dealerType) {
        this.dealerType = dealerType;
    }

    public void setSelectorFilterId(String selectorFilterId) {
        this.selectorFilterId = selectorFilterId;
    }

    public void setSplitId(String splitId) {
        this.splitId = splitId;
    }
}
