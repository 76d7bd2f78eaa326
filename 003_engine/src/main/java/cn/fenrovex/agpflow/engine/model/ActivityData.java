package cn.fenrovex.agpflow.engine.model;

/**
 * Id and name of one activity of a process definition, as listed to the caller.
 */
public class ActivityData {
    private String activityId;
    private String activityName;

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
