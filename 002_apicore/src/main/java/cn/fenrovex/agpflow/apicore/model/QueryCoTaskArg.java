/*
 * Extends WorkflowArg with three selector strings: userSelectorType, dealerType and
 * selectorFilterId. The same trio appears in QueryNextStepUserArg, QueryReassignUserArg,
 * QueryReturnTaskArg, ReturnTaskArg and CreateCoTaskArg.
 */
package cn.fenrovex.agpflow.apicore.model;

/**
 * Each of those classes declares its own copy of the fields rather than sharing a base class, so a
 * change to one must be repeated in the others.
 */
public class QueryCoTaskArg extends WorkflowArg {
    private  String userSelectorType;
    private String dealerType;
    private String selectorFilterId;

    public void setUserSelectorType(String userSelectorType) {
        this.userSelectorType = userSelectorType;
    }

    public void setDealerType(String dealerType) {
        this.dealerType = dealerType;
    }

    public void setSelectorFilterId(String selectorFilterId) {
        this.selectorFilterId = selectorFilterId;
    }

    public String getUserSelectorType() {
        return userSelectorType;
    }

    public String getDealerType() {
        return dealerType;
    }

    public String getSelectorFilterId() {
        return selectorFilterId;
    }
}
