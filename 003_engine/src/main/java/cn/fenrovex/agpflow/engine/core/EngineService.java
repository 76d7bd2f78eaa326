/*
 * Spring component that gives callers a single entry point to the workflow engine and forwards
 * each operation to one of its sub-services: instance, task, calendar, user, definition or
 * execute. Each method gets the engine through getEngine and passes on either the whole argument
 * object or chosen fields from it. No state is kept apart from the log field, so calls can come in
 * any order. Results and exceptions from the sub-service go straight back to the caller. Only
 * QueryNextStepUsers, GoToActivity and SyncProcessDefinition do work of their own before
 * delegating.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.apicore.model.CoTaskUsers;
import cn.fenrovex.agpflow.apicore.model.CreateCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.GetActivityByIdsArg;
import cn.fenrovex.agpflow.apicore.model.GetFlowTraceGraphArg;
import cn.fenrovex.agpflow.apicore.model.GetInitialHolidayArg;
import cn.fenrovex.agpflow.apicore.model.GetSubDepartmentAndUsersArg;
import cn.fenrovex.agpflow.apicore.model.GotoActivityArg;
import cn.fenrovex.agpflow.apicore.model.InitialDelegateArg;
import cn.fenrovex.agpflow.apicore.model.QueryCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.QueryNextStepUserArg;
import cn.fenrovex.agpflow.apicore.model.QueryReassignUserArg;
import cn.fenrovex.agpflow.apicore.model.QueryReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReassignTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReassignUsers;
import cn.fenrovex.agpflow.apicore.model.ReturnComebackArg;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.RunInstanceActivityArg;
import cn.fenrovex.agpflow.apicore.model.StartWorkflowArg;
import cn.fenrovex.agpflow.apicore.model.SubmitTaskArg;
import cn.fenrovex.agpflow.apicore.model.SyncProcessArg;
import cn.fenrovex.agpflow.apicore.model.WFCancelTaskArg;
import cn.fenrovex.agpflow.apicore.model.WFTransferTaskArg;
import cn.fenrovex.agpflow.apicore.model.WithdrawTaskArg;
import cn.fenrovex.agpflow.apicore.model.WorkflowArg;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.entity.HistoryTaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.model.ActivityData;
import cn.fenrovex.agpflow.engine.model.DelegateData;
import cn.fenrovex.agpflow.engine.model.GetFlowTraceGraphResult;
import cn.fenrovex.agpflow.engine.model.NextStepUsers;
import cn.fenrovex.agpflow.engine.model.NodeData;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUsers;
import cn.fenrovex.agpflow.engine.model.StartSubmitWorkflowResult;
import cn.fenrovex.agpflow.engine.model.StartWorkflowResult;
import cn.fenrovex.agpflow.engine.model.SubmitTaskResult;
import cn.fenrovex.agpflow.engine.model.calender.BusinessCalendarDTO;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 工作流引擎服务
 */
@Component
public class EngineService {
    /**
     * Logger named after the runtime class, so a subclass logs under its own name; no method here
     * writes to it.
     */
    protected Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Looks the engine up from ServiceContext on every call instead of caching it, so each
     * operation uses whatever engine ServiceContext returns at that moment.
     */
    public IAgpflowEngine getEngine(){
        return ServiceContext.getEngine();
    }


    /**
     * Starts an instance through the instance service; StartAndSubmit below takes the same
     * argument type but calls startAndSubmit and returns a StartSubmitWorkflowResult instead.
     */
    public StartWorkflowResult saveStartWorkflow(StartWorkflowArg arg) throws Exception {
        return getEngine().instanceService().saveStartWorkflow(arg);
    }

    /**
     * Both ids go straight to the instance service, instanceId first and processId second.
     */
    public void UpdateInstanceCodeAndName(String instanceId, String processId) throws Exception {
        getEngine().instanceService().updateInstanceCodeAndName(instanceId, processId);
    }

    public StartSubmitWorkflowResult StartAndSubmit(StartWorkflowArg arg) throws Exception {
        return getEngine().instanceService().startAndSubmit(arg);
    }

    public SubmitTaskResult SubmitTaskWithQuery(SubmitTaskArg arg) throws Exception {
        return getEngine().taskService().submitTaskWithQuery(arg);
    }

