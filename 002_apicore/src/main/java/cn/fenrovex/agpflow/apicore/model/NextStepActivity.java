/*
 * Holds one activity's id and name plus its list of NextStepGroup entries; NextStepUsersResult
 * collects these in its two lists.
 */
package cn.fenrovex.agpflow.apicore.model;

import java.util.ArrayList;
import java.util.List;

public class NextStepActivity {
    private String activityId;
    private String activityName;

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public List<NextStepGroup> getGroups() {
        return groups;
    }

    /**
     * Initialised to an empty list, so getGroups returns a non-null list until setGroups replaces
     * it, possibly with null.
     */
    private List<NextStepGroup> groups = new ArrayList<>();

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setGroups(List<NextStepGroup> groups) {
        this.groups = groups;
    }
}
