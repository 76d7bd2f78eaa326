/*
 * Request body for returnTask. It has the same toActivityId, returnType and three selector strings
 * as QueryReturnTaskArg, plus a ReturnTaskUsers object listing activities, groups and users.
 */
package cn.fenrovex.agpflow.apicore.model;

/**
 * Extends WorkflowArg directly rather than QueryReturnTaskArg, so code written against
 * QueryReturnTaskArg cannot accept it.
 */
public class ReturnTaskArg extends WorkflowArg {
    private String toActivityId;
    private String returnType;
    /**
     * The nesting runs from ReturnTaskUsers to ReturnActivity to ReturnGroup to ReturnUser. This
     * top field has no default and is null unless set, while each nested list starts empty.
     */
    private ReturnTaskUsers returnTaskUsers;
    private String userSelectorType;
    private String dealerType;
    private String selectorFilterId;

    public String getToActivityId() {
        return toActivityId;
    }

    public String getReturnType() {
        return returnType;
    }

    public ReturnTaskUsers getReturnTaskUsers() {
        return returnTaskUsers;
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

    public void setReturnTaskUsers(ReturnTaskUsers returnTaskUsers) {
        this.returnTaskUsers = returnTaskUsers;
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
