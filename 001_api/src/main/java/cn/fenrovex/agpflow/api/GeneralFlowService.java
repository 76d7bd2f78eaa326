/*
 * Routes every FlowService call to an implementation chosen per request, so individual flows can
 * supply their own FlowService. getService builds a key from the argument's flow id and version
 * with FlowService.getServiceKey and asks ContextManager for a FlowService registered under that
 * name. It falls back to FlowServiceImpl when the argument is null or the named lookup yields
 * null. Each public method resolves a target through getService, forwards the same argument, and
 * returns the target's WorkflowResponse unchanged. Operations that pass null to getService, such
 * as calendars, delegates, departments and messages, always go through the FlowServiceImpl lookup.
 * No state is kept between calls.
 */
package cn.fenrovex.agpflow.api;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.email.SendArgument;
import cn.fenrovex.agpflow.apicore.FlowService;
import cn.fenrovex.agpflow.apicore.model.AutoStartFlowArg;
import cn.fenrovex.agpflow.apicore.model.CreateCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.ExeServerActArg;
import cn.fenrovex.agpflow.apicore.model.GetActivityByIdsArg;
import cn.fenrovex.agpflow.apicore.model.GetBusinessCalendarArg;
import cn.fenrovex.agpflow.apicore.model.GetFlowTraceGraphArg;
import cn.fenrovex.agpflow.apicore.model.GetInitialHolidayArg;
import cn.fenrovex.agpflow.apicore.model.GetSubDepartmentAndUsersArg;
import cn.fenrovex.agpflow.apicore.model.GetUnitAndRootDepartmentArg;
import cn.fenrovex.agpflow.apicore.model.GotoActivityArg;
import cn.fenrovex.agpflow.apicore.model.InitialDelegateArg;
import cn.fenrovex.agpflow.apicore.model.QueryCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.QueryNextStepUserArg;
import cn.fenrovex.agpflow.apicore.model.QueryReassignUserArg;
import cn.fenrovex.agpflow.apicore.model.QueryReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReassignTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReturnComebackArg;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.RunInstanceActivityArg;
import cn.fenrovex.agpflow.apicore.model.SaveUserDelegatesArg;
import cn.fenrovex.agpflow.apicore.model.SaveWorkflowCalendarArg;
import cn.fenrovex.agpflow.apicore.model.StartWorkflowArg;
import cn.fenrovex.agpflow.apicore.model.SubmitTaskArg;
import cn.fenrovex.agpflow.apicore.model.SyncProcessArg;
import cn.fenrovex.agpflow.apicore.model.WFCancelTaskArg;
import cn.fenrovex.agpflow.apicore.model.WFTransferTaskArg;
import cn.fenrovex.agpflow.apicore.model.WithdrawTaskArg;
import cn.fenrovex.agpflow.apicore.model.WorkflowArg;
import cn.fenrovex.agpflow.apicore.model.WorkflowResponse;

import org.springframework.web.bind.annotation.RestController;

@RestController
public class GeneralFlowService implements FlowService {
    /**
     * Resolution runs again on every call. For example, a SubmitTaskArg whose flow has its own
     * registered service is handled by that service. The same request for a flow with nothing
     * registered under its key gets null from the named lookup and is handled by FlowServiceImpl
     * instead.
     */
    private FlowService getService(WorkflowArg arg) {
        FlowService service = null;
        //使用key在注册表中查询Service，找不到时回退到默认实现
        if (arg != null) {
            // Runs only for a non-null argument. The key takes both the flow id and the version,
            // so routing can differ between versions of one flow as well as between flows.
            String serviceName = FlowService.getServiceKey(arg.getFlowId(), arg.getVersion());
            service = ContextManager.find(serviceName, FlowService.class);
        }
        // This branch covers both a null argument and a named lookup that found nothing. The
        // fallback is looked up by the concrete class FlowServiceImpl, not by the FlowService
        // interface, which this controller also implements.
        if (service == null) {
            service = ContextManager.find(FlowServiceImpl.class);
        }

        return service;
    }

    /**
     * Each argument type handed to getService, from StartWorkflowArg onward, must be a
     * WorkflowArg, because getService accepts only that type. That is how every one of them
     * carries the flow id and version used for routing.
     */
    @Override
    public WorkflowResponse startWorkflow(StartWorkflowArg startWorkflowArg) {

        return getService(startWorkflowArg).startWorkflow(startWorkflowArg);
    }

