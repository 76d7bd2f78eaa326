/*
 * Publishes one app's workflow configuration records to a caller-supplied callback, which receives
 * a prefix, a key and the record object. The engine is looked up from ServiceContext on each
 * helper call, and seven record kinds are read for the given app. Node dealers, nodes, flow lines
 * and event dealers also report each SQL id they use under "_useSqlIds". After its records, each
 * of those four kinds sends a summary object holding all its ids as a comma-joined string. Config
 * sequences, process definitions and processes send only their records, and each process is sent
 * twice: once by id and once by code.
 */
package cn.fenrovex.agpflow.api.service.offline;

import cn.fenrovex.agp.platform.core.app.AgpModuleHandler;
import cn.fenrovex.agp.platform.core.db.dynamic.TargetDataSource;
import cn.fenrovex.agp.platform.core.util.CallBack;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.entity.ConfigSequenceInfo;
import cn.fenrovex.agpflow.engine.entity.EventDealer;
import cn.fenrovex.agpflow.engine.entity.FlowLineInfo;
import cn.fenrovex.agpflow.engine.entity.NodeDealer;
import cn.fenrovex.agpflow.engine.entity.NodeInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@TargetDataSource("ConfigDatabase")
public class FlowAgpModuleHandler implements AgpModuleHandler {
    /**
     * Runs the seven publishing steps in a fixed order, with processes first and node dealers
     * last. The source argument is not used. When action is null, the records are still loaded but
     * nothing is sent.
     */
    @Override
    public void handleConfigModels(String appId, Object source, CallBack action){
        this.offlineProcess(appId, action);
        this.offlineProcessDefinition(appId, action);
        this.offlineConfigSequence(appId, action);
        this.offlineEventDealer(appId, action);
        this.offlineFlowLineInfo(appId, action);
        this.offlineNodeInfo(appId, action);
        this.offlineNodeDealer(appId, action);
    }

    /**
     * Sends each node dealer under NodeDealerPrefix keyed by its id, followed by its SQL ids. It
     * then sends one OfflineAllNodeDealerInfo under the fixed
     * "WF_AllFlowNodeDealerPrefix"/"WF_AllFlowNodeDealerId" pair, so readers can list every dealer
     * without knowing the ids beforehand.
     */
    private void offlineNodeDealer(String appId, CallBack action) {
        List<NodeDealer> lst = this.getEngine().bussDataService().definitionData().getNodeDealerByAppId(appId);
        StringBuilder allIds = new StringBuilder();
        for(NodeDealer item : lst){
            // The null check sits inside the loop, so a null action only skips the calls; the id
            // string is still built.
            if(action != null){
                action.call(AllDefinitionDbDataService.OfflineModel.NodeDealerPrefix, item.getNodeDealerId(), item);
                // SQL ids go out with a null key, one call per id, so the receiver sees every
                // reference, including repeats across records.
                for(String sqlId : item.allSqlIds()){
                    action.call("_useSqlIds", null, sqlId);
                }
            }
            // Every id is followed by a comma, so dealers "D1" and "D2" give "D1,D2," with a
            // trailing comma.
            allIds.append(item.getNodeDealerId()).append(",");
        }
        // The summary is sent even for an empty list, in which case it carries an empty string.
        if(action != null) {
            AllDefinitionDbDataService.OfflineAllNodeDealerInfo allNodeDealerId = new AllDefinitionDbDataService.OfflineAllNodeDealerInfo();
            allNodeDealerId.setAllNodeDealerId(allIds.toString());
            action.call("WF_AllFlowNodeDealerPrefix", "WF_AllFlowNodeDealerId", allNodeDealerId);
        }
    }

    /**
     * Works like offlineNodeDealer, but for nodes keyed by node id, with the summary under
     * "WF_AllFlowNodeInfoPrefix"/"WF_AllFlowNodeInfoId".
     */
    private void offlineNodeInfo(String appId, CallBack action) {
        List<NodeInfo> lst = this.getEngine().bussDataService().definitionData().getNodeInfosByAppId(appId);
        StringBuilder allIds = new StringBuilder();
        for(NodeInfo item : lst){
            if(action != null){
                action.call(AllDefinitionDbDataService.OfflineModel.NodeInfoPrefix, item.getNodeId(), item);
                for(String sqlId : item.allSqlIds()){
                    action.call("_useSqlIds", null, sqlId);
                }
            }
            allIds.append(item.getNodeId()).append(",");
        }
        if(action != null) {
            AllDefinitionDbDataService.OfflineAllNodeInfo allNodeInfoId = new AllDefinitionDbDataService.OfflineAllNodeInfo();
            allNodeInfoId.setAllNodeInfoId(allIds.toString());
            action.call("WF_AllFlowNodeInfoPrefix", "WF_AllFlowNodeInfoId", allNodeInfoId);
        }
    }

