/*
 * Request body for queryNextStepUsers: WorkflowArg plus the three selector strings.
 */
package cn.fenrovex.agpflow.apicore.model;

/**
 * Its fields and accessors match QueryCoTaskArg and QueryReassignUserArg exactly, but with no
 * common parent; all three fields stay null unless set.
 */
public class QueryNextStepUserArg extends WorkflowArg {
    private String userSelectorType;
    private String dealerType;
    private String selectorFilterId;

    public String getUserSelectorType() {
        return userSelectorType;
    }

    public String getDealerType() {
        return dealerType;
    }

    public String getSelectorFilterId() {
        return selectorFilterId;
    }

    public void setUserSelectorType(String userSelectorType) {
        this.userSelectorType = userSelectorType;
    }

    public void setDealerType(String dealerType) {
        this.dealerType = dealerType;
    }

    public void setSelectorFilterId(String selectorFilterId) {
        this.selectorFilterId = selectorFilterId;
    }
}
