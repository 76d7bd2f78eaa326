/*
 * One node of a workflow trace graph, mapped to JSON with capitalised keys through fastjson. It
 * carries the shape and activity identity, a status code, and task details that copyDataFromTask
 * takes from a TraceGraphTask. Several text fields are set to a single space instead of being left
 * empty.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class TraceGraphActivity extends PropertyEntity {
    private static final long serialVersionUID = 1L;

    @JSONField(name = "ShapeId")
    private String shapeId;               // 图形Id
    @JSONField(name = "ActivityId")
    private String activityId;            // 节点Id
    @JSONField(name = "ActivityName")
    private String activityName;          // 节点名称
    /**
     * Public as well as exposed through getter and setter. Codes 1 to 4 in the comment match the
     * ordinals of Current, Return, Comeback and Complete in TraceGraphActivityStatus, and 0 is
     * None.
     */
    @JSONField(name = "StatusId")
    public int statusId;                    // 节点状态标志 1.当前节点   2.回退或退回节点    3.回退或退回到的节点  4.已完成的节点
    @JSONField(name = "UserDisplayNames")
    private String userDisplayNames;      // 用户名称
    /**
     * Initial value kept only until copyDataFromTask overwrites it.
     */
    @JSONField(name = "DueDayTime")
    private String dueDayTime="∞";             // 任务到期时间
    @JSONField(name = "FinishOn")
    private String finishOn;              // 任务完成时间
    @JSONField(name = "FinishDuration")
    private String finishDuration;        // 任务完成耗时
    @JSONField(name = "ReviewResult")
    private String reviewResult;          // 审查结果名称
    /**
     * A single space by default, the same placeholder copyDataFromTask uses for an empty comment.
     */
    @JSONField(name = "ReviewComment")
    private String reviewComment=" ";        // 审查意见
    @JSONField(name = "ShowTip")
    private String showTip;               // 鼠标悬浮提示信息
    @JSONField(name = "Note")
    private String note;                  // 任务备注

    /**
     * Overwrites only the task-derived fields; shapeId, activityId, activityName, statusId and
     * showTip stay as they were. A due time or review comment that StringUtils.isEmpty reports as
     * empty becomes a single space. Other copied values pass through unchanged.
     */
    public void copyDataFromTask(TraceGraphTask task) {
        userDisplayNames = task.getUserDisplayNames();
        dueDayTime = task.getDueDayTime();
        if(StringUtils.isEmpty(dueDayTime))dueDayTime=" ";
        finishOn = task.getFinishOn();
        finishDuration = task.getFinishDuration();
        reviewResult = task.getReviewResult();
        reviewComment = task.getReviewComment();
        if(StringUtils.isEmpty(reviewComment))reviewComment=" ";
        // A null note becomes "", so note is never null after this call; an empty note is kept as
        // it is.
        note = task.getNote() != null ? task.getNote() : "";
    }

    public String getShapeId() {
        return this.shapeId;
    }

    public String getActivityId() {
        return this.activityId;
    }

    public String getActivityName() {
        return this.activityName;
    }

    public int getStatusId() {
        return this.statusId;
    }

    public String getUserDisplayNames() {
        return this.userDisplayNames;
    }

    public String getDueDayTime() {
        return this.dueDayTime;
    }

    public String getFinishOn() {
        return this.finishOn;
    }

    public String getFinishDuration() {
        return this.finishDuration;
    }

    public String getReviewResult() {
        return this.reviewResult;
    }

    public String getReviewComment() {
        return this.reviewComment;
    }

    public String getShowTip() {
        return this.showTip;
    }

    public String getNote() {
        return this.note;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public void setUserDisplayNames(String userDisplayNames) {
        this.userDisplayNames = userDisplayNames;
    }

    public void setDueDayTime(String dueDayTime) {
        this.dueDayTime = dueDayTime;
    }

    public void setFinishOn(String finishOn) {
        this.finishOn = finishOn;
    }

    public void setFinishDuration(String finishDuration) {
        this.finishDuration = finishDuration;
    }

    public void setReviewResult(String reviewResult) {
        this.reviewResult = reviewResult;
    }

    public void setReviewComment(String reviewComment) {
        this.reviewComment = reviewComment;
    }

    public void setShowTip(String showTip) {
        this.showTip = showTip;
    }

    public void setNote(String note) {
        this.note = note;
    }


}
