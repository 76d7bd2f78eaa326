/*
 * Implements FlowService by forwarding nearly every call to an AgpFlowService bean looked up
 * lazily from ContextManager and returning its WorkflowResponse unchanged. The two server-activity
 * entry points, defaultActCall and exeServerActIns, look up IActsCallService instead, on every
 * call, and run its exeServerActIns. They turn an exception into false or a Fail response rather
 * than letting it propagate. The cached AgpFlowService reference is the only state held. Every
 * delegating method reaches it through getAgpFlowService, so no call order is required.
 */
package cn.fenrovex.agpflow.api;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;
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

public class AFlowService implements FlowService {
    /**
     * Null until getAgpFlowService first runs, unless code in the same package sets it, since the
     * field is package-private; read it only through getAgpFlowService, because using the field
     * directly before the first lookup would hit null.
     */
    AgpFlowService agpFlowService;

    /**
     * Looks the bean up once and caches it: the first call finds the field null and asks
     * ContextManager, later calls return the stored reference. If the lookup yields null, the
     * field stays null and the next call simply tries again.
     */
    private AgpFlowService getAgpFlowService() {
        if (agpFlowService == null) {
            agpFlowService = ContextManager.find(AgpFlowService.class);
        }
        return agpFlowService;
    }


    /**
     * Runs the server activity instance named by arg.getActInsId() with arg.getParams() and
     * reports the outcome as a Boolean boxed in Object. The result is true when exeServerActIns
     * returns normally, and false when it throws any Exception, whose details are dropped. The
     * service is found anew on each call rather than cached like AgpFlowService, and Errors that
     * are not Exceptions still reach the caller.
     */
    public Object defaultActCall(String actId, ActsCallArg arg) {
        IActsCallService service = ContextManager.find(IActsCallService.class);
        try{
            service.exeServerActIns(arg.getActInsId(), arg.getParams());
        }
        catch (Exception ex){
            return false;
        }
        return true;
    }

    @Override
    public WorkflowResponse startWorkflow(StartWorkflowArg arg) {
        // Like every delegate in this class, this passes the argument through untouched and
        // returns the AgpFlowService response as is, adding no validation or exception handling of
        // its own.
        return getAgpFlowService().StartWorkflow(arg);
    }

    @Override
    public WorkflowResponse submitTask(SubmitTaskArg arg) {
        return getAgpFlowService().SubmitTask(arg);
    }

    @Override
    public WorkflowResponse queryNextStepUsers(QueryNextStepUserArg arg) {
        return getAgpFlowService().QueryNextStepUsers(arg);
    }

    @Override
    public WorkflowResponse returnTask(ReturnTaskArg arg) {
        return getAgpFlowService().ReturnTask(arg);
    }

    @Override
    public WorkflowResponse queryReturnTask(QueryReturnTaskArg arg) {
        return getAgpFlowService().QueryReturnTask(arg);
    }

    @Override
    public WorkflowResponse completeTaskAndReturnComeback(ReturnComebackArg arg) {
        return getAgpFlowService().CompleteTaskAndReturnComeback(arg);
    }

    @Override
    public WorkflowResponse withdrawTask(WithdrawTaskArg arg) {
        return getAgpFlowService().WithdrawTask(arg);
    }

    @Override
    public WorkflowResponse queryReassignUsers(QueryReassignUserArg arg) {
        return getAgpFlowService().QueryReassignUsers(arg);
    }

    @Override
    public WorkflowResponse reassignWorkItem(ReassignTaskArg arg) {
        return getAgpFlowService().ReassignWorkItem(arg);
    }

    @Override
    public WorkflowResponse gotoActivity(GotoActivityArg arg) {
        return getAgpFlowService().GotoActivity(arg);
    }

    @Override
    public WorkflowResponse runInstanceActivity(RunInstanceActivityArg arg) {
        return getAgpFlowService().RunInstanceActivity(arg);
    }

    @Override
    public WorkflowResponse cancelWorkflow(WorkflowArg arg) {
        return getAgpFlowService().CancelWorkflow(arg);
    }

    @Override
    public WorkflowResponse closeWorkflow(WorkflowArg arg) {
        return getAgpFlowService().CloseWorkflow(arg);
    }

    @Override
    public WorkflowResponse suspendFlowInstance(WorkflowArg arg) {
        return getAgpFlowService().SuspendFlowInstance(arg);
    }

    @Override
    public WorkflowResponse activateFlowInstance(WorkflowArg arg) {
        return getAgpFlowService().ActivateFlowInstance(arg);
    }