    @Override
    public WorkflowResponse submitTask(SubmitTaskArg submitTaskArg) {

        return getService(submitTaskArg).submitTask(submitTaskArg);
    }

    @Override
    public WorkflowResponse queryNextStepUsers(QueryNextStepUserArg queryNextStepUserArg) {

        return getService(queryNextStepUserArg).queryNextStepUsers(queryNextStepUserArg);
    }

    @Override
    public WorkflowResponse returnTask(ReturnTaskArg returnTaskArg) {

        return getService(returnTaskArg).returnTask(returnTaskArg);
    }

    @Override
    public WorkflowResponse queryReturnTask(QueryReturnTaskArg queryReturnTaskArg) {

        return getService(queryReturnTaskArg).queryReturnTask(queryReturnTaskArg);
    }

    @Override
    public WorkflowResponse completeTaskAndReturnComeback(ReturnComebackArg completeTaskAndReturnComebackArg) {

        return getService(completeTaskAndReturnComebackArg).completeTaskAndReturnComeback(completeTaskAndReturnComebackArg);
    }

    @Override
    public WorkflowResponse withdrawTask(WithdrawTaskArg withdrawTaskArg) {

        return getService(withdrawTaskArg).withdrawTask(withdrawTaskArg);
    }

    @Override
    public WorkflowResponse queryReassignUsers(QueryReassignUserArg queryReassignUserArg) {

        return getService(queryReassignUserArg).queryReassignUsers(queryReassignUserArg);
    }

    @Override
    public WorkflowResponse reassignWorkItem(ReassignTaskArg reassignTaskArg) {

        return getService(reassignTaskArg).reassignWorkItem(reassignTaskArg);
    }

    @Override
    public WorkflowResponse gotoActivity(GotoActivityArg gotoActivityArg) {

        return getService(gotoActivityArg).gotoActivity(gotoActivityArg);
    }

    @Override
    public WorkflowResponse runInstanceActivity(RunInstanceActivityArg runInstanceActivityArg) {

        return getService(runInstanceActivityArg).runInstanceActivity(runInstanceActivityArg);
    }

    /**
     * cancelWorkflow, closeWorkflow, suspendFlowInstance and activateFlowInstance share the plain
     * WorkflowArg type. All of them route by its flow id and version.
     */
    @Override
    public WorkflowResponse cancelWorkflow(WorkflowArg cancelWorkflowArg) {

        return getService(cancelWorkflowArg).cancelWorkflow(cancelWorkflowArg);
    }

    @Override
    public WorkflowResponse closeWorkflow(WorkflowArg closeWorkflowArg) {

        return getService(closeWorkflowArg).closeWorkflow(closeWorkflowArg);
    }

    @Override
    public WorkflowResponse suspendFlowInstance(WorkflowArg suspendFlowInstanceArg) {

        return getService(suspendFlowInstanceArg).suspendFlowInstance(suspendFlowInstanceArg);
    }

    @Override
    public WorkflowResponse activateFlowInstance(WorkflowArg activateFlowInstanceArg) {

        return getService(activateFlowInstanceArg).activateFlowInstance(activateFlowInstanceArg);
    }

    @Override
    public WorkflowResponse getFlowTraceGraph(GetFlowTraceGraphArg getFlowTraceGraphArg) {

        return getService(getFlowTraceGraphArg).getFlowTraceGraph(getFlowTraceGraphArg);
    }

    @Override
    public WorkflowResponse queryTask(WorkflowArg queryTaskArg) {

        return getService(queryTaskArg).queryTask(queryTaskArg);
    }

    @Override
    public WorkflowResponse queryTaskDone(WorkflowArg queryTaskDoneArg) {

        return getService(queryTaskDoneArg).queryTaskDone(queryTaskDoneArg);
    }

    /**
     * Passes null to getService instead of the argument. Routing therefore ignores any flow the
     * argument names and always takes the FlowServiceImpl fallback, while the argument itself is
     * still forwarded whole.
     */
    @Override
    public WorkflowResponse autoStartFlow(AutoStartFlowArg autoStartFlowArg) {
        return getService(null).autoStartFlow(autoStartFlowArg);
    }

    @Override
    public WorkflowResponse getActivityByIds(GetActivityByIdsArg getActivityByIdsArg) {

        return getService(getActivityByIdsArg).getActivityByIds(getActivityByIdsArg);
    }

