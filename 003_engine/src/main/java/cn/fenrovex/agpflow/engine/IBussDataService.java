/*
 * Data-access contract for the workflow engine, split into four domain services: process
 * definitions, running instances, tasks, and management data such as users, roles, calendars and
 * delegates. The top level also hands out a cache-backed and a database-backed implementation, and
 * IDataService gives both backends the same shape. Changes travel as an UpdateList through update
 * at each level, and most bulk writers take a raw List and return an int.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agpflow.engine.entity.ActivityInfo;
import cn.fenrovex.agpflow.engine.entity.CalendarInfo;
import cn.fenrovex.agpflow.engine.entity.ConfigSequenceInfo;
import cn.fenrovex.agpflow.engine.entity.DayInfo;
import cn.fenrovex.agpflow.engine.entity.DayPartInfo;
import cn.fenrovex.agpflow.engine.entity.DefinitionVersionInfo;
import cn.fenrovex.agpflow.engine.entity.DelegateInfo;
import cn.fenrovex.agpflow.engine.entity.EmailInfo;
import cn.fenrovex.agpflow.engine.entity.EntityInfo;
import cn.fenrovex.agpflow.engine.entity.EventDealer;
import cn.fenrovex.agpflow.engine.entity.FlowLineInfo;
import cn.fenrovex.agpflow.engine.entity.GroupInfo;
import cn.fenrovex.agpflow.engine.entity.HistoryInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.HistoryInstanceState;
import cn.fenrovex.agpflow.engine.entity.HistoryTaskInfo;
import cn.fenrovex.agpflow.engine.entity.InsStartInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.entity.NodeDealer;
import cn.fenrovex.agpflow.engine.entity.NodeInfo;
import cn.fenrovex.agpflow.engine.entity.OrganizationInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.RecordData;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.SequenceInfo;
import cn.fenrovex.agpflow.engine.entity.TaskDoneInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.UpdateList;
import cn.fenrovex.agpflow.engine.entity.UserInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Callers reach domain data through definitionData, instanceData, taskData and managerData, or
 * pick a storage backend explicitly with cacheDataService or dbDataService.
 */
public interface IBussDataService {
    IBussCacheDataService cacheDataService();

    IBussDbDataService dbDataService();

    /**
     * Applies a whole UpdateList at once; each domain service below declares its own update with
     * the same signature.
     */
    void update(UpdateList updateList) throws Exception;

    IDefinitionDataService definitionData();

    IInstanceDataService instanceData();

    ITaskDataService taskData();

    IManagerDataService managerData();

    /**
     * Takes a user id as well as an app id, so the current context carries both.
     */
    void setCurrentAppId(String appId, String userId);

    /**
     * Shared shape for storage backends. It repeats the top-level accessors except the two backend
     * getters, and through IWFService it receives the engine it serves.
     */
    interface IDataService extends IAgpflowEngine.IWFService {
        void update(UpdateList updateList) throws Exception;

        IDefinitionDataService definitionData();

        IInstanceDataService instanceData();

        ITaskDataService taskData();

        IManagerDataService managerData();

        void setCurrentAppId(String appId, String userId);
    }

    /**
     * 定义数据服务
     */
    interface IDefinitionDataService {
        /**
         * Definition lookups come in three scopes: a single record id, a definition id, or an app
         * id for bulk loading.
         */
        void update(UpdateList updateList) throws Exception;

        List getProcessVars();

        ProcessInfo getProcessById(String processId);

        /**
         * 按照GUID获取流程定义信息
         *
         * @param definitionId 流程定义ID
         * @return 流程定义
         */
        ProcessDefinitionInfo getProcessDefinitionInfoById(String definitionId);

        /**
         * The list lookups by definition or node declare throws Exception, while most single-id
         * getters below do not.
         */
        List<NodeInfo> getNodeInfosByDefinitionId(String definitionId) throws Exception;

        List<FlowLineInfo> getFlowLineInfosByDefinitionId(String definitionId) throws Exception;

        List<EventDealer> getEventDealersByDefinitionId(String definitionId) throws Exception;

        /**
         * Narrows getEventDealersByDefinitionId to one flow node, so it needs both the definition
         * id and the node id.
         */
        List<EventDealer> getEventDealersByFlowNodeId(String definitionId, String flowNodeId) throws Exception;

