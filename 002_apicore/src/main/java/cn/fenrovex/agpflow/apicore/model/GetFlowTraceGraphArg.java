/*
 * Extends WorkflowArg with a boxed layoutType for getFlowTraceGraph; because it is an Integer, it
 * stays null when never set.
 */
package cn.fenrovex.agpflow.apicore.model;

public class GetFlowTraceGraphArg extends WorkflowArg {
    private Integer layoutType;

    public Integer getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(Integer layoutType) {
        this.layoutType = layoutType;
    }
}
