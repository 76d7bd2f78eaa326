package cn.fenrovex.agpflow.apicore.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One candidate group of a next-step activity. users starts empty, while groupId and groupName
 * start null.
 */
public class NextStepGroup {
    private String groupId;
    private String groupName;

    private List<NextStepUser> users = new ArrayList<>();

    public NextStepGroup() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<NextStepUser> getUsers() {
        return users;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setUsers(List<NextStepUser> users) {
        this.users = users;
    }
}
