/*
 * One group under a ReturnActivity: a public groupId, groupName, toTaskId and a list of
 * ReturnUser, each also exposed through accessors.
 */
package cn.fenrovex.agpflow.apicore.model;

import java.util.ArrayList;
import java.util.List;

public class ReturnGroup {
    public String groupId;
    public String groupName;

    /**
     * toTaskId is a plain String with no default, so it stays null until set.
     */
    public String toTaskId;

    /**
     * users starts empty, so getUsers returns a non-null list until setUsers is given null.
     */
    public List<ReturnUser> users = new ArrayList<>();

    public ReturnGroup() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getToTaskId() {
        return toTaskId;
    }

    public List<ReturnUser> getUsers() {
        return users;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setToTaskId(String toTaskId) {
        this.toTaskId = toTaskId;
    }

    public void setUsers(List<ReturnUser> users) {
        this.users = users;
    }
}