    @Override
    public WorkflowResponse getExecActivityByIds(WorkflowArg getExecActivityByIdsArg) {

        return getService(getExecActivityByIdsArg).getExecActivityByIds(getExecActivityByIdsArg);
    }

    /**
     * Transferring a task also routes with null, so it never reaches a per-flow service.
     */
    @Override
    public WorkflowResponse wFTransferTask(WFTransferTaskArg wFTransferTaskArg) {
        return getService(null).wFTransferTask(wFTransferTaskArg);
    }

    /**
     * Unlike wFTransferTask just above, cancelling a task is routed by the argument's flow id and
     * version.
     */
    @Override
    public WorkflowResponse cancelTask(WFCancelTaskArg cancelTaskArg) {

        return getService(cancelTaskArg).cancelTask(cancelTaskArg);
    }

    /**
     * Routed with null, so the call ends in FlowServiceImpl.exeServerActIns. That method wraps any
     * exception in a Fail response rather than letting it reach this controller.
     */
    @Override
    public WorkflowResponse exeServerActIns(ExeServerActArg arg) {
        return getService(null).exeServerActIns(arg);
    }

    /**
     * syncProcess is routed by its argument, in contrast to the block of null-routed operations
     * that follows.
     */
    @Override
    public WorkflowResponse syncProcess(SyncProcessArg syncProcessArg) {
        return getService(syncProcessArg).syncProcess(syncProcessArg);
    }

    /**
     * From here through sendMsg, every operation routes with null. Delegates, departments,
     * business calendars, holidays and messages are therefore handled only by FlowServiceImpl,
     * whatever their arguments contain.
     */
    @Override
    public WorkflowResponse initialDelegate(InitialDelegateArg initialDelegateArg) {
        return getService(null).initialDelegate(initialDelegateArg);
    }

    @Override
    public WorkflowResponse getSubDepartmentAndUsers(GetSubDepartmentAndUsersArg getSubDepartmentAndUsersArg) {
        return getService(null).getSubDepartmentAndUsers(getSubDepartmentAndUsersArg);
    }

    @Override
    public WorkflowResponse getUnitAndRootDepartment(GetUnitAndRootDepartmentArg getUnitAndRootDepartmentArg) {
        return getService(null).getUnitAndRootDepartment(getUnitAndRootDepartmentArg);
    }

    @Override
    public WorkflowResponse saveUserDelegates(SaveUserDelegatesArg saveUserDelegatesArg) {
        return getService(null).saveUserDelegates(saveUserDelegatesArg);
    }

    @Override
    public WorkflowResponse getBusinessCalendar(GetBusinessCalendarArg getBusinessCalendarArg) {
        return getService(null).getBusinessCalendar(getBusinessCalendarArg);
    }

    @Override
    public WorkflowResponse saveWorkflowCalendar(SaveWorkflowCalendarArg saveWorkflowCalendarArg) {
        return getService(null).saveWorkflowCalendar(saveWorkflowCalendarArg);
    }

    @Override
    public WorkflowResponse getInitialHoliday(GetInitialHolidayArg getInitialHolidayArg) {
        return getService(null).getInitialHoliday(getInitialHolidayArg);
    }

    @Override
    public WorkflowResponse sendMsg(SendArgument sendArgument) {
        return getService(null).sendMsg(sendArgument);
    }

    /**
     * Co-task calls go back to routing by argument. This controller keeps the interface name
     * queryCoTaskUsers, and the forward to queryCoTask happens only when the call lands on
     * FlowServiceImpl.
     */
    @Override
    public WorkflowResponse queryCoTaskUsers(QueryCoTaskArg arg) {
        return getService(arg).queryCoTaskUsers(arg);
    }

    @Override
    public WorkflowResponse createCoTask(CreateCoTaskArg arg) {
        return getService(arg).createCoTask(arg);
    }

    @Override
    public WorkflowResponse getFlowInfo(WorkflowArg arg) {
        return getService(arg).getFlowInfo(arg);
    }

    /**
     * Flow definition lookups are routed by the same flow id and version, so a flow with its own
     * registered service answers for its own definition.
     */
    @Override
    public WorkflowResponse getFlowDefinition(WorkflowArg arg) {
        return getService(arg).getFlowDefinition(arg);
    }



}