        List<NodeDealer> getNodeDealersByNodeId(String nodeId) throws Exception;

        NodeInfo getNodeInfoById(String nodeId);

        FlowLineInfo getFlowLineInfoById(String lineId);

        EventDealer getEventDealerById(String eventDealerId);

        NodeDealer getNodeDealerById(String nodeDealerId);

        List<ConfigSequenceInfo> getConfigSequencesByAppId(String appId);

        List<ProcessDefinitionInfo> getProcessDefinitionsByAppId(String appId);

        List<ProcessInfo> getProcessByAppId(String appId);

        List<EventDealer> getEventDealerByAppId(String appId);

        List<NodeDealer> getNodeDealerByAppId(String appId);

        List<NodeInfo> getNodeInfosByAppId(String appId);

        List<FlowLineInfo> getFlowLineInfosByAppId(String appId);

        /**
         * getEntityById is the only single-id getter in this interface that declares throws
         * Exception.
         */
        EntityInfo getEntityById(String entityId) throws Exception;

        ConfigSequenceInfo getConfigSequenceById(String sequnceId);

        /**
         * These four return one String rather than a list, so the id set arrives as a single value
         * whose format the implementation fixes.
         */
        String getAllNodeInfoIds();

        String getAllFlowLineInfoIds();

        String getAllEventDealerIds();

        String getAllNodeDealerIds();

        List<ProcessInfo> getAllProcesses();

        List<ActivityInfo> getAllActivityForDelegate();

        /**
         * Definition versions and activities each follow a get, insert and update trio keyed by
         * one id, and only the writes declare exceptions.
         */
        DefinitionVersionInfo getDefinitionVersionById(String processId);

        void insertDefinitionVersion(DefinitionVersionInfo save) throws Exception;

        void updateDefinitionVersion(DefinitionVersionInfo save) throws Exception;

        ActivityInfo getActivityById(String key);

        void insertActivity(ActivityInfo key) throws Exception;

        void updateActivity(ActivityInfo key) throws Exception;
    }

    /**
     * 实例数据服务
     */
    interface IInstanceDataService {

        /**
         * Looks up state by instance id together with an action string; both are passed through to
         * the implementation.
         */
        InstanceState getInstanceStateByInstanceId(String instanceId, String action) throws Exception;

        void update(UpdateList updateList) throws Exception;

          /**
           * Bulk writers for instance state, instances and activity instances take an untyped List
           * and return an int. Each update has a second overload that also takes a list of field
           * names.
           */
          int insertInstanceState(List instanceStateInfo) throws Exception ;

         int updateInstanceState(List instanceStateInfo) throws Exception;

        int updateInstanceState(List instanceInfo, List<String> updateFields) throws Exception;

        int deleteInstanceState(List instanceStateInfo) throws Exception;

         int insertHistoryInstance(List instanceInfo) throws Exception;

        /**
         * Locking and unlocking share one method, which takes a single InstanceState and returns a
         * boolean rather than a row count.
         */
        boolean lockOrUnlockInstanceState(InstanceState instance) throws Exception;

        int insertInstance(List instanceInfo) throws Exception;

         int updateInstance(List instanceInfo) throws Exception;

        int updateInstance(List instanceInfo, List<String> updateFields) throws Exception;

         int deleteInstance(List instanceInfo) throws Exception;

            int insertActivityInstance(List instanceInfo) throws Exception;

             int updateAcvitityInstance(List instanceInfo) throws Exception;

        int updateAcvitityInstance(List instanceInfo, List<String> updateFields) throws Exception;

             int deleteAcvitityInstance(List instanceInfo) throws Exception;

          int insertHistoryActivityInstance(List instanceInfo) throws Exception;

        /**
         * Selecting completed instances and transferring one instance's data are separate calls,
         * and both are scoped by ProcessInfo.
         */
        List<String> getCompleteInstanceInfoForTransfer(Date date, ProcessInfo processInfo) throws Exception;

        void transferInstanceDataToHisTable(InstanceState data,ProcessInfo info) throws Exception;
        RecordData getRecordData(InstanceInfo instanceInfo) throws Exception;

        /**
         * Takes the year as a String, separately from the creation time.
         */
        String generateInstanceCode(String year, Date instanceCreateTime) throws Exception;