    @Override
    public WorkflowResponse getFlowTraceGraph(GetFlowTraceGraphArg arg) {
        return getAgpFlowService().GetFlowTraceGraph(arg);
    }

    @Override
    public WorkflowResponse queryTask(cn.fenrovex.agpflow.apicore.model.WorkflowArg arg) {
        // The fully qualified WorkflowArg names the same class as the import, so this signature
        // matches the other WorkflowArg methods.
        return getAgpFlowService().queryTask(arg);
    }

    @Override
    public WorkflowResponse queryTaskDone(WorkflowArg arg) {
        return getAgpFlowService().queryTaskDone(arg);
    }

    @Override
    public WorkflowResponse getBusinessCalendar(GetBusinessCalendarArg arg) {
        return getAgpFlowService().GetBusinessCalendar(arg);
    }

    @Override
    public WorkflowResponse autoStartFlow(AutoStartFlowArg arg) {
        return getAgpFlowService().AutoStartFlow(arg);
    }

    @Override
    public WorkflowResponse getActivityByIds(GetActivityByIdsArg arg) {
        return getAgpFlowService().GetActivityByIds(arg);
    }

    @Override
    public WorkflowResponse getExecActivityByIds(WorkflowArg arg) {
        return getAgpFlowService().GetExecActivityByIds(arg);
    }

    @Override
    public WorkflowResponse wFTransferTask(WFTransferTaskArg arg) {
        return getAgpFlowService().WFTransferTask(arg);
    }

    @Override
    public WorkflowResponse cancelTask(WFCancelTaskArg arg) {
        return getAgpFlowService().CancelTask(arg);
    }

    /**
     * Same engine call as defaultActCall, but read through getActinsId and getParam. The outcome
     * comes back as a WorkflowResponse: Success() when the call returns, Fail(ex) carrying the
     * caught exception when it throws, so an Exception from the engine never propagates out of
     * this method.
     */
    @Override
    public WorkflowResponse exeServerActIns(ExeServerActArg arg) {
        IActsCallService service = ContextManager.find(IActsCallService.class);
        try {
            service.exeServerActIns(arg.getActinsId(), arg.getParam());
        }
        catch (Exception ex) {
            return WorkflowResponse.Fail(ex);
        }
        return WorkflowResponse.Success();
    }

    @Override
    public WorkflowResponse syncProcess(SyncProcessArg arg) {
        return getAgpFlowService().SyncProcess(arg);
    }

    @Override
    public WorkflowResponse initialDelegate(InitialDelegateArg arg) {
        return getAgpFlowService().InitialDelegate(arg);
    }

    @Override
    public WorkflowResponse getSubDepartmentAndUsers(GetSubDepartmentAndUsersArg arg) {
        return getAgpFlowService().GetSubDepartmentAndUsers(arg);
    }

    @Override
    public WorkflowResponse getUnitAndRootDepartment(GetUnitAndRootDepartmentArg arg) {
        return getAgpFlowService().GetUnitAndRootDepartment(arg);
    }

    @Override
    public WorkflowResponse saveUserDelegates(SaveUserDelegatesArg arg) {
        return getAgpFlowService().SaveUserDelegates(arg);
    }

    @Override
    public WorkflowResponse saveWorkflowCalendar(SaveWorkflowCalendarArg arg) {
        return getAgpFlowService().SaveWorkflowCalendar(arg);
    }

    @Override
    public WorkflowResponse getInitialHoliday(GetInitialHolidayArg arg) {
        return getAgpFlowService().GetInitialHoliday(arg);
    }

    @Override
    public WorkflowResponse sendMsg(SendArgument arg) {
        return getAgpFlowService().sendMsg(arg);
    }

    @Override
    public WorkflowResponse queryCoTaskUsers(QueryCoTaskArg arg) {
        // Here the interface name queryCoTaskUsers maps to AgpFlowService.queryCoTask; every other
        // delegate keeps its operation name, differing at most in the case of the first letter.
        return getAgpFlowService().queryCoTask(arg);
    }

    @Override
    public WorkflowResponse createCoTask(CreateCoTaskArg arg) {
        return getAgpFlowService().createCoTask(arg);
    }

    @Override
    public WorkflowResponse getFlowInfo(WorkflowArg arg) {
        return getAgpFlowService().getFlowInfo(arg);
    }

    @Override
    public WorkflowResponse getFlowDefinition(WorkflowArg arg) {
        return getAgpFlowService().getFlowDefinition(arg);
    }
}
