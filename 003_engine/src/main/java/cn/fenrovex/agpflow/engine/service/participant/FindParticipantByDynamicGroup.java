/*
 * Builds a DynamicGroup from two SQL arguments on the participant. GroupSql lists the groups, and
 * UserSql lists the users of one group. Both strings go through the same substitution steps with
 * one SQL encoder: built-in functions, instance parameters, then record tokens merged with UI
 * values. Each row returned by the group query then has its id put into UserSql.
 * FindParticipantBySql.processGetUserBySql fills the shared group from that query, and the group
 * name is recorded.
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
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.service.IFindParticipant;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返回: DynamicGroup
 * 作用: 使用配置的sql解析为DynamicGroup
 * 提供自定义配置参数,群组的sql返回为 groupId [,groupname [,canread]]
 * 参数: WorkflowContext context 访问上下文, ParticipantInfo participant 参与者, IBussDataService dataService 数据服务
 *
 */
public class FindParticipantByDynamicGroup implements IFindParticipant {

    @Override
    public DynamicGroup getUsers(WorkflowContext context, ParticipantInfo participant, IBussDataService dataService) throws Exception {
        // Both arguments are required; a missing or empty one raises AppException naming the
        // participant id before any query runs.
        Argument groupSqlArg = participant.findArgumentByName("GroupSql");
        if (groupSqlArg == null || StringUtils.isEmpty(groupSqlArg.Value)) {
            throw new AppException(String.format("not set argument[GroupSql] for participant[%s]", participant.ParticipantId));
        }
        Argument userSqlArg = participant.findArgumentByName("UserSql");
        if (userSqlArg == null || StringUtils.isEmpty(userSqlArg.Value)) {
            throw new AppException(String.format("not set argument[UserSql] for participant[%s]", participant.ParticipantId));
        }
        // The same encoder is passed to every replacement step so that all substituted values are
        // encoded for SQL.
        IEncoder sqlEncoder = EncoderFactory.createEncoder(EncoderFactory.EncoderType.Sql);

        String groupSql = groupSqlArg.Value;
        String userSql = userSqlArg.Value;

        ISqlParamService sqlParamService = ServiceContext.findService(ISqlParamService.class);

        // 替换系统内置函数
        groupSql = sqlParamService.replaceSplitParameters(context, groupSql, sqlEncoder);
        userSql = sqlParamService.replaceSplitParameters(context, userSql, sqlEncoder);

        // 1. 流程实例参数(只要这里的参数支持就行)
        groupSql = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstance(), groupSql, sqlEncoder);
        userSql = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstance(), userSql, sqlEncoder);

        // 替换数据字典参数
        Map<String, String> recordTokens = context.getInstance().getRecordTokens();
        // Record tokens are combined with the UI values before substitution, so either source can
        // fill a token in the SQL.
        ParamUtility.mergeParams(recordTokens, context.getUIValues());
        groupSql = sqlParamService.replaceRecordTokensParam(context, recordTokens, groupSql, sqlEncoder);
        userSql = sqlParamService.replaceRecordTokensParam(context, recordTokens, userSql, sqlEncoder);
        // 数据查询处理
        DynamicGroup dynamicGroup = new DynamicGroup();
        // The group query goes through the engine's instance data service, not the dataService
        // parameter.
        List<Map<String, Object>> dtGroups = context.getEngine().bussDataService().instanceData().selectMap(groupSql,null);
        // Optional columns are judged from the first row's column count: one column gives ids
        // only, two adds a name, three adds a can-read flag. Values are read by position from the
        // row map, so the map's value order must match the SELECT list.
        boolean hasGroupName = dtGroups.size() > 0 && dtGroups.get(0).size() > 1;
        boolean hasCanReadColumn = dtGroups.size() > 0 && dtGroups.get(0).size() > 2;
        for (Map<String, Object> map : dtGroups) {
            Object[] rowGroup=map.values().toArray();
            String groupId = Convert.toString(rowGroup[0]);
            // Rows with an empty group id are skipped.
            if (StringUtils.isEmpty(groupId)) continue;
            String groupName = "";
            if (hasGroupName) {
                groupName = Convert.toString(rowGroup[1]);
            }
            boolean isCanRead = false;
            if (hasCanReadColumn) {
                // A group is readable only when its third column equals "1"; e.g. "0" or no third
                // column leaves it false.
                isCanRead = StringUtils.equals(rowGroup[2], "1");
            }
            Map<String, String> paramList = new HashMap<> ();
            // The group id goes into a fresh parameter map and is substituted into the already
            // prepared UserSql, so each group gets its own user query.
            ParamUtility.addWorkflowParam(paramList, "GroupId", groupId);
            String groupUserSql = ParamUtility.replaceParam(userSql, paramList, sqlEncoder);
            // Users are added to the shared group under this group id with the can-read flag; the
            // name is set afterwards.
            FindParticipantBySql.processGetUserBySql(context, groupId, isCanRead, groupUserSql, dynamicGroup, dataService);
            dynamicGroup.SetGroupName(groupId, groupName);
        }
        return dynamicGroup;
    }
}