    /**
     * Converts the raw input argument into a string-to-string map before the lookup.
     */
    public NextStepUsers QueryNextStepUsers(QueryNextStepUserArg arg) throws Exception {
        Map<String, String> uiValues = ParamUtility.convertUiValues(arg.getInputArgument());
        // The task service gets the task, process and user ids, the converted map and the whole
        // argument, so it sees both the converted values and the original request.
        return getEngine().taskService().queryNextStepUsers(arg.getTaskId(), arg.getProcessId(), arg.getUserId(),uiValues,arg);
    }

    public void ReturnToActivity(ReturnTaskArg arg) throws Exception {
        getEngine().taskService().returnToActivity(arg);
    }

    /**
     * Unpacks task, process, target activity, return type and user from the argument; the result's
     * type matches the first parameter of queryReturnSelectorActivityUsers below.
     */
    public ReturnToActivityUsers QueryReturnToActivityUsers(QueryReturnTaskArg arg) throws Exception {
        return getEngine().taskService().queryReturnToActivityUsers(arg.getTaskId(), arg.getProcessId(), arg.getToActivityId(), arg.getReturnType(), arg.getUserId());
    }

    public ReturnToActivityUsers queryReturnSelectorActivityUsers(ReturnToActivityUsers queryResult, QueryReturnTaskArg arg)  throws Exception {
        return getEngine().taskService().queryReturnSelectorActivityUsers(queryResult, arg);
    }

    public void CompleteTaskAndReturnComeback(ReturnComebackArg arg) throws Exception {
        getEngine().taskService().completeTaskAndReturnComeback(arg);
    }

    /**
     * Only task id, process id, withdraw type and user id are forwarded; other fields of the
     * argument do not reach the task service.
     */
    public void withdrawTask(WithdrawTaskArg arg) throws Exception {
        getEngine().taskService().withdrawTask(arg.getTaskId(), arg.getProcessId(), arg.getWithdrawType(), arg.getUserId());
    }

    /**
     * Task and process ids are passed separately, and the whole argument is passed as well, so the
     * task service can read the remaining reassign fields from it.
     */
    public void ReassignTask(ReassignTaskArg arg) throws Exception {
        getEngine().taskService().reassignTask(arg.getTaskId(), arg.getProcessId(), arg);
    }

    public ReassignUsers QueryReassignUsers(QueryReassignUserArg arg) throws Exception {
        return getEngine().taskService().queryReassignUsers(arg);
    }


    public CoTaskUsers QueryCoTaskUsers(QueryCoTaskArg arg) throws Exception {
        return getEngine().taskService().queryCoTaskUsers(arg);
    }


    /**
     * Forwards the argument, its target activity id and a plain boolean built from the split-task
     * flag.
     */
    public void GoToActivity(GotoActivityArg arg) throws Exception {
        // Boolean.TRUE.equals turns a null flag into false, so leaving isRemainSplitTask unset
        // behaves like false and only an explicit true keeps it.
        getEngine().taskService().goToActivity(arg, arg.getToActivityId(), Boolean.TRUE.equals(arg.getIsRemainSplitTask()));
    }

    /**
     * Cancel, close, suspend and activate each take a WorkflowArg and forward instance id, process
     * id and user id, in that order, to the matching task-service call.
     */
    public void CancelWorkflow(WorkflowArg arg) throws Exception {
        getEngine().taskService().cancelWorkflow(arg.getInstanceId(), arg.getProcessId(), arg.getUserId());
    }

    public void CloseWorkflow(WorkflowArg arg)  throws Exception {
        getEngine().taskService().closeWorkflow(arg.getInstanceId(), arg.getProcessId(), arg.getUserId());
    }

    public void SuspendWorkflow(WorkflowArg arg)  throws Exception {
        getEngine().taskService().suspendWorkflow(arg.getInstanceId(), arg.getProcessId(), arg.getUserId());
    }

    public void ActivateWorkflow(WorkflowArg arg) throws Exception {
        getEngine().taskService().activateWorkflow(arg.getInstanceId(), arg.getProcessId(), arg.getUserId());
    }

    public GetFlowTraceGraphResult GetFlowTraceGraph(GetFlowTraceGraphArg arg) throws Exception {
        return getEngine().instanceService().getFlowTraceGraph(arg);
    }

