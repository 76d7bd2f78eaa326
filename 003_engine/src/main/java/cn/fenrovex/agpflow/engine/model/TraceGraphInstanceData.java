/*
 * Collects what a trace graph of one workflow instance needs: the instance, its activities, its
 * open and done tasks, and its transitions, all serialized under capitalized JSON keys. The
 * constructor fills every field, so addActivity can be called on a new object without further
 * setup. Activities are added from tasks or from timers and kept unique by activity ID. The first
 * entry for an activity therefore decides its shape ID and name.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agpflow.engine.entity.TimerInfo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class TraceGraphInstanceData {
    public TraceGraphInstanceData() {
        instance = new TraceGraphInstance();
        activities = new ArrayList<>();
        tasks = new ArrayList<>();
        doneTasks = new ArrayList<>();
        transitions = new ArrayList<>();
    }
    @JSONField(name = "Instance")
    private TraceGraphInstance instance;

    @JSONField(name = "Activities")
    private List<TraceGraphActivity> activities;
    @JSONField(name = "Tasks")
    private List<TraceGraphTask> tasks;
    @JSONField(name = "DoneTasks")
    private List<TraceGraphTask> doneTasks;
    @JSONField(name = "Transitions")
    private List<TraceGraphTransition> transitions;


    /**
     * Scans the list for a matching activity ID and returns early if one is found, so a second
     * task of the same activity adds nothing. The status is not set on the new activity here.
     */
    public void addActivity(TraceGraphTask task)
    {
        if (activities.stream().anyMatch(t -> t.getActivityId().equals(task.getActivityId()))) {
            return;
        }
        TraceGraphActivity act = new TraceGraphActivity();
        act.setShapeId(task.getShapeId());
        act.setActivityId(task.getActivityId());
        act.setActivityName(task.getActivityName());
        activities.add(act);
    }
    /**
     * Keeps the same uniqueness rule as the task overload, but takes the shape ID as a parameter.
     * It also sets the status to the ordinal of TraceGraphActivityStatus.Current, which marks an
     * activity held by a timer as the current one.
     */
    public void addActivity(TimerInfo timer , String shapeId)
    {
        if (activities.stream().anyMatch(t -> t.getActivityId().equals(timer.getActivityId()))) {
            return;
        }
        TraceGraphActivity act = new TraceGraphActivity();
        act.setShapeId(shapeId);
        act.setActivityId(timer.getActivityId());
        act.setActivityName(timer.getActivityName());
        act.setStatusId(TraceGraphActivityStatus.Current.ordinal());
        activities.add(act);
    }

    public TraceGraphInstance getInstance() {
        return instance;
    }

    public List<TraceGraphActivity> getActivities() {
        return activities;
    }

    public List<TraceGraphTask> getTasks() {
        return tasks;
    }

    public List<TraceGraphTask> getDoneTasks() {
        return doneTasks;
    }

    public List<TraceGraphTransition> getTransitions() {
        return transitions;
    }


    public void setInstance( TraceGraphInstance instance){
        this.instance =instance;
    }

    public void setActivities( List<TraceGraphActivity> activities){
        this.activities =activities;
    }

    public void setTasks( List<TraceGraphTask> tasks){
        this.tasks =tasks;
    }

    public void setDoneTasks(List<TraceGraphTask> doneTasks){
        this.doneTasks =doneTasks;
    }

    public void setTransitions( List<TraceGraphTransition> transitions){
        this.transitions =transitions;
    }
}
