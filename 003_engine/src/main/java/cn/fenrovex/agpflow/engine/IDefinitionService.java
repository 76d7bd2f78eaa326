/*
 * Process-definition contract for the engine. It looks up processes and definitions by id, lists
 * all processes for an app, and builds a chart Graph for a flow node and view. It also reads
 * settings and SMTP configuration. Through IWFService it is given the engine it serves.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.process.ProcessDefinition;
import cn.fenrovex.agpflow.engine.model.AllProcessInfo;
import cn.fenrovex.agpflow.engine.model.Graph;
import cn.fenrovex.agpflow.engine.model.SmtpConfig;

public  interface IDefinitionService extends IAgpflowEngine.IWFService {
    String getSettingValue(String carriernamespase);

    ProcessInfo getProcessById(String processId);

    /**
     * 按照GUID获取流程定义信息
     *
     * @param processDefinitionGuid 流程定义ID
     * @return 流程定义
     */
    ProcessDefinitionInfo getProcessDefinitionInfoById(String processDefinitionGuid);

    /**
     * Sync comes in two forms, for all definitions or for one by GUID, and both declare throws
     * Exception.
     */
    void syncAllProcessDefinition() throws Exception;

    void syncProcessDefinition(String processDefinitionGuid) throws Exception;

    SmtpConfig getSmtpConfig();

    AllProcessInfo getAllProcess(String appId);

    ProcessDefinition getProcessDefinitionByDefinitionId(String processId) throws Exception;

    Graph GetProcessDefinitionChart(String flowNodeId, String view) throws Exception;
}
