/*
 * Flattens one engine TaskInfo into a trace-graph task row made of display-ready strings, keyed
 * for JSON by capitalized names. createFrom copies the IDs, the type and status codes, the owner
 * names and the remark. It formats the three timestamps as yyyy-MM-dd HH:mm:ss text and turns the
 * stored duration into a day/hour/minute label through parseDurationText. The accessors below let
 * callers fill or change fields afterwards.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;

import com.alibaba.fastjson.annotation.JSONField;

public class TraceGraphTask extends PropertyEntity {
    private static final long serialVersionUID = 1L;

    /**
     * 任务ID
     */
    @JSONField(name = "TaskId")
    private String taskId;
    /**
     * 来自任务
     */
    @JSONField(name = "FromTaskId")
    private String fromTaskId;
    /**
     * 图形ID
     */
    @JSONField(name = "ShapeId")
    private String shapeId;
    /**
     * 活动ID
     */
    @JSONField(name = "ActivityId")
    private String activityId;
    /**
     * 活动名称
     */
    @JSONField(name = "ActivityName")
    private String activityName;
    /**
     * 任务类型
     */
    @JSONField(name = "TypeId")
    private int typeId;
    /**
     * 任务状态
     */
    @JSONField(name = "StatusId")
    private int statusId;
    /**
     * 用户ID
     */
    @JSONField(name = "UserId")
    private String userId;
    /**
     * 用户显示名称
     */
    @JSONField(name = "UserDisplayNames")
    private String userDisplayNames;
    /**
     * 创建时间
     */
    @JSONField(name = "CreatedOn")
    private String createdOn;
    /**
     * 完成时间
     */
    @JSONField(name = "FinishOn")
    private String finishOn;
    /**
     * 期限时间
     */
    @JSONField(name = "DueDayTime")
    private String dueDayTime;
    /**
     * 完成用时
     */
    @JSONField(name = "FinishDuration")
    private String finishDuration;
    /**
     * 审核结果
     */
    @JSONField(name = "ReviewResult")
    private String reviewResult;
    /**
     * 审核意见
     */
    @JSONField(name = "ReviewComment")
    private String reviewComment;
    /**
     * 备注
     */
    @JSONField(name = "Note")
    private String note;
    /**
     * 活动实例ID
     */
    @JSONField(name = "ActinsId")
    private String actinsId;


    /**
     * Copies field by field. shapeId and reviewResult are not filled here and stay null unless a
     * setter is called. The task's deal remark becomes reviewComment, and a null note is replaced
     * by an empty string.
     */
    public static TraceGraphTask createFrom(TaskInfo task) {
        TraceGraphTask item = new TraceGraphTask();
        item.taskId = task.getTaskId();
        item.fromTaskId = task.getFromTaskId();
        item.activityId = task.getActivityId();
        item.activityName = task.getActivityName();
        // typeId and statusId keep the raw integer codes from the task, not their names.
        item.typeId = task.getTaskType();
        item.statusId = task.getTaskStatus();
        item.userId = task.getUserId();
        item.userDisplayNames = task.getOwnerNames();
        item.createdOn = StringUtils.formatDate(task.getCreatedOn(), "yyyy-MM-dd HH:mm:ss");
        item.finishOn = StringUtils.formatDate(task.getFinishOn(), "yyyy-MM-dd HH:mm:ss");
        item.dueDayTime = StringUtils.formatDate(task.getDueDayTime(), "yyyy-MM-dd HH:mm:ss");
        // getTaskLast is treated as a count of minutes; parseDurationText shows how that count is
        // split.
        item.finishDuration = parseDurationText(task.getTaskLast());
        item.reviewComment = task.getDealRemark();
        item.note= task.getNote()!=null?task.getNote():"";
        item.actinsId=task.getActInsId();
        return item;
    }

    /**
     * Splits a minute count into 8-hour work days, then hours, then minutes, and joins only the
     * nonzero parts with the units 天, 小时 and 分钟. Null, zero or negative input gives an empty
     * string. Example: 545 minutes gives day 1 (545/480), hour 1 ((545-480)/60) and minute 5, so
     * the text is 1天1小时5分钟. For 1000 minutes the result is 2 days, 0 hours and 40 minutes; the
     * hour part is skipped, giving 2天40分钟.
     */
    public static String parseDurationText(Integer duration) {
        if (null != duration && duration > 0) {
            // 按每天8小时工作时间换算分钟数
            int day = duration / (60 * 8);
            // Hours come from what is left after removing whole 480-minute days, so the value is
            // at most 7.
            int hour = (duration - day * 8 * 60) / 60;
            // Minutes are what remains below one hour, from 0 to 59.
            int minute = duration - day * 8 * 60 - hour * 60;
            String result = "";
            if (day > 0) {
                result += day + "天";
            }
            if (hour > 0) {
                result += hour + "小时";
            }
            if (minute > 0) {
                result += minute + "分钟";
            }
            return result;
        }
        return "";
    }
    //getter
    public String getTaskId() {
        return taskId;
    }

    public String getFromTaskId() {
        return fromTaskId;
    }

    public String getShapeId() {
        return shapeId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getStatusId() {
        return statusId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserDisplayNames() {
        return userDisplayNames;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getFinishOn() {
        return finishOn;
    }

    public String getDueDayTime() {
        return dueDayTime;
    }

    public String getFinishDuration() {
        return finishDuration;
    }

    public String getReviewResult() {
        return reviewResult;
    }

    public String getReviewComment() {
        return reviewComment;
    }

    public String getNote() {
        return note;
    }

    public String getActinsId() {
        return actinsId;
    }


    //setter
    public void setTaskId(String taskId) {
        this.taskId =taskId;
    }

    public void setFromTaskId(String fromTaskId) {
        this.fromTaskId =fromTaskId;
    }

    public void setShapeId(String shapeId) {
        this.shapeId =shapeId;
    }

    public void setActivityId(String activityId) {
        this.activityId =activityId;
    }

    public void setActivityName(String activityName) {
        this.activityName =activityName;
    }

    public void setTypeId(int typeId) {
        this.typeId =typeId;
    }

    public void setStatusId(int statusId) {
        this.statusId =statusId;
    }

    public void setUserId(String userId) {
        this.userId =userId;
    }

    public void setUserDisplayNames(String userDisplayNames) {
        this.userDisplayNames =userDisplayNames;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn =createdOn;
    }

    public void setFinishOn(String finishOn) {
        this.finishOn =finishOn;
    }

    public void setDueDayTime(String dueDayTime) {
        this.dueDayTime =dueDayTime;
    }

    public void setFinishDuration(String finishDuration) {
        this.finishDuration =finishDuration;
    }

    public void setReviewResult(String reviewResult) {
        this.reviewResult =reviewResult;
    }

    public void setReviewComment(String reviewComment) {
        this.reviewComment =reviewComment;
    }

    public void setNote(String note) {
        this.note =note;
    }

    public void setActinsId(String actinsId) {
        this.actinsId =actinsId;
    }

}
