/*
 * Resolves a participant's users, roles and departments from a configured SQL query. getUsers
 * reads the participant's "Sql" argument and fills its tokens in a fixed order: split parameters,
 * workflow instance parameters, record tokens merged with the UI values, then the current task's
 * work-item parameters. Every substitution goes through a SQL encoder. processGetUserBySql then
 * runs the statement, sorts each row's id by an optional type column and looks the ids up in
 * batches. It adds the found entities to a new DynamicGroup under the participant's group id.
 */
package cn.fenrovex.agpflow.engine.service.participant;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.encoder.EncoderFactory;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserType;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.service.IFindParticipant;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindParticipantBySql implements IFindParticipant {
    @Override
    public DynamicGroup getUsers(WorkflowContext context, ParticipantInfo participant, IBussDataService dataService) throws Exception {
        Argument sqlArg = participant.findArgumentByName("Sql");

        // A missing argument and an empty value both fail here with an AppException naming the
        // participant, before any service is looked up.
        if (sqlArg == null || StringUtils.isEmpty(sqlArg.Value)) {
            throw new AppException(String.format("not set argument[Sql] for participant[%s]", participant.ParticipantId));
        }

        String sql = sqlArg.Value;
        //trim right ';'
        sql = StringUtils.trimEnd(sql, new char[]{';'});

        IEncoder sqlEncoder = EncoderFactory.createEncoder(EncoderFactory.EncoderType.Sql);

        ISqlParamService sqlParamService = ServiceContext.findService(ISqlParamService.class);

        // The order of the four substitutions matters: a token still present after one step can be
        // filled by a later map, and each value is passed through the same SQL encoder.
        sql = sqlParamService.replaceSplitParameters(context, sql, sqlEncoder);
        sql = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstance(), sql, sqlEncoder);
        Map<String, String> recordTokens = context.getInstance().getRecordTokens();
        // UI values are merged into the map returned by getRecordTokens before the record tokens
        // are substituted, so UI entries take part in that step.
        ParamUtility.mergeParams(recordTokens, context.getUIValues());
        sql = sqlParamService.replaceRecordTokensParam(context, recordTokens, sql, sqlEncoder);

        Map<String, String> workItemParams = new HashMap<>();
        TaskInfo task = context.getCurrentTask();
        // Without a current task the map stays empty, so replaceParam is given no work-item
        // values.
        if (task != null) {
            task.prepareWorkItemParams(workItemParams);
        }
        sql = ParamUtility.replaceParam(sql, workItemParams, sqlEncoder);

        DynamicGroup dynamicGroup = new DynamicGroup();

        processGetUserBySql(context, participant.ParticipantGroup, participant.IsCanRead, sql, dynamicGroup, dataService);

        return dynamicGroup;
    }

    /**
     * Runs the SQL through the engine's instance data service with no bound parameters, but
     * resolves ids through the dataService argument's manager data. Results go into the caller's
     * DynamicGroup under groupId.
     */
    public static void processGetUserBySql(WorkflowContext context, String groupId, boolean isCanRead, String sql, DynamicGroup dynamicGroup, IBussDataService dataService) throws Exception {
        List<Map<String, Object>> list = context.getEngine().bussDataService().instanceData().selectMap(sql, null
               );

        // A null result is treated as a broken query or missing table, and the message carries the
        // full SQL.
        if (list == null) {
            throw new Exception("SQL配置有误或表不存在：" + sql);
        }

        //去除空行
        List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : list) {
            if (m != null) {
                newList.add(m);
            }
        }
        list = newList;


        // After null rows are dropped, an empty result returns with the group left unchanged.
        if (list.size() <= 0) {
            return;
        }

        // Only the first row decides the layout for all rows. For example, a first row of
        // {ID:"u1", TYPE:...} makes every row's second value a type code, while a first row with a
        // single column makes every id a user id.
        boolean isTwoColumn = list.size() > 0 && list.get(0).size() >= 2;

        List<String> lstUserIds = new ArrayList<>();
        List<String> lstRoleIds = new ArrayList<>();
        List<String> lstDeptIds = new ArrayList<>();

        for (Map<String,Object> m: list) {
            // The id and type are taken by position in the row map's value iteration order, not by
            // column name.
            Object[] row = m.values().toArray();
            String id = Convert.toString(row[0]);
            // Rows whose first value converts to an empty string are skipped.
            if (StringUtils.isEmpty(id)) {
                continue;
            }
            if (isTwoColumn) {
                // A type that matches none of User, Role or Department drops the row without an
                // error.
                int type = Convert.toInt(row[1]);
                TaskUserType userType = TaskUserType.valueOf(type);
                if (userType == TaskUserType.User) {
                    lstUserIds.add(id);
                } else if (userType == TaskUserType.Role) {
                    lstRoleIds.add(id);
                } else if (userType == TaskUserType.Department) {
                    lstDeptIds.add(id);
                }
            } else {
                //根据用户ID查找用户
                lstUserIds.add(id);
            }
        }

        // All three batch lookups run even when a list is empty.
        List<UserInfo> lstUser = dataService.managerData().getUserByIds(lstUserIds);
        List<RoleInfo> lstRole = dataService.managerData().getRoleByIds(lstRoleIds);
        List<UnitDepartmentInfo> lstDept = dataService.managerData().getDepartmentByIds(lstDeptIds);

        if (lstUser != null) {
            for (UserInfo user: lstUser) {
                // Any null entry in the user result aborts with the whole requested id list in the
                // message. Null department entries are skipped instead, and roles are added as
                // returned.
                if (user == null) {
                    throw new Exception("用户不存在：" + lstUserIds);
                }
                dynamicGroup.addUserToGroup(groupId, user);
            }
        }

        if (lstRole != null) {
            for (RoleInfo role: lstRole) {
                dynamicGroup.addRoleToGroup(groupId, role);
            }
        }

        if (lstDept != null && lstDept.size() > 0) {
            for (UnitDepartmentInfo deptInfo: lstDept) {
                if (deptInfo != null) {
                    dynamicGroup.addDepartmentToGroup(groupId, deptInfo);
                }
            }

        }

    }
}
