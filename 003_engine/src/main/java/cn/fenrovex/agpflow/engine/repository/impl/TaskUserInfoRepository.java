/*
 * Reads, deletes and reassigns task-user rows, which live in a per-process table whose name comes
 * from ProcessInfo rather than a fixed name. The task-based methods reach that name through
 * task.getInstance().getProcessInfo(), so the task must carry its instance and process info or a
 * NullPointerException follows.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskUserInfoRepository extends BaseRepository<TaskUserInfo> {

    public TaskUserInfoRepository(IDB db) {
        super(db);
    }

    /**
     * Passes only TASKID as the condition map, with the table name, to the base class's
     * executeSelectList.
     */
    public List<TaskUserInfo> getByTaskInfo(TaskInfo task) throws Exception {
        Map<String, Object> arg = new HashMap<>();
        arg.put("TASKID", task.getTaskId());
        String taskUserTable = task.getInstance().getProcessInfo().getTaskUserTable();
        return this.executeSelectList(TaskUserInfo.class, taskUserTable, arg);
    }

    public int deleteByTaskInfo(TaskInfo task) throws Exception {
        String sql = "delete from %s where %s = %s";
        String taskUserTable = task.getInstance().getProcessInfo().getTaskUserTable();
        sql = String.format(sql, taskUserTable, "TASKID", this.db.buildParamHolder("TASKID"));
        Map<String, Object> arg = new HashMap<>();
        arg.put("TASKID", task.getTaskId());
        return this.db.executeUpdate(sql, arg);
    }

    /**
     * Lists the user's USERTYPE 0 rows, kept only where the exists subquery finds the row's
     * instance in this process's instance table under the given PROCESSID.
     */
    public List<TaskUserInfo> getByProcessInfo(ProcessInfo process, String userid) throws Exception {
        String sql = "select  TASKUSERID , INSTANCEID , TASKID , USERTYPE , USERID , ISCOPY , IDENTITYID from %s tu " +
                "where tu.USERTYPE=0 and tu.USERID=%s " +
                "and exists (select 'x' from %s i where i.PROCESSID=%s and i.INSTANCEID=tu.INSTANCEID)";
        sql = String.format(sql, process.getTaskUserTable(), this.db.buildParamHolder("USERID"), process.getInstanceTable(), this.db.buildParamHolder("PROCESSID"));

        Map<String, Object> arg = new HashMap<>();
        arg.put("USERID", userid);
        arg.put("PROCESSID", process.getProcessId());

        return this.executeSelectSqlList(sql, arg, TaskUserInfo.class);
    }

    /**
     * Updates every USERTYPE 0 row in the process's task-user table that belongs to quitManId,
     * with no instance or process filter, and returns the updated row count.
     */
    public int transferTask(ProcessInfo process, String newManId, String quitManId) throws Exception {
        String sql = "update %s set USERID=%s , IDENTITYID=%s where USERTYPE=0 and USERID=%s";
        sql = String.format(sql, process.getTaskUserTable(), this.db.buildParamHolder("NEWUSERID"),
                this.db.buildParamHolder("NEWIDENTITYID"), this.db.buildParamHolder("QUITUSERID"));
        Map<String, Object> arg = new HashMap<>();
        arg.put("NEWUSERID", newManId);
        // The identity is derived from the new user id, e.g. newManId "u42" gives IDENTITYID
        // "u42_0".
        arg.put("NEWIDENTITYID", newManId + "_0");
        arg.put("QUITUSERID", quitManId);
        return this.db.executeUpdate(sql, arg);
    }
}
