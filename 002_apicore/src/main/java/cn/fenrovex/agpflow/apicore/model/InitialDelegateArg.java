package cn.fenrovex.agpflow.apicore.model;

/**
 * The user whose delegate settings are read. An empty userId is replaced by the current user.
 */
public class InitialDelegateArg {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