    /**
     * Works like offlineNodeDealer, but for flow lines keyed by flow line id, with the summary
     * under "WF_AllFlowLinePrefix"/"WF_AllFlowLineId".
     */
    private void offlineFlowLineInfo(String appId, CallBack action) {
        List<FlowLineInfo> lst = this.getEngine().bussDataService().definitionData().getFlowLineInfosByAppId(appId);
        StringBuilder allIds = new StringBuilder();
        for(FlowLineInfo item : lst){
            if(action != null){
                action.call(AllDefinitionDbDataService.OfflineModel.FlowLineInfoPrefix, item.getFlowLineId(), item);
                for(String sqlId : item.allSqlIds()){
                    action.call("_useSqlIds", null, sqlId);
                }
            }
            allIds.append(item.getFlowLineId()).append(",");
        }
        if(action != null) {
            AllDefinitionDbDataService.OfflineAllFlowLineInfo allFlowLineId = new AllDefinitionDbDataService.OfflineAllFlowLineInfo();
            allFlowLineId.setAllFlowLineId(allIds.toString());
            action.call("WF_AllFlowLinePrefix", "WF_AllFlowLineId", allFlowLineId);
        }
    }

    /**
     * Works like offlineNodeDealer, but for event dealers keyed by dealer id, with the summary
     * under "WF_AllFlowEventDealerPrefix"/"WF_AllFlowEventDealerId".
     */
    private void offlineEventDealer(String appId, CallBack action) {
        List<EventDealer> lst = this.getEngine().bussDataService().definitionData().getEventDealerByAppId(appId);
        StringBuilder allIds = new StringBuilder();
        for(EventDealer item : lst){
            if(action != null){
                action.call(AllDefinitionDbDataService.OfflineModel.EventDealerPrefix, item.getDealerid(), item);
                for(String sqlId : item.allSqlIds()){
                    action.call("_useSqlIds", null, sqlId);
                }
            }
            allIds.append(item.getDealerid()).append(",");
        }
        if(action != null) {
            AllDefinitionDbDataService.OfflineAllEventDealerInfo allEventDealerId = new AllDefinitionDbDataService.OfflineAllEventDealerInfo();
            allEventDealerId.setAllEventDealerId(allIds.toString());
            action.call("WF_AllFlowEventDealerPrefix", "WF_AllFlowEventDealerId", allEventDealerId);
        }
    }

    /**
     * Sends each config sequence keyed by its sequence id, with no SQL ids and no summary.
     */
    private void offlineConfigSequence(String appId, CallBack action) {
        List<ConfigSequenceInfo> lst = this.getEngine().bussDataService().definitionData().getConfigSequencesByAppId(appId);
        for(ConfigSequenceInfo item : lst){
            if(action != null){
                action.call(AllDefinitionDbDataService.OfflineModel.ConfigSequencePrefix, item.getSequenceId(), item);
            }
        }
    }

    private void offlineProcessDefinition(String appId, CallBack action) {
        List<ProcessDefinitionInfo> lst = this.getEngine().bussDataService().definitionData().getProcessDefinitionsByAppId(appId);
        for(ProcessDefinitionInfo item : lst){
            if(action != null){
                action.call(AllDefinitionDbDataService.OfflineModel.ProcessDefinitionPrefix, item.getProcessDefinitionId(), item);
            }
        }
    }

    /**
     * Each process goes under the same prefix twice, keyed first by id and then by code, so a
     * lookup by either key finds the same object.
     */
    private void offlineProcess(String appId, CallBack action) {
        List<ProcessInfo> lst = this.getEngine().bussDataService().definitionData().getProcessByAppId(appId);
        for(ProcessInfo item : lst){
            if(action != null){
                action.call(AllDefinitionDbDataService.OfflineModel.ProcessPrefix, item.getProcessId(), item);
                action.call(AllDefinitionDbDataService.OfflineModel.ProcessPrefix, item.getProcessCode(), item);
            }
        }
    }

    /**
     * Fetched anew on every call rather than kept in a field.
     */
    private IAgpflowEngine getEngine(){
        return ServiceContext.getEngine(false);
    }
}