        /**
         * Raw SQL entry points: selectMap and selectObjs take SQL plus a named parameter map,
         * while executeScalar and executeNonQuerySql take SQL alone. Only selectMap declares no
         * checked exception.
         */
        List<Map<String, Object>> selectMap(String sql, Map<String, Object> parameterObject);

        List selectObjs(String sql, Map<String, Object> parameterObject) throws Exception;

        Object executeScalar(String sql) throws Exception;

        int executeNonQuerySql(String sql) throws Exception;

        /**
         * Evaluates an expression against the given entity, instance and user and yields a
         * boolean.
         */
        boolean evaluateSimpleSqlExpression(String expression, String entityId, String instanceId, String userId) throws Exception;

        /**
         * The validation procedure returns an array of strings, while executeSqlProcedure returns
         * nothing and also receives the current TaskInfo.
         */
        String[] executeBusinessValidateSqlProcedure(String sqlProcedure, String entityId, String instanceId, String mainId, String userId) throws Exception;

        void executeSqlProcedure(String sqlProcedure, String entityId, String instanceId, String mainId, String userId, TaskInfo taskInfo) throws Exception;

        /**
         * History lookups differ in their keys: state is found by instance id plus ProcessInfo,
         * and a history instance by its own id plus app id.
         */
        HistoryInstanceState getHistoryInstanceStateByInstanceId(String instanceId, ProcessInfo processInfo);

        HistoryInstanceInfo getHistoryInstanceById(String hisinsid, String appid);

        int insertHistoryInstanceState(List hiis) throws Exception;

        int insertSMSListInfo(List smsList) throws Exception;

        int insertEmailInfo(List emailList) throws Exception;

         List<InstanceState> getNeedInitTimeInfoInstanceStates() throws Exception;

        /**
         * Auto-start records are listed, fetched singly by id, then updated through a WithVersion
         * method that returns a boolean.
         */
        List<InsStartInfo> getNeedStartWorkflowRecords() throws Exception;

        InsStartInfo getMonitorRecordById(String monitorId) throws Exception;

        boolean updateAutoStartWorkflowResultWithVersion(InsStartInfo monitor) throws Exception;

        /**
         * insertSequence and updateSequence declare no exceptions, unlike getSequenceById.
         */
        void insertSequence(SequenceInfo sequence);

        void updateSequence(SequenceInfo  sequence);


        SequenceInfo getSequenceById(String s) throws Exception;

        Map<String, String> getTokenValues(String tokenName) throws Exception;

        /**
         * Email handling follows the same pattern: list, fetch one by id, then record the result
         * with a boolean-returning WithVersion call.
         */
        List<EmailInfo> getNeedSendEmails();

        EmailInfo getEmailById(String emailId);

        boolean updateSendEmailResultWithVersion(EmailInfo em1) throws Exception;

        /**
         * Returns an int and takes the record id before the entity id, the reverse of
         * getNotEndInstanceByEntityAndRecord.
         */
        int removeRecordData(String recordId, String entityId) throws Exception;

        InstanceInfo getNotEndInstanceByEntityAndRecord(String entityId, String recordId) throws Exception;
    }

    /**
     * 管理数据服务
     */
    interface IManagerDataService {
        /**
         * Users and roles use the same untyped List bulk writers returning an int. The by-id
         * lookups below declare no exceptions, while the per-app bulk loads at the end do.
         */
        void update(UpdateList updateList) throws Exception;

         int insertUser(List userInfo) throws Exception;

         int updateUser(List userInfo) throws Exception;

         int deleteUser(List userInfo) throws Exception;

         int insertRole(List roleInfo) throws Exception ;

         int updateRole(List roleInfo) throws Exception ;

         int deleteRole(List roleInfo) throws Exception ;

        /**
         * The system calendar is read whole here; writes come both as a whole CalendarInfo and as
         * separate detail steps further down.
         */
        CalendarInfo getSystemCalendar();

        void saveCalendar(CalendarInfo info) throws Exception;

        UserInfo getUserById(String userId);

        List<UserInfo> getUsersByRole(String roleId);

        List<UserInfo> getUserByIds(List<String> userIds);

        List<UserInfo> getUsersByGroup(String groupId);

        GroupInfo getGroupById(String groupId);

        OrganizationInfo getOrganizationById(String organizationId);

