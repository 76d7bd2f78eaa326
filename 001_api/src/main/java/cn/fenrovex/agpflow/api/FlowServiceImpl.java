/*
 * Serves every FlowService operation of the workflow engine by passing the call's argument
 * unchanged to an AgpFlowService and returning its WorkflowResponse as is. The AgpFlowService is
 * not injected. getAgpFlowService fetches it from ContextManager on first use and keeps it in a
 * field that all the forwarding methods share, so later calls reuse that instance. exeServerActIns
 * is the one method that bypasses AgpFlowService: it looks up an IActsCallService on each call and
 * builds the success or failure response itself. A few interface methods forward to a delegate
 * with a different name, such as queryCoTaskUsers to queryCoTask.
 */
package cn.fenrovex.agpflow.api;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.email.SendArgument;
import cn.fenrovex.agpflow.api.service.impl.AgpFlowService;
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
import cn.fenrovex.agpflow.engine.IActsCallService;

import org.springframework.stereotype.Service;

/**
 * 流程引擎服务WEBAPI
 */
@Service
public class FlowServiceImpl implements FlowService {
    /**
     * Cached delegate that stays null until the first call to getAgpFlowService fills it. Every
     * forwarding method reads it only through that getter, so code that used the field directly
     * could see null before the first call.
     */
    AgpFlowService agpFlowService;

    /**
     * Resolves the delegate lazily. On the first call the field is null, so the ContextManager
     * lookup runs, and the chained assignment both stores and returns its result. Every later call
     * skips the lookup and returns the stored instance. If the lookup itself yields null, the
     * field stays null, this call returns null, and the next call runs the lookup again.
     */
    private AgpFlowService getAgpFlowService() {
        if (agpFlowService == null) {
            return agpFlowService = ContextManager.find(AgpFlowService.class);
        }
        return agpFlowService;
    }

    /**
     * Like every forwarding method below, this passes the argument through untouched. Whatever
     * AgpFlowService returns, including a failure response, reaches the caller unchanged.
     */
    @Override
    public WorkflowResponse startWorkflow(StartWorkflowArg startWorkflowArg) {
        return getAgpFlowService().StartWorkflow(startWorkflowArg);
    }

    @Override
    public WorkflowResponse submitTask(SubmitTaskArg submitTaskArg) {
        return getAgpFlowService().SubmitTask(submitTaskArg);
    }

    @Override
    public WorkflowResponse queryNextStepUsers(QueryNextStepUserArg queryNextStepUserArg) {
        return getAgpFlowService().QueryNextStepUsers(queryNextStepUserArg);
    }

    @Override
    public WorkflowResponse returnTask(ReturnTaskArg returnTaskArg) {
        return getAgpFlowService().ReturnTask(returnTaskArg);
    }

    @Override
    public WorkflowResponse queryReturnTask(QueryReturnTaskArg queryReturnTaskArg) {
        return getAgpFlowService().QueryReturnTask(queryReturnTaskArg);
    }

    /**
     * The interface method name and the delegate name match here, but the argument type is
     * ReturnComebackArg rather than a name built from the method.
     */
    @Override
    public WorkflowResponse completeTaskAndReturnComeback(ReturnComebackArg completeTaskAndReturnComebackArg) {
        return getAgpFlowService().CompleteTaskAndReturnComeback(completeTaskAndReturnComebackArg);
    }

    @Override
    public WorkflowResponse withdrawTask(WithdrawTaskArg withdrawTaskArg) {
        return getAgpFlowService().WithdrawTask(withdrawTaskArg);
    }

    @Override
    public WorkflowResponse queryReassignUsers(QueryReassignUserArg queryReassignUserArg) {
        return getAgpFlowService().QueryReassignUsers(queryReassignUserArg);
    }

    @Override
    public WorkflowResponse reassignWorkItem(ReassignTaskArg reassignTaskArg) {
        return getAgpFlowService().ReassignWorkItem(reassignTaskArg);
    }

    @Override
    public WorkflowResponse gotoActivity(GotoActivityArg gotoActivityArg) {
        return getAgpFlowService().GotoActivity(gotoActivityArg);
    }

    @Override
    public WorkflowResponse runInstanceActivity(RunInstanceActivityArg runInstanceActivityArg) {
        return getAgpFlowService().RunInstanceActivity(runInstanceActivityArg);
    }

    /**
     * cancelWorkflow, closeWorkflow, suspendFlowInstance and activateFlowInstance all take the
     * same plain WorkflowArg. The operation is therefore chosen only by which method is called,
     * not by the argument's type.
     */
    @Override
    public WorkflowResponse cancelWorkflow(WorkflowArg cancelWorkflowArg) {
        return getAgpFlowService().CancelWorkflow(cancelWorkflowArg);
    }

    @Override
    public WorkflowResponse closeWorkflow(WorkflowArg closeWorkflowArg) {
        return getAgpFlowService().CloseWorkflow(closeWorkflowArg);
    }

    @Override
    public WorkflowResponse suspendFlowInstance(WorkflowArg suspendFlowInstanceArg) {
        return getAgpFlowService().SuspendFlowInstance(suspendFlowInstanceArg);
    }

    @Override
    public WorkflowResponse activateFlowInstance(WorkflowArg activateFlowInstanceArg) {
        return getAgpFlowService().ActivateFlowInstance(activateFlowInstanceArg);
    }

    @Override
    public WorkflowResponse getFlowTraceGraph(GetFlowTraceGraphArg getFlowTraceGraphArg) {
        return getAgpFlowService().GetFlowTraceGraph(getFlowTraceGraphArg);
    }

