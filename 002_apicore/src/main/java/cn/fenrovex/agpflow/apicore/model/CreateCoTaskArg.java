/*
 * Request body for createCoTask: extends WorkflowArg with the chosen co-task users, the same three
 * selector strings that QueryCoTaskArg carries, and its own note.
 */
package cn.fenrovex.agpflow.apicore.model;

import java.util.List;

public class CreateCoTaskArg extends WorkflowArg {
    /**
     * users has package access, unlike the other fields, so code in this package can read or set
     * it without the accessors.
     */
    List<CoTaskUser> users;
    private String userSelectorType;
    private String dealerType;
    private String selectorFilterId;
    private String note;

    public List<CoTaskUser> getUsers() {
        return users;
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

    /**
     * getNote and setNote override the parent's pair and both use this class's own note field.
     * Either accessor called on a CreateCoTaskArg, even through a WorkflowArg reference, reads or
     * writes this field.
     */
    @Override
    public String getNote() {
        return note;
    }


    public void setUsers(List<CoTaskUser> users) {
        this.users = users;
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

    @Override
    public void setNote(String note) {
        this.note = note;
    }
}
