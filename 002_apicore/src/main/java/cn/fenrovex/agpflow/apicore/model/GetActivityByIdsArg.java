/*
 * Adds to WorkflowArg a single String activityIds, the only extra input getActivityByIds receives.
 */
package cn.fenrovex.agpflow.apicore.model;

public class GetActivityByIdsArg extends WorkflowArg {
    private String activityIds;

    public String getActivityIds() {
        return activityIds;
    }

    public void setActivityIds(String activityIds) {
        this.activityIds = activityIds;
    }
}
