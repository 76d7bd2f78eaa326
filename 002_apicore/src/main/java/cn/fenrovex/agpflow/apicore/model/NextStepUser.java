package cn.fenrovex.agpflow.apicore.model;

/**
 * A candidate of a next-step group. userType holds a TaskUserType value (user,
 * role or department); null is read as a user.
 */
public class NextStepUser {
    private String userId;
    private String userName;
    private Integer userType;

    public NextStepUser() {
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
