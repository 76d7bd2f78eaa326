/*
 * Request body for queryReturnTask: WorkflowArg plus a target toActivityId, a returnType string
 * and the three selector strings.
 */
package cn.fenrovex.agpflow.apicore.model;

/**
 * ReturnTaskArg declares these same five fields and adds returnTaskUsers, so a value built for
 * this query can be copied field by field into a returnTask request. Both classes extend
 * WorkflowArg directly, not each other.
 */
public class QueryReturnTaskArg extends WorkflowArg {
    private String toActivityId;
    /**
     * returnType is a free String; no allowed values are checked here.
     */
    private String returnType;
    private String userSelectorType;
    private String dealerType;
    private String selectorFilterId;

    public String getToActivityId() {
        return toActivityId;
    }

    public String getReturnType() {
        return returnType;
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

    public void setToActivityId(String toActivityId) {
        this.toActivityId = toActivityId;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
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
