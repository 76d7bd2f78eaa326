/*
 * Declares the instance-level contract: starting workflows, setting instance code and name,
 * reading record tokens and trace graphs, listing tasks that are due or need a reminder for a
 * given date, and moving data to history. Starting comes in three forms that all take a
 * StartWorkflowArg but return different things: a StartWorkflowResult, the WorkflowContext itself,
 * or a StartSubmitWorkflowResult.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agpflow.apicore.model.GetFlowTraceGraphArg;
import cn.fenrovex.agpflow.apicore.model.StartWorkflowArg;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.RecordData;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TimerInfo;
import cn.fenrovex.agpflow.engine.model.GetFlowTraceGraphResult;
import cn.fenrovex.agpflow.engine.model.StartSubmitWorkflowResult;
import cn.fenrovex.agpflow.engine.model.StartWorkflowResult;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IInstanceService extends IAgpflowEngine.IWFService {

    StartWorkflowResult saveStartWorkflow(StartWorkflowArg model) throws Exception;

    WorkflowContext startWorkflow(StartWorkflowArg model) throws Exception;

    /**
     * updateInstanceCodeAndName has three overloads: by instance and process ids, by a loaded
     * InstanceInfo and ProcessInfo, and by those two plus a WorkflowContext.
     */
    void updateInstanceCodeAndName(String instanceId, String processId) throws Exception;

    StartSubmitWorkflowResult startAndSubmit(StartWorkflowArg model) throws Exception;

    boolean isDebug();

    void updateInstanceCodeAndName(InstanceInfo instanceInfo, ProcessInfo processInfo) throws Exception;

    String getWorkItemFormId(WorkflowContext context, InstanceInfo instanceInfo, String activityId);

    String getWorkItemTitle(WorkflowContext context, InstanceInfo instanceInfo, String activityId) throws Exception;

    RecordData getRecordTokens(InstanceInfo instanceInfo) throws Exception;

    Map<String, String> getTokenValues(String instanceId) throws Exception;

    GetFlowTraceGraphResult getFlowTraceGraph(GetFlowTraceGraphArg arg) throws Exception;

    void updateInstanceCodeAndName(WorkflowContext context, InstanceInfo instanceInfo, ProcessInfo processInfo)
        throws Exception;

    /**
     * Each of the three date-driven queries takes a Date and returns a TaskInfo list for that
     * date.
     */
    List<TaskInfo> getNeedCalculdateDueDayWorkItems(Date date) throws Exception;

    List<TaskInfo> getAutoRemindWorkItems(Date date) throws Exception;

    List<TaskInfo> getExpiredRemindWorkItems(Date date) throws Exception;

    String autoStartWorkflow() throws Exception;

    List<TimerInfo> getNeedInitTimeInfo() throws Exception;

    /**
     * The table is named by a plain String, so the compiler does not check it.
     */
    void removeRecord(String tableName, String recordId) throws Exception;

    void transferHistoryData(String instanceId) throws Exception;

    ProcessDefinitionInfo getProcessDefinitionInfo(String processId) throws Exception;
}