        List<UserInfo> getUsersByOrgnization(String organizationId);

        UnitDepartmentInfo getDepartmentById(String departmentId);

        List<UnitDepartmentInfo> getDepartmentByIds(List<String> departmentIds);

        List<UserInfo> getUsersByDepartment(String s);

        RoleInfo getRoleById(String roleId);

        List<RoleInfo> getRoleByIds(List<String> roleIds);

        List<RoleInfo> getUserRoles(String userId);

        /**
         * Filters delegations by user, app id, a type string and a reference Date supplied by the
         * caller.
         */
        List<DelegateInfo> queryUserGrantorUser(String userId, String appId, String type, Date now);

        List<DelegateInfo> getDelegatesByUser(String userId);

        /**
         * Saves the given delegate list for one user in a single call.
         */
        void saveUserDelegates(String userId, List<DelegateInfo> delegates1) throws Exception;

        /**
         * deleteCalendarDetail, insertCalendarDay and insertCalendarDayPart are separate calls, so
         * a caller rebuilding calendar details must order them itself.
         */
        void deleteCalendarDetail(String originId) throws Exception;

        void insertCalendarDay(DayInfo dayInfo) throws Exception;

        void insertCalendarDayPart(DayPartInfo part) throws Exception;

        List<UserInfo> getUserInfos(String appId) throws Exception;

        List<RoleInfo> getRoleInfos(String appId) throws Exception;

        List<UnitDepartmentInfo> getDepartmentInfos(String appId) throws Exception;
    }

    /**
     * 任务数据服务
     */
    interface ITaskDataService {
        /**
         * Task data covers open tasks, done tasks, task-user links and history tasks, each with
         * its own bulk writers.
         */
        void update(UpdateList updateList) throws Exception;

        /**
         * Both task getters take two ids; the second parameter of getTaskDoneInfoById is named
         * taskDoneId1 and is passed as given.
         */
        TaskInfo getTaskById(String taskId, String taskDoneId);

        TaskDoneInfo getTaskDoneInfoById(String taskDoneId, String taskDoneId1);

        List<TaskDoneInfo> getDoneTaskByInstanceId(String instanceId);

        /**
         * Queries take a criteria map plus an orderBy string and declare no checked exception.
         */
        List<TaskInfo> getTasks(Map<String, Object> queryMap, String orderBy);

        List<TaskDoneInfo> getTaskDones(Map<String, Object> queryMap, String orderBy);

         int insertTask(List h) throws Exception;

         int updateTask(List h) throws Exception;

        /**
         * As with instances, each task-side update has a second overload that carries a list of
         * field names.
         */
        int updateTask(List taskInfo, List<String> updateFields) throws Exception;

         int deleteTask(List h) throws Exception;

         int insertTaskDone(List taskDoneInfo) throws Exception;

         int updateTaskDone(List taskDoneInfo) throws Exception;

        int updateTaskDone(List taskDoneInfo, List<String> updateFields) throws Exception;

         int deleteTaskDone(List taskDoneInfo) throws Exception;

         int insertTaskUserInfo(List taskDoneInfo) throws Exception;

         int updateTaskUserInfo(List taskDoneInfo) throws Exception;

        int updateTaskUserInfo(List taskInfo, List<String> updateFields) throws Exception;

         int deleteTaskUserInfo(List taskDoneInfo) throws Exception;

         int insertHistoryTask(List taskDoneInfo) throws Exception;

        /**
         * History tasks are scoped by ProcessInfo as well as by a criteria map.
         */
        List<HistoryTaskInfo> getHistoryTaskInfos(ProcessInfo processInfo, Map<String, Object> queryMap);

        /**
         * The three work-item scans each take one Date and return a TaskInfo list.
         */
        List<TaskInfo> getNeedCalculdateDueDayWorkItems(Date someDay1) throws Exception;

        List<TaskInfo> getAutoRemindWorkItems(Date startTime) throws Exception;

        List<TaskInfo> getExpiredRemindWorkItems(Date startTime) throws Exception;

        List<TaskUserInfo> getTaskUserByProcessInfo(ProcessInfo process, String hisInsId) throws Exception;

        /**
         * Returns an int and takes the process, a delegate id and the current user id.
         */
        int transferTaskToUser(ProcessInfo process, String strongDelegateId, String currentUserId) throws Exception;
    }

}
