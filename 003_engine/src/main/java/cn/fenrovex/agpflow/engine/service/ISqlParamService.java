/*
 * Declares token replacement for SQL text in a workflow: each replace method takes a value string
 * and an IEncoder and returns a string, with tokens drawn from the context, an instance, a task or
 * a given token map. prepareInstanceParams returns nothing and receives the token map to prepare
 * for an instance.
 */
package cn.fenrovex.agpflow.engine.service;

import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;

import java.util.Map;

public interface ISqlParamService {
    String replaceSplitParameters(WorkflowContext context, String value, IEncoder encoder);

    String replaceWorkflowInstanceParam(WorkflowContext context, InstanceInfo instance, String value, IEncoder encoder);

    String replaceWorkflowWorkItemParam(WorkflowContext context, TaskInfo taskInfo, String value, IEncoder encoder);

    String replaceParam(String value, Map<String, String> tokenValues, IEncoder encoder);

    String replaceRecordTokensParam(WorkflowContext context, Map<String, String> tokenValues, String value, IEncoder encoder);

    void prepareInstanceParams(WorkflowContext context, InstanceInfo instance, Map<String, String> tokenValues);
}
