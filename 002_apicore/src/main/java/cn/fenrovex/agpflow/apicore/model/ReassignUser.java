package cn.fenrovex.agpflow.apicore.model;

/**
 * A user, role or department that a task is reassigned to. userType holds a TaskUserType value (user,
 * role or department); null is read as a user.
 */
public class ReassignUser {
    private String userId;
    private String userName;
    private Integer userType;

    public ReassignUser() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }
}
