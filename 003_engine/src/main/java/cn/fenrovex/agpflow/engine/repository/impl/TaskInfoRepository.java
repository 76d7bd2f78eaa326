/*
 * Queries and deletes rows of the fixed SYS_WFTASK table for the engine's timed work. One query
 * finds tasks whose due date must be recalculated, and two find tasks due for a normal or an
 * overdue reminder. Each method formats table and column names straight into the SQL text and
 * binds only the value, through a placeholder from the database whose key must match the map
 * entry.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInnerStatus;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskInfoRepository extends BaseRepository<TaskInfo> {

    public TaskInfoRepository(IDB db) {
        super(db);
    }

    /**
     * Removes the task row by TASKID and returns the affected row count; the per-process task-user
     * rows are cleared by TaskUserInfoRepository.deleteByTaskInfo, not here.
     */
    public int deleteTaskInfo(TaskInfo task) throws Exception {
        String sql = "delete from %s where %s = %s";
        sql = String.format(sql, "SYS_WFTASK", "TASKID", this.db.buildParamHolder("TASKID"));
        Map<String, Object> arg = new HashMap<>();
        arg.put("TASKID", task.getTaskId());
        return this.db.executeUpdate(sql, arg);
    }

    /**
     * 需要更新到期时间
     */
    public List<TaskInfo> getNeedCalculdateDueDayWorkItems(Date now) throws Exception {
        // Unlike the reminder queries there is no status filter here, and the strict less-than
        // leaves a row whose next calculation time equals now for a later run.
        String fieldNow = "Now";
        String sql = "select * from %s WI where WI.%s = 1 and WI.%s < %s";
        sql = String.format(sql, "SYS_WFTASK", "ENABLEEXPIRED", "DUEDAYNEXTCALCULATETIME", this.db.buildParamHolder(fieldNow));

        Map<String, Object> arg = new HashMap<>();
        arg.put(fieldNow, now);
        return this.db.select(sql, arg, TaskInfo.class);
    }


    public List<TaskInfo> getAutoRemindWorkItems(Date now) throws Exception {

        String fieldNow = "Now";
        String sql = "select * from %s WI where WI.%s in (%s) and WI.%s = 1 and WI.%s < %s";
        sql = String.format(sql, "SYS_WFTASK", "INNERSTATUSID",
                buildInSql(canProcessWorkItemStatus()),
                "ENABLEREMIND",
                "NEXTREMINDON", this.db.buildParamHolder(fieldNow));

        Map<String, Object> arg = new HashMap<>();
        arg.put(fieldNow, now);
        return this.db.select(sql, arg, TaskInfo.class);
    }

    /**
     * Status values are enum ordinals, so INNERSTATUSID must store them that way, and reordering
     * TaskInnerStatus would change which tasks match.
     */
    private Object[] canProcessWorkItemStatus() {
        return new Object[]{TaskInnerStatus.New.ordinal(), TaskInnerStatus.Processing.ordinal()};
    }

    public List<TaskInfo> getExpiredRemindWorkItems(Date now) throws Exception {
        String fieldNow = "Now";
        String sql = "select * from %s WI where WI.%s in (%s) and WI.%s = 1 and WI.%s = 1 and WI.%s < %s";
        sql = String.format(sql, "SYS_WFTASK", "INNERSTATUSID",
                buildInSql(canProcessWorkItemStatus()),
                "ENABLEEXPIRED",
                "ENABLEEXPIREDREMIND",
                "NEXTEXPIREDREMINDON", this.db.buildParamHolder(fieldNow));

        Map<String, Object> arg = new HashMap<>();
        arg.put(fieldNow, now);
        return this.db.select(sql, arg, TaskInfo.class);
    }
}
