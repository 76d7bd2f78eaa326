/*
 * Request body for reassignWorkItem: WorkflowArg plus userIds and roleIds strings and a structured
 * ReassignUsers list.
 */
package cn.fenrovex.agpflow.apicore.model;

public class ReassignTaskArg extends WorkflowArg {
    private String userIds;
    private String roleIds;
    /**
     * Unlike the list inside ReassignUsers, this field has no default and stays null unless set.
     */
    private ReassignUsers reassignUsers;



    public String getUserIds() {
        return userIds;
    }

    public String getRoleIds() {
        return roleIds;
    }

    public ReassignUsers getReassignUsers() {
        return reassignUsers;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public void setRoleIds(String roleIds) {
        this.roleIds = roleIds;
    }

    public void setReassignUsers(ReassignUsers reassignUsers) {
        this.reassignUsers = reassignUsers;
    }
}
