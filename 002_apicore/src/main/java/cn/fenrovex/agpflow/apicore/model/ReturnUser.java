package cn.fenrovex.agpflow.apicore.model;

/**
 * A user, role or department of a return group. userId and userName are public, so they can be
 * set without the setters. userType holds a TaskUserType value; null is read as a user.
 */
public class ReturnUser {
    public String userId;
    public String userName;

    private Integer userType;

    public ReturnUser() {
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
