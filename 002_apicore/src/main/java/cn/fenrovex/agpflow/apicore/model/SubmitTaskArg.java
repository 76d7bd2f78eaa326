/*
 * Arguments for submitting a task, adding the next-step user selection to the shared WorkflowArg
 * fields, with plain accessors and no checks.
 */
package cn.fenrovex.agpflow.apicore.model;

public class SubmitTaskArg extends WorkflowArg {
    private Boolean alreadySelectUser;
    private NextStepUsersResult nextStepUsers;
    /**
     * A String, not a Boolean, despite the is prefix, so callers pass its value as text.
     */
    private String isUpdateInstanceCode;

    public Boolean getAlreadySelectUser() {
        return this.alreadySelectUser;
    }

    public NextStepUsersResult getNextStepUsers() {
        return this.nextStepUsers;
    }

    public String getIsUpdateInstanceCode() {
        return this.isUpdateInstanceCode;
    }

    public void setAlreadySelectUser(Boolean alreadySelectUser) {
        this.alreadySelectUser = alreadySelectUser;
    }

    public void setNextStepUsers(NextStepUsersResult nextStepUsers) {
        this.nextStepUsers = nextStepUsers;
    }

    public void setIsUpdateInstanceCode(String isUpdateInstanceCode) {
        this.isUpdateInstanceCode = isUpdateInstanceCode;
    }
}
