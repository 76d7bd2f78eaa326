/*
 * Declares the workflow operations offered to callers: starting and automatically starting flows,
 * acting on tasks (submit, return, withdraw, reassign, transfer, cancel, co-tasks), acting on
 * whole instances (cancel, close, suspend, activate, jump to an activity) and queries over tasks,
 * users, activities and trace graphs. Every operation takes a single argument object and returns a
 * WorkflowResponse, so callers handle all results through one type whatever the action.
 * Instance-level actions and several queries share the generic WorkflowArg, while the other
 * operations each have their own argument type.
 */
package cn.fenrovex.agpflow.api.service;

import cn.fenrovex.agp.service.model.email.SendArgument;
import cn.fenrovex.agpflow.apicore.model.AutoStartFlowArg;
import cn.fenrovex.agpflow.apicore.model.CreateCoTaskArg;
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

/**
 * 流程引擎服务接口
 *
 **/

public interface IAgpFlowService {
    /**
     * 启动流程 接口
     * @param arg 启动流程参数
     * @return
     */
    WorkflowResponse StartWorkflow(StartWorkflowArg arg);

    /**
     * 提交流程任务
     * @param arg 提交任务参数
     * @return
     */
    WorkflowResponse SubmitTask(SubmitTaskArg arg);

    /**
     * 获得下一步
     * @param arg
     * @return
     */
    WorkflowResponse QueryNextStepUsers(QueryNextStepUserArg arg);

    /**
     *  撤回任务
     * @return
     */
    WorkflowResponse ReturnTask(ReturnTaskArg returnTaskArg);
    /**
     *  查询可以撤回的结点
     * @return
     */
    WorkflowResponse QueryReturnTask(QueryReturnTaskArg arg);

    /**
     * 预约回退
     * @param arg
     * @return
     */
    WorkflowResponse CompleteTaskAndReturnComeback(ReturnComebackArg arg);

    /**
     * 取回任务
     * @return
     */
    WorkflowResponse WithdrawTask(WithdrawTaskArg withdrawTaskArg);
    /**
     *查询改派用户
     * @param arg
     * @return
     */
    WorkflowResponse QueryReassignUsers(QueryReassignUserArg arg);

    /**
     * 改派任务
     * @param arg
     * @return
     */
    WorkflowResponse ReassignWorkItem(ReassignTaskArg arg);

    /**
     * 任意跳转
     *
     * @return
     */
    WorkflowResponse GotoActivity(GotoActivityArg arg);
    /**
     * 实例节点处理
     *
     * @return
     */
    WorkflowResponse RunInstanceActivity(RunInstanceActivityArg arg);
    /**
     *  撤销流程
     * @return
     */
    WorkflowResponse CancelWorkflow(WorkflowArg actionArg);
    /**
     *  关闭流程
     * @return
     */
    WorkflowResponse CloseWorkflow(WorkflowArg actionArg);
    /**
     *  挂起流程
     * @return
     */
    WorkflowResponse SuspendFlowInstance(WorkflowArg actionArg);
    /**
     *  激活流程
     * @return
     */
    WorkflowResponse ActivateFlowInstance(WorkflowArg actionArg);

    /**
     * 获取流程审批轨迹图
     * @return
     */
    WorkflowResponse GetFlowTraceGraph(GetFlowTraceGraphArg flowTraceGraphArg);

    /**
     * 查询待办
     *
     * @return
     */
    WorkflowResponse queryTask(WorkflowArg actionArg);
    /**
     * 查询已办
     * @return
     */
    WorkflowResponse queryTaskDone(WorkflowArg actionArg);

    /**
     * Takes a GetBusinessCalendarArg and, like every other operation here, returns its result
     * wrapped in a WorkflowResponse rather than as a dedicated type, so callers must read it out
     * of that response.
     */
    WorkflowResponse GetBusinessCalendar(GetBusinessCalendarArg arg);


    /**
     * 任务自启动流程
     * @return
     */
    WorkflowResponse AutoStartFlow(AutoStartFlowArg arg);

    /**
     * 根据查询条件获得流程定义节点
     *

     * @return
     */
    WorkflowResponse GetActivityByIds(GetActivityByIdsArg arg);
    /**
     * 根据查询条件获得执行中的流程节点
     *

     * @return
     */
    WorkflowResponse GetExecActivityByIds(WorkflowArg getExecActivityByIdsArg);



    /**
     * 任务委托转发
     *
     * @param wfTransferTaskArg
     * @return
     */
    WorkflowResponse WFTransferTask(WFTransferTaskArg wfTransferTaskArg);

    /***
     * 取消任务
     *
     * @param wFCancelTaskArg
     * @return
     */
    WorkflowResponse CancelTask(WFCancelTaskArg wFCancelTaskArg);

    /**
     * 发消息
     *
     * @param sendArgument
     * @return
     */
    WorkflowResponse sendMsg(SendArgument sendArgument);

    /**
     * 查询协办任务
     *
     * @param coTaskRequest
     * @return
     */
    WorkflowResponse queryCoTask(QueryCoTaskArg coTaskRequest);
    /**
     * 创建协办任务
     *
     * @param coTaskRequest
     * @return
     */
    WorkflowResponse createCoTask(CreateCoTaskArg coTaskRequest);

}