    /**
     * queryTask and queryTaskDone also take a plain WorkflowArg, and they forward to lower-case
     * delegate methods of the same name.
     */
    @Override
    public WorkflowResponse queryTask(WorkflowArg queryTaskArg) {
        return getAgpFlowService().queryTask(queryTaskArg);
    }

    @Override
    public WorkflowResponse queryTaskDone(WorkflowArg queryTaskDoneArg) {
        return getAgpFlowService().queryTaskDone(queryTaskDoneArg);
    }

    @Override
    public WorkflowResponse getBusinessCalendar(GetBusinessCalendarArg getBusinessCalendarArg) {
        return getAgpFlowService().GetBusinessCalendar(getBusinessCalendarArg);
    }

    @Override
    public WorkflowResponse autoStartFlow(AutoStartFlowArg autoStartFlowArg) {
        return getAgpFlowService().AutoStartFlow(autoStartFlowArg);
    }

    @Override
    public WorkflowResponse getActivityByIds(GetActivityByIdsArg getActivityByIdsArg) {
        return getAgpFlowService().GetActivityByIds(getActivityByIdsArg);
    }

    @Override
    public WorkflowResponse getExecActivityByIds(WorkflowArg getExecActivityByIdsArg) {
        return getAgpFlowService().GetExecActivityByIds(getExecActivityByIdsArg);
    }

    @Override
    public WorkflowResponse wFTransferTask(WFTransferTaskArg wFTransferTaskArg) {
        return getAgpFlowService().WFTransferTask(wFTransferTaskArg);
    }

    @Override
    public WorkflowResponse cancelTask(WFCancelTaskArg cancelTaskArg) {
        return getAgpFlowService().CancelTask(cancelTaskArg);
    }

    /**
     * Looks up IActsCallService on every call instead of caching it the way the AgpFlowService
     * delegate is cached. The activity instance id and the parameter are read from the argument
     * and handed to exeServerActIns, whose result is not used. Only a normal return yields
     * Success.
     */
    @Override
    public WorkflowResponse exeServerActIns(ExeServerActArg arg) {
        IActsCallService service = ContextManager.find(IActsCallService.class);
        // Any exception from the call becomes WorkflowResponse.Fail(ex) instead of propagating.
        // This includes the NullPointerException raised when the argument is null, which is read
        // inside the try. A null lookup result for IActsCallService likewise ends as a Fail
        // response.
        try {

            service.exeServerActIns(arg.getActinsId(), arg.getParam());
        } catch (Exception ex) {
            return WorkflowResponse.Fail(ex);
        }
        return WorkflowResponse.Success();
    }

    @Override
    public WorkflowResponse syncProcess(SyncProcessArg syncProcessArg) {
        return getAgpFlowService().SyncProcess(syncProcessArg);
    }

    @Override
    public WorkflowResponse initialDelegate(InitialDelegateArg initialDelegateArg) {
        return getAgpFlowService().InitialDelegate(initialDelegateArg);
    }

    @Override
    public WorkflowResponse getSubDepartmentAndUsers(GetSubDepartmentAndUsersArg getSubDepartmentAndUsersArg) {
        return getAgpFlowService().GetSubDepartmentAndUsers(getSubDepartmentAndUsersArg);
    }

    @Override
    public WorkflowResponse getUnitAndRootDepartment(GetUnitAndRootDepartmentArg getUnitAndRootDepartmentArg) {
        return getAgpFlowService().GetUnitAndRootDepartment(getUnitAndRootDepartmentArg);
    }

    @Override
    public WorkflowResponse saveUserDelegates(SaveUserDelegatesArg saveUserDelegatesArg) {
        return getAgpFlowService().SaveUserDelegates(saveUserDelegatesArg);
    }

    @Override
    public WorkflowResponse saveWorkflowCalendar(SaveWorkflowCalendarArg saveWorkflowCalendarArg) {
        return getAgpFlowService().SaveWorkflowCalendar(saveWorkflowCalendarArg);
    }

    @Override
    public WorkflowResponse getInitialHoliday(GetInitialHolidayArg getInitialHolidayArg) {
        return getAgpFlowService().GetInitialHoliday(getInitialHolidayArg);
    }

    /**
     * sendMsg takes a SendArgument from the platform's email model rather than a flow-specific
     * argument type.
     */
    @Override
    public WorkflowResponse sendMsg(SendArgument sendArgument) {
        return getAgpFlowService().sendMsg(sendArgument);
    }

    /**
     * The interface name and the delegate name differ here: queryCoTaskUsers forwards to
     * queryCoTask. createCoTask below keeps the same name on both sides.
     */
    @Override
    public WorkflowResponse queryCoTaskUsers(QueryCoTaskArg arg) {
        return getAgpFlowService().queryCoTask(arg);
    }

    @Override
    public WorkflowResponse createCoTask(CreateCoTaskArg arg) {
        return getAgpFlowService().createCoTask(arg);
    }

    /**
     * getFlowInfo and getFlowDefinition take a plain WorkflowArg and forward to lower-case
     * delegates with the same names.
     */
    @Override
    public WorkflowResponse getFlowInfo(WorkflowArg arg) {
        return getAgpFlowService().getFlowInfo(arg);
    }

    @Override
    public WorkflowResponse getFlowDefinition(WorkflowArg arg) {
        return getAgpFlowService().getFlowDefinition(arg);
    }
}