    /**
     * Returns TaskInfo rows from queryTask; queryTaskDone below returns HistoryTaskInfo rows from
     * queryHistoryTaskInfo instead.
     */
    public List<TaskInfo> queryTask(WorkflowArg arg){
        return getEngine().taskService().queryTask(arg);
    }

    public List<HistoryTaskInfo> queryTaskDone(WorkflowArg arg){
        return getEngine().taskService().queryHistoryTaskInfo(arg);
    }


    public BusinessCalendarDTO GetBusinessCalendar() {
        return getEngine().calendarService().getBusinessCalendar();
    }

    /**
     * Hands the calendar to the calendar service as an XML string; nothing here parses or checks
     * it.
     */
    public void SaveCalendar(String calendarXml) throws Exception {
        getEngine().calendarService().saveCalendar(calendarXml);
    }

    /**
     * Only the year from the argument is used.
     */
    public List<BusinessCalendarDTO.CalendarDay> GetInitialHoliday(GetInitialHolidayArg arg) {
        return getEngine().calendarService().getInitialHoliday(arg.getYear());
    }

    /**
     * Loads delegate data for the argument's user id; SaveUserDelegates takes the user id and the
     * item list as separate parameters instead.
     */
    public DelegateData InitialDelegate(InitialDelegateArg arg) {
        return getEngine().userService().initialDelegate(arg.getUserId());
    }

    public void SaveUserDelegates(String userId, List<DelegateData.DelegateItem> dis) throws Exception {
        getEngine().userService().saveUserDelegates(userId, dis);
    }

    public void SyncProcessDefinition(SyncProcessArg arg) throws Exception{
        // A blank flow id, as StringUtils.isBlank judges it, syncs every process definition; any
        // other value syncs only the definition with that id.
        if (StringUtils.isBlank(arg.getFlowId())) {
            getEngine().definitionService().syncAllProcessDefinition();
        }
        else {
            getEngine().definitionService().syncProcessDefinition(arg.getFlowId());
        }
    }

    public void RunInstanceActivity(RunInstanceActivityArg arg) throws Exception{
        getEngine().executeService().runInstanceActivity(arg);
    }

    public NodeData getUnitAndRootDepartment(){
        return getEngine().userService().getUnitAndRootDepartment();
    }

    /**
     * Only the department id from the argument is passed on.
     */
    public List<NodeData> GetSubDepartmentAndUsers(GetSubDepartmentAndUsersArg arg){
        return getEngine().userService().getSubDepartmentAndUsers(arg.getDepartId());
    }

    /**
     * Takes no argument and returns the String from the instance service's autoStartWorkflow
     * unchanged.
     */
    public String AutoStartWorkflow() throws Exception{
        return getEngine().instanceService().autoStartWorkflow();
    }

    /**
     * Routes to the task service's GetReturnActivityByIds; GetExecActivityByIds below takes a
     * WorkflowArg and calls GetExecActivityByIds instead.
     */
    public List<ActivityData> GetActivityByIds(GetActivityByIdsArg arg) throws Exception{
        return getEngine().taskService().GetReturnActivityByIds(arg);
    }

    public List<ActivityData> GetExecActivityByIds(WorkflowArg arg) throws Exception{
        return getEngine().taskService().GetExecActivityByIds(arg);
    }


    /**
     * Transfer and cancel both pass the whole argument on, to doTransferTask and doCancelTask.
     */
    public void WFTransferTask(WFTransferTaskArg arg) throws Exception{
        getEngine().taskService().doTransferTask(arg);
    }

    public void WFCancelTask(WFCancelTaskArg arg) throws Exception{
        getEngine().taskService().doCancelTask(arg);
    }


    /**
     * Forwards to the same task-service call, queryCoTaskUsers, as QueryCoTaskUsers above.
     */
    public CoTaskUsers queryCoTaskUsers(QueryCoTaskArg arg) throws Exception{
        return getEngine().taskService().queryCoTaskUsers(arg);
    }

    /**
     * Returns nothing; the task service's createCoTask does all the work.
     */
    public void createCoTask(CreateCoTaskArg arg) throws Exception{
         getEngine().taskService().createCoTask(arg);
    }
}
