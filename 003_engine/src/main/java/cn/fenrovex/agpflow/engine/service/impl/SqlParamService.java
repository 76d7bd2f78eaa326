/*
 * Substitutes workflow placeholders in text, typically SQL, by building a map of placeholder names
 * to values and passing it, with the text and an encoder, to ParamUtility.replaceParam.
 * Split-branch and source-user values come from the context. Instance values come from the current
 * user plus the instance itself, and work-item values come from the task. Each replace method
 * builds its own fresh map, so calls share no state; callers chain them, feeding one call's output
 * into the next.
 */
package cn.fenrovex.agpflow.engine.service.impl;

import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("defaultSqlParamService")
public class SqlParamService implements ISqlParamService {

    public SqlParamService() {

    }

    /**
     * Only PAM_WFSPLITID and PAM_SRCUSERID are substituted here, and the content goes to
     * ParamUtility without an empty check.
     */
    public String replaceSplitParameters(WorkflowContext context, String content, IEncoder encoder) {
        Map<String, String> splitParams = getSplitParameters(context);
        content = ParamUtility.replaceParam(content, splitParams, encoder);
        return content;
    }

    private Map<String, String> getSplitParameters(WorkflowContext context) {
        Map<String, String> paramList = new HashMap<String,String>();

        // The most specific split wins: a sub-split task id beats a split task id, which beats a
        // split id. For example, with no sub-split id and a split task id of T1, PAM_WFSPLITID
        // becomes T1.
        if (!StringUtils.isEmpty(context.getCurrentSubSplitTaskId())) {
            ParamUtility.addParam(paramList, "PAM_WFSPLITID", context.getCurrentSubSplitTaskId());
        } else if (!StringUtils.isEmpty(context.getCurrentSplitTaskId())) {
            ParamUtility.addParam(paramList, "PAM_WFSPLITID", context.getCurrentSplitTaskId());
        } else if (!StringUtils.isEmpty(context.getCurrentSplitId())) {
            ParamUtility.addParam(paramList, "PAM_WFSPLITID", context.getCurrentSplitId());
        } else {
            // The key is still added with an empty value, so the placeholder gets a value even
            // outside any split.
            ParamUtility.addParam(paramList, "PAM_WFSPLITID", "");
        }
        // Added on every branch, taken from the engine's task service.
        ParamUtility.addParam(paramList, "PAM_SRCUSERID", context.getEngine().taskService().getSrcUserId());
        return paramList;
    }

    public String replaceWorkflowInstanceParam(WorkflowContext context, InstanceInfo instance, String content, IEncoder encoder) {
        // Null or empty content returns an empty string, not null.
        if (StringUtils.isEmpty(content)) {
            return "";
        }
        Map<String, String> paramList = new HashMap<String,String>();
        this.prepareInstanceParams(context, instance, paramList);
        return ParamUtility.replaceParam(content, paramList, encoder);
    }

    public String replaceWorkflowWorkItemParam(WorkflowContext context, TaskInfo task, String content, IEncoder encoder) {
        if (StringUtils.isEmpty(content)) {
            return "";
        }
        // Without a task there are no work-item values, so the content comes back unchanged.
        if (task == null) {
            return content;
        }
        Map<String, String> paramList = new HashMap<>();
        task.prepareWorkItemParams(paramList);
        return ParamUtility.replaceParam(content, paramList, encoder);
    }

    /**
     * Public so callers can fill a map of their own; user values go in first, then the instance
     * adds its own entries to the same map.
     */
    public void prepareInstanceParams(WorkflowContext context, InstanceInfo instance, Map<String, String> paramList) {
        this.prepareUserContextParams(context, paramList);
        instance.prepareInstanceParams(paramList);
    }

    private void prepareUserContextParams(WorkflowContext context, Map<String, String> paramList) {
        UserInfo currentUser = context.getCurrentUser();
        // With no current user none of these keys are added, so those placeholders get no value
        // from this map.
        if (currentUser != null) {
            ParamUtility.addParam(paramList, "[U]BFD_USERID", currentUser.getUserId());
            ParamUtility.addParam(paramList, "[U]BFD_USERID_T", currentUser.getDisplayName());
            ParamUtility.addParam(paramList, "[U]BFD_DEPARTID", currentUser.getOrganizationId());

            // The LOGIN keys repeat the BFD values, so either spelling in the content resolves to
            // the same user id, display name and organization.
            ParamUtility.addParam(paramList, "[U]LOGINUSERID", currentUser.getUserId());
            ParamUtility.addParam(paramList, "[U]LOGINUSERID_T", currentUser.getDisplayName());
            ParamUtility.addParam(paramList, "[U]LOGINDEPARTID", currentUser.getOrganizationId());
        }
    }

    @Override
    public String replaceParam(String content, Map<String, String> recordTokens, IEncoder encoder) {
        content = ParamUtility.replaceParam(content, recordTokens, encoder);
        return content;
    }

    @Override
    public String replaceRecordTokensParam(WorkflowContext context, Map<String, String> recordTokens, String content, IEncoder encoder) {
        content = ParamUtility.replaceParam(content, recordTokens, encoder);
        return content;
    }
}
