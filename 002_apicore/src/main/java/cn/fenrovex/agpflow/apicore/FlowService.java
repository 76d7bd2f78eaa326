/*
 * Declares the workflow engine's remote operations as a Spring-annotated interface. Each abstract
 * method is mapped by @RequestMapping to a path equal to its own name, takes one argument object
 * bound from the request body, and returns a WorkflowResponse. Many of these arguments are
 * WorkflowArg or a subclass of it from the model package, and the subclasses add only the fields
 * one operation needs. The static getServiceKey is the only member with a body; it builds a string
 * key from a process id and an optional version.
 */
package cn.fenrovex.agpflow.apicore;

import cn.fenrovex.agp.service.model.email.SendArgument;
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

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

public interface FlowService {
    /**
     * Builds the key by prefixing flowService_ to the process id and, when a version is given,
     * appending the version directly with no separator. For example, ("p1", "2") gives
     * flowService_p12 and ("p1", null) gives flowService_p1. A null processId is formatted as the
     * text null.
     */
    public static String getServiceKey(String processId, String processVersion){
        if(processVersion == null){
            return String.format("flowService_%s",processId);
        }else{
            return String.format("flowService_%s%s",processId, processVersion);
        }

    }

    @RequestMapping("startWorkflow")
    WorkflowResponse startWorkflow(@RequestBody StartWorkflowArg arg);

    @RequestMapping("submitTask")
    WorkflowResponse submitTask(@RequestBody SubmitTaskArg arg);

    @RequestMapping("queryNextStepUsers")
    WorkflowResponse queryNextStepUsers(@RequestBody QueryNextStepUserArg arg);

    /**
     * returnTask and queryReturnTask take argument types that share toActivityId, returnType and
     * the three selector fields; only ReturnTaskArg adds returnTaskUsers.
     */
    @RequestMapping("returnTask")
    WorkflowResponse returnTask(@RequestBody ReturnTaskArg arg);

    @RequestMapping("queryReturnTask")
    WorkflowResponse queryReturnTask(@RequestBody QueryReturnTaskArg arg);

    /**
     * ReturnComebackArg adds no fields to WorkflowArg, so this call receives only the base request
     * data.
     */
    @RequestMapping("completeTaskAndReturnComeback")
    WorkflowResponse completeTaskAndReturnComeback(@RequestBody ReturnComebackArg arg);

    @RequestMapping("withdrawTask")
    WorkflowResponse withdrawTask(@RequestBody WithdrawTaskArg arg);

    /**
     * The query takes QueryReassignUserArg's selector fields, while reassignWorkItem takes
     * ReassignTaskArg with user ids, role ids and a ReassignUsers list.
     */
    @RequestMapping("queryReassignUsers")
    WorkflowResponse queryReassignUsers(@RequestBody QueryReassignUserArg arg);

    @RequestMapping("reassignWorkItem")
    WorkflowResponse reassignWorkItem(@RequestBody ReassignTaskArg arg);

    @RequestMapping("gotoActivity")
    WorkflowResponse gotoActivity(@RequestBody GotoActivityArg arg);

    @RequestMapping("runInstanceActivity")
    WorkflowResponse runInstanceActivity(@RequestBody RunInstanceActivityArg arg);

    /**
     * These four lifecycle calls, like queryTask, queryTaskDone, getExecActivityByIds, getFlowInfo
     * and getFlowDefinition, take plain WorkflowArg, so they rely only on the fields the base type
     * carries.
     */
    @RequestMapping("cancelWorkflow")
    WorkflowResponse cancelWorkflow(@RequestBody WorkflowArg arg);

    @RequestMapping("closeWorkflow")
    WorkflowResponse closeWorkflow(@RequestBody WorkflowArg arg);

    @RequestMapping("suspendFlowInstance")
    WorkflowResponse suspendFlowInstance(@RequestBody WorkflowArg arg);

