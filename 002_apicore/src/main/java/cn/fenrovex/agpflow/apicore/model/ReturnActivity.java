/*
 * One activity in a return-task choice: a public id, name and ReturnGroup list, each also
 * reachable through accessors.
 */
package cn.fenrovex.agpflow.apicore.model;

import java.util.ArrayList;
import java.util.List;

public class ReturnActivity {
    /**
     * The fields are public, so code can bypass the setters; both routes read and write the same
     * storage.
     */
    public String activityId;

    public String activityName;

    /**
     * groups starts as an empty list, so the explicit no-arg constructor yields a usable empty
     * activity.
     */
    public List<ReturnGroup> groups = new ArrayList<>();

    public ReturnActivity() {
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public List<ReturnGroup> getGroups() {
        return groups;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setGroups(List<ReturnGroup> groups) {
        this.groups = groups;
    }
}
