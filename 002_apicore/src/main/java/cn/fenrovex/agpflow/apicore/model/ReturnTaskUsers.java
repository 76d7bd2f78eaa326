/*
 * Top of the return-task tree, holding two lists of ReturnActivity, activities and
 * selectorActivities, that mirror NextStepUsersResult's two lists.
 */
package cn.fenrovex.agpflow.apicore.model;

import java.util.ArrayList;
import java.util.List;

public class ReturnTaskUsers {
    /**
     * Both lists are public and start empty; the setters store the given lists by reference.
     */
    public List<ReturnActivity> activities = new ArrayList<>();

    public List<ReturnActivity> selectorActivities = new ArrayList<>();

    public ReturnTaskUsers() {

    }

    public List<ReturnActivity> getActivities() {
        return activities;
    }

    public List<ReturnActivity> getSelectorActivities() {
        return selectorActivities;
    }

    public void setActivities(List<ReturnActivity> activities) {
        this.activities = activities;
    }

    public void setSelectorActivities(List<ReturnActivity> selectorActivities) {
        this.selectorActivities = selectorActivities;
    }
}