    @RequestMapping("activateFlowInstance")
    WorkflowResponse activateFlowInstance(@RequestBody WorkflowArg arg);

    @RequestMapping("getFlowTraceGraph")
    WorkflowResponse getFlowTraceGraph(@RequestBody GetFlowTraceGraphArg arg);

    @RequestMapping("queryTask")
    WorkflowResponse queryTask(@RequestBody WorkflowArg arg);

    @RequestMapping("queryTaskDone")
    WorkflowResponse queryTaskDone(@RequestBody WorkflowArg arg);

    /**
     * AutoStartFlowArg, GetUnitAndRootDepartmentArg and GetBusinessCalendarArg declare no fields
     * at all.
     */
    @RequestMapping("autoStartFlow")
    WorkflowResponse autoStartFlow(@RequestBody AutoStartFlowArg arg);

    /**
     * getActivityByIds reads an extra activityIds string from its subclass, while
     * getExecActivityByIds below has only the base WorkflowArg.
     */
    @RequestMapping("getActivityByIds")
    WorkflowResponse getActivityByIds(@RequestBody GetActivityByIdsArg arg);

    @RequestMapping("getExecActivityByIds")
    WorkflowResponse getExecActivityByIds(@RequestBody WorkflowArg arg);

    @RequestMapping("wFTransferTask")
    WorkflowResponse wFTransferTask(@RequestBody WFTransferTaskArg arg);

    @RequestMapping("cancelTask")
    WorkflowResponse cancelTask(@RequestBody WFCancelTaskArg arg);

    /**
     * ExeServerActArg does not extend WorkflowArg; it holds only actinsId and a string-to-string
     * map.
     */
    @RequestMapping("exeServerActIns")
    WorkflowResponse exeServerActIns(@RequestBody ExeServerActArg arg);

    @RequestMapping("syncProcess")
    WorkflowResponse syncProcess(@RequestBody SyncProcessArg arg);

    @RequestMapping("initialDelegate")
    WorkflowResponse initialDelegate(@RequestBody InitialDelegateArg arg);

    @RequestMapping("getSubDepartmentAndUsers")
    WorkflowResponse getSubDepartmentAndUsers(@RequestBody GetSubDepartmentAndUsersArg arg);

    @RequestMapping("getUnitAndRootDepartment")
    WorkflowResponse getUnitAndRootDepartment(@RequestBody GetUnitAndRootDepartmentArg arg);

    @RequestMapping("saveUserDelegates")
    WorkflowResponse saveUserDelegates(@RequestBody SaveUserDelegatesArg arg);

    @RequestMapping("getBusinessCalendar")
    WorkflowResponse getBusinessCalendar(@RequestBody GetBusinessCalendarArg arg);

    @RequestMapping("saveWorkflowCalendar")
    WorkflowResponse saveWorkflowCalendar(@RequestBody SaveWorkflowCalendarArg arg);

    @RequestMapping("getInitialHoliday")
    WorkflowResponse getInitialHoliday(@RequestBody GetInitialHolidayArg arg);

    /**
     * This is the only operation whose argument type comes from cn.fenrovex.agp.service.model.email
     * and not from this module's model package.
     */
    @RequestMapping("sendMsg")
    WorkflowResponse sendMsg(@RequestBody SendArgument arg);

    /**
     * queryCoTaskUsers and createCoTask share the three selector strings; createCoTask also
     * carries the chosen CoTaskUser list and a note.
     */
    @RequestMapping("queryCoTaskUsers")
    WorkflowResponse queryCoTaskUsers(@RequestBody QueryCoTaskArg arg);

    @RequestMapping("createCoTask")
    WorkflowResponse createCoTask(@RequestBody CreateCoTaskArg arg);

    @RequestMapping("getFlowInfo")
    WorkflowResponse getFlowInfo(@RequestBody WorkflowArg arg);

    @RequestMapping("getFlowDefinition")
    WorkflowResponse getFlowDefinition(@RequestBody WorkflowArg arg);
}
