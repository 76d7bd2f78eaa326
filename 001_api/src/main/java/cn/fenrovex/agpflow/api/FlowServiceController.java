/*
 * Exposes a set of FlowService operations as HTTP endpoints under /api/flowservice. Each converts
 * the request body into its argument type, hands it to the injected FlowService and writes the
 * returned WorkflowResponse back as the response body, through the fastjson converter registered
 * in App. The controller keeps no state besides that service reference and adds no logic, so
 * results and error handling come entirely from the bean named flowServiceImpl. Some FlowService
 * operations, such as sendMsg, syncProcess, saveWorkflowCalendar and getFlowInfo, have no endpoint
 * here.
 */
package cn.fenrovex.agpflow.api;

import cn.fenrovex.agp.service.model.IgnoreAuthen;
import cn.fenrovex.agpflow.apicore.FlowService;
import cn.fenrovex.agpflow.apicore.model.AutoStartFlowArg;
import cn.fenrovex.agpflow.apicore.model.CreateCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.ExeServerActArg;
import cn.fenrovex.agpflow.apicore.model.GetActivityByIdsArg;
import cn.fenrovex.agpflow.apicore.model.GetBusinessCalendarArg;
import cn.fenrovex.agpflow.apicore.model.GetFlowTraceGraphArg;
import cn.fenrovex.agpflow.apicore.model.GotoActivityArg;
import cn.fenrovex.agpflow.apicore.model.QueryCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.QueryNextStepUserArg;
import cn.fenrovex.agpflow.apicore.model.QueryReassignUserArg;
import cn.fenrovex.agpflow.apicore.model.QueryReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReassignTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReturnComebackArg;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.RunInstanceActivityArg;
import cn.fenrovex.agpflow.apicore.model.StartWorkflowArg;
import cn.fenrovex.agpflow.apicore.model.SubmitTaskArg;
import cn.fenrovex.agpflow.apicore.model.WFCancelTaskArg;
import cn.fenrovex.agpflow.apicore.model.WFTransferTaskArg;
import cn.fenrovex.agpflow.apicore.model.WithdrawTaskArg;
import cn.fenrovex.agpflow.apicore.model.WorkflowArg;
import cn.fenrovex.agpflow.apicore.model.WorkflowResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/flowservice")
public class FlowServiceController {
    @Autowired
    @Qualifier("flowServiceImpl")
    FlowService flowService;
    /**启动工作流单实例*/
    @RequestMapping("startworkflow")
    @ResponseBody
    public WorkflowResponse startWorkflow(@RequestBody StartWorkflowArg arg) {
        // Class and method mappings combine, so /api/flowservice plus startworkflow gives
        // /api/flowservice/startworkflow; with no method attribute, each mapping in this class
        // accepts any HTTP method.
        return  flowService.startWorkflow(arg);
    }
    /**提交任务*/
    @RequestMapping("submittask")
    @ResponseBody
    public WorkflowResponse submitTask(@RequestBody SubmitTaskArg arg) {
        return  flowService.submitTask(arg);
    }
    /**查询后续步骤用户*/
    @RequestMapping("querynextstepusers")
    @ResponseBody
    public WorkflowResponse queryNextStepUsers(@RequestBody QueryNextStepUserArg arg) {
        return  flowService.queryNextStepUsers(arg);
    }
    /**退回任务*/
    @RequestMapping("returntask")
    @ResponseBody
    public WorkflowResponse returnTask(@RequestBody ReturnTaskArg arg) {
        return  flowService.returnTask(arg);
    }
    /**查询退回任务*/
    @RequestMapping("queryreturntask")
    @ResponseBody
    public WorkflowResponse queryReturnTask(@RequestBody QueryReturnTaskArg arg) {
        return  flowService.queryReturnTask(arg);
    }
    /**完成任务并返回退回节点*/
    @RequestMapping("completetaskandreturncomeback")
    @ResponseBody
    public WorkflowResponse completeTaskAndReturnComeback(@RequestBody ReturnComebackArg arg) {
        return  flowService.completeTaskAndReturnComeback(arg);
    }
    /**撤回任务*/
    @RequestMapping("withdrawtask")
    @ResponseBody
    public WorkflowResponse withdrawTask(@RequestBody WithdrawTaskArg arg) {
        return  flowService.withdrawTask(arg);
    }
    /**查询改派用户*/
    @RequestMapping("queryreassignusers")
    @ResponseBody
    public WorkflowResponse queryReassignUsers(@RequestBody QueryReassignUserArg arg) {
        return  flowService.queryReassignUsers(arg);
    }
    /**改派任务*/
    @RequestMapping("reassignworkitem")
    @ResponseBody
    public WorkflowResponse reassignWorkItem(@RequestBody ReassignTaskArg arg) {
        return  flowService.reassignWorkItem(arg);
    }
    /**转向环节*/
    @RequestMapping("gotoactivity")
    @ResponseBody
    public WorkflowResponse gotoActivity(@RequestBody GotoActivityArg arg) {
        return  flowService.gotoActivity(arg);
    }
    /**单点运行*/
    @RequestMapping("runinstanceactivity")
    @ResponseBody
    public WorkflowResponse runInstanceActivity(@RequestBody RunInstanceActivityArg arg) {
        return  flowService.runInstanceActivity(arg);
    }
    /**取消工作流实例*/
    @RequestMapping("cancelworkflow")
    @ResponseBody
    public WorkflowResponse cancelWorkflow(@RequestBody WorkflowArg arg) {
        // Cancel, close, suspend and activate all take the same WorkflowArg body and differ only
        // in the service method invoked, so the fields they read are decided by the service, not
        // here.
        return  flowService.cancelWorkflow(arg);
    }
    /**关闭工作流实例*/
    @RequestMapping("closeworkflow")
    @ResponseBody
    public WorkflowResponse closeWorkflow(@RequestBody WorkflowArg arg) {
        return  flowService.closeWorkflow(arg);
    }
    /**挂起工作流实例*/
    @RequestMapping("suspendflowinstance")
    @ResponseBody
    public WorkflowResponse suspendFlowInstance(@RequestBody WorkflowArg arg) {
        return  flowService.suspendFlowInstance(arg);
    }
    /**激活工作流实例*/
    @RequestMapping("activateflowinstance")
    @ResponseBody
    public WorkflowResponse activateFlowInstance(@RequestBody WorkflowArg arg) {
        return  flowService.activateFlowInstance(arg);
    }
    /**获取流程跟踪图*/
    @RequestMapping("getflowtracegraph")
    @ResponseBody
    public WorkflowResponse getFlowTraceGraph(@RequestBody GetFlowTraceGraphArg arg) {
        return  flowService.getFlowTraceGraph(arg);
    }
    /**查询待办任务*/
    @RequestMapping("querytask")
    @ResponseBody
    public WorkflowResponse queryTask(@RequestBody WorkflowArg arg) {
        return  flowService.queryTask(arg);
    }
    /**查询已办任务*/
    @RequestMapping("querytaskdone")
    @ResponseBody
    public WorkflowResponse queryTaskDone(@RequestBody WorkflowArg arg) {
        return  flowService.queryTaskDone(arg);
    }
    /**获取业务日历*/
    @RequestMapping("getbusinesscalendar")
    @ResponseBody
    public WorkflowResponse getBusinessCalendar(@RequestBody GetBusinessCalendarArg arg) { return flowService.getBusinessCalendar(arg); }
    /**自动启动*/
    @IgnoreAuthen
    @RequestMapping("autostartflow")
    @ResponseBody
    public WorkflowResponse autoStartFlow(@RequestBody AutoStartFlowArg arg) { return flowService.autoStartFlow(arg); }
    /**自动启动*/
    @RequestMapping("autostart")
    @ResponseBody
    @IgnoreAuthen
    public WorkflowResponse autostart() {
        // Takes no request body and passes a freshly constructed AutoStartFlowArg with its default
        // field values, reaching the same service call as autostartflow without the caller
        // supplying arguments. These two are the only endpoints in this controller marked
        // @IgnoreAuthen.
        return flowService.autoStartFlow( new AutoStartFlowArg());
    }
    /**按活动id查询环节*/
    @RequestMapping("getactivitybyids")
    @ResponseBody
    public WorkflowResponse getActivityByIds(@RequestBody GetActivityByIdsArg arg) { return flowService.getActivityByIds(arg); }
    /**流转转办*/
    @RequestMapping("wftransfertask")
    @ResponseBody
    public WorkflowResponse wFTransferTask(@RequestBody WFTransferTaskArg arg) { return flowService.wFTransferTask(arg); }
    /**取消任务*/
    @RequestMapping("canceltask")
    @ResponseBody
    public WorkflowResponse cancelTask(@RequestBody WFCancelTaskArg arg) { return flowService.cancelTask(arg); }
    /**执行服务器活动调用*/
    @RequestMapping("exeserveractins")
    @ResponseBody
    public WorkflowResponse exeServerActIns(@RequestBody ExeServerActArg arg) { return flowService.exeServerActIns(arg); }

    /**
     * Unlike the other mappings, these two paths are camel-case, and Spring matches paths
     * case-sensitively by default, so the URL must be /api/flowservice/queryCoTaskUsers exactly;
     * the service method they reach is named queryCoTaskUsers on FlowService.
     */
    @RequestMapping("queryCoTaskUsers")
    @ResponseBody
    public WorkflowResponse queryCoTaskUsers(@RequestBody QueryCoTaskArg arg){
        return flowService.queryCoTaskUsers(arg);
    }

    @RequestMapping("createCoTask")
    @ResponseBody
    public WorkflowResponse createCoTask(@RequestBody CreateCoTaskArg arg){
        return flowService.createCoTask(arg);
    }
}
