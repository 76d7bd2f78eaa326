/*
 * Groups NextStepActivity entries into two lists, activities and selectorActivities, in the same
 * shape that ReturnTaskUsers uses for ReturnActivity.
 */
package cn.fenrovex.agpflow.apicore.model;

import java.util.ArrayList;
import java.util.List;

public class NextStepUsersResult {
    /**
     * Both lists start empty and non-null. The setters replace them by reference, so a caller can
     * append directly to the list a getter returns.
     */
    private List<NextStepActivity> activities = new ArrayList<>();
    private List<NextStepActivity> selectorActivities = new ArrayList<>();

    public List<NextStepActivity> getActivities() {
        return activities;
    }

    public List<NextStepActivity> getSelectorActivities() {
        return selectorActivities;
    }

    public void setActivities(List<NextStepActivity> activities) {
        this.activities = activities;
    }

    public void setSelectorActivities(List<NextStepActivity> selectorActivities) {
        this.selectorActivities = selectorActivities;
    }
}
