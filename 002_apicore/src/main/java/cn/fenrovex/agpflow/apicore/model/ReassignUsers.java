/*
 * Wraps a list of ReassignUser that starts empty; setUsers stores the given list by reference,
 * null included.
 */
package cn.fenrovex.agpflow.apicore.model;

import java.util.ArrayList;
import java.util.List;

public class ReassignUsers {
    public void setUsers(List<ReassignUser> users) {
        this.users = users;
    }
    public List<ReassignUser> getUsers()
    {
        return this.users;
    }
    public ReassignUsers(){

    }
    private List<ReassignUser> users = new ArrayList<>();
}
