/*
 * Request body for saveUserDelegates: a userId and a delegateJson value that this class stores as
 * a raw string without parsing or validating it.
 */
package cn.fenrovex.agpflow.apicore.model;

public class SaveUserDelegatesArg {
    private String userId;
    private String delegateJson;

    public String getUserId() {
        return userId;
    }

    public String getDelegateJson()
    {
        return this.delegateJson;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDelegateJson(String delegateJson) {
        this.delegateJson = delegateJson;
    }
}
