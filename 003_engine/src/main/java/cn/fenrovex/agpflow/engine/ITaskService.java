/*
 * Declares the task-level contract: submitting, querying, reassigning, returning, withdrawing,
 * transferring and cancelling tasks, plus instance-wide cancel, close, suspend and activate calls
 * and the scheduled due-day and reminder runs. Some entry points take request argument objects or
 * plain ids. Others take a WorkflowContext with already loaded TaskInfo and UserInfo. Next-step
 * and return-target queries return NextStepUsers and ReturnToActivityUsers, which a caller can use
 * before submitting or returning.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agpflow.apicore.model.CoTaskUsers;
import cn.fenrovex.agpflow.apicore.model.CreateCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.GetActivityByIdsArg;
import cn.fenrovex.agpflow.apicore.model.QueryCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.QueryNextStepUserArg;
import cn.fenrovex.agpflow.apicore.model.QueryReassignUserArg;
import cn.fenrovex.agpflow.apicore.model.QueryReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReassignTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReassignUsers;
import cn.fenrovex.agpflow.apicore.model.ReturnComebackArg;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.SubmitTaskArg;
import cn.fenrovex.agpflow.apicore.model.WFCancelTaskArg;
import cn.fenrovex.agpflow.apicore.model.WFTransferTaskArg;
import cn.fenrovex.agpflow.apicore.model.WorkflowArg;
import cn.fenrovex.agpflow.engine.entity.HistoryTaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.model.ActivityData;
import cn.fenrovex.agpflow.engine.model.NextStepUsers;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUsers;
import cn.fenrovex.agpflow.engine.model.SubmitTaskResult;

import java.util.List;
import java.util.Map;

public interface ITaskService extends IAgpflowEngine.IWFService {

    /**
     * submitTaskWithQuery returns a SubmitTaskResult, while submitTask returns nothing and needs
     * the acting user id as a separate argument.
     */
    SubmitTaskResult submitTaskWithQuery(SubmitTaskArg arg) throws Exception;

    void submitTask(WorkflowArg arg, String userId) throws Exception;

    void completeNormalWorkItemAndSplitTask(WorkflowContext context, TaskInfo taskInfo, UserInfo userInfo)
        throws Exception;

    void insertTaskWithUser(WorkflowContext context, TaskInfo taskInfo) throws Exception;

    String getSrcUserId();

    List<TaskInfo> queryTask(WorkflowArg arg);

    List<HistoryTaskInfo> queryHistoryTaskInfo(WorkflowArg arg);

    boolean autoSubmitWorkItem(WorkflowContext context, TaskInfo taskInfo) throws Exception;

    WorkflowContext buildQueryNextStepUsersContext(TaskInfo taskInfo, UserInfo userInfo, Map<String, String> variables)
        throws Exception;

    /**
     * There are two queryNextStepUsers overloads: one takes task, user and activity ids, and the
     * other takes a loaded TaskInfo and UserInfo. Both also take a String variable map and a
     * QueryNextStepUserArg.
     */
    NextStepUsers queryNextStepUsers(String taskId, String userId, String activityId, Map<String, String> variables,
        QueryNextStepUserArg arg) throws Exception;

    NextStepUsers queryNextStepUsers(TaskInfo taskInfo, UserInfo userInfo, Map<String, String> variables,
        QueryNextStepUserArg arg) throws Exception;

    /**
     * The boolean force flag is passed through to the implementation together with the target
     * activity id.
     */
    void goToActivity(WorkflowArg arg, String activityId, boolean force) throws Exception;

    ReassignUsers queryReassignUsers(QueryReassignUserArg arg) throws Exception;

    CoTaskUsers queryCoTaskUsers(QueryCoTaskArg arg) throws Exception;

    void reassignTask(String taskId, String userId, ReassignTaskArg arg) throws Exception;

    void returnToActivity(ReturnTaskArg arg) throws Exception;

    ReturnToActivityUsers queryReturnToActivityUsers(String taskId, String userId, String instanceId,
        String activityId, String targetActivityId) throws Exception;

    ReturnToActivityUsers queryReturnSelectorActivityUsers(ReturnToActivityUsers users, QueryReturnTaskArg arg)
        throws Exception;

    void completeTaskAndReturnComeback(ReturnComebackArg arg) throws Exception;

    void withdrawTask(String taskId, String userId, Integer sequence, String reason) throws Exception;

    /**
     * These four instance lifecycle calls share the same (instanceId, userId, reason) signature.
     */
    void cancelWorkflow(String instanceId, String userId, String reason) throws Exception;

    void closeWorkflow(String instanceId, String userId, String reason) throws Exception;

    void suspendWorkflow(String instanceId, String userId, String reason) throws Exception;

    void activateWorkflow(String instanceId, String userId, String reason) throws Exception;

    /**
     * Only autoCalculateDueDay takes an argument, an int count of days; autoRemind and
     * expiredRemind take none.
     */
    void autoCalculateDueDay(int days) throws Exception;

    void autoRemind() throws Exception;

    void expiredRemind() throws Exception;

    void checkExistAndAcceptIt(WorkflowContext context, TaskInfo taskInfo, UserInfo userInfo) throws Exception;

    void doSubmitTask(WorkflowContext context, TaskInfo taskInfo, UserInfo userInfo) throws Exception;

    /**
     * checkCanSplit and isSplitTaskTable declare no checked exception, so callers need no try
     * block for them.
     */
    void checkCanSplit(TaskInfo taskInfo);

    boolean isSplitTaskTable();

    /**
     * Both table-name getters take a processId, so the name returned can differ from one process
     * to another.
     */
    String getTodoTaskTableName(String processId);

    String getTaskDoneTableName(String processId);

    /**
     * doTransferTask and updateDealResult declare no checked exception, unlike doCancelTask and
     * createCoTask.
     */
    void doTransferTask(WFTransferTaskArg arg);

    void updateDealResult(TaskInfo sourceTask, TaskInfo targetTask);

    void doCancelTask(WFCancelTaskArg arg) throws Exception;

    void createCoTask(CreateCoTaskArg arg) throws Exception;

    /**
     * These two methods start with a capital letter, unlike the other members, and callers must
     * match that spelling.
     */
    List<ActivityData> GetReturnActivityByIds(GetActivityByIdsArg arg) throws Exception;

    List<ActivityData> GetExecActivityByIds(WorkflowArg arg) throws Exception;

}
