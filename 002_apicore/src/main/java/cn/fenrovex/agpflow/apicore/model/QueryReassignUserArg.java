/*
 * Request body for queryReassignUsers, carrying the same three selector strings on top of
 * WorkflowArg.
 */
package cn.fenrovex.agpflow.apicore.model;

/**
 * It holds only the selectors. The users and roles to reassign to travel in ReassignTaskArg
 * instead, which declares none of these three fields.
 */
public class QueryReassignUserArg extends WorkflowArg {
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
