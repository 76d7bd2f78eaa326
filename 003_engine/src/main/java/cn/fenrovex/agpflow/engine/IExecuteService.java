/*
 * Declares the contract the workflow engine uses to run instances: moving through activities and
 * transitions, locking and unlocking an instance, creating tasks, resolving participants,
 * evaluating conditions, running timers and sending notifications. Most operations take a
 * WorkflowContext, which is the state handed from one call to the next, so a caller builds one
 * with a buildWorkflowContext overload and passes that same object through the later steps. The
 * interface extends IAgpflowEngine.IWFService, so implementations are engine services of that
 * kind. Most methods declare throws Exception, so callers must catch or propagate any failure.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agpflow.apicore.model.NextStepUsersResult;
import cn.fenrovex.agpflow.apicore.model.RunInstanceActivityArg;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.InsStartInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.SplitTaskData;
import cn.fenrovex.agpflow.engine.entity.StateInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TimerInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.MessageSendMoment;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantUserType;
import cn.fenrovex.agpflow.engine.entity.process.ProcessDefinition;
import cn.fenrovex.agpflow.engine.entity.process.TransitionInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.model.NextStepUsers;

import java.util.List;
import java.util.Map;

public interface IExecuteService extends IAgpflowEngine.IWFService {

    void initializeActivity(WorkflowContext context) throws Exception;

    void completeActivity(WorkflowContext context) throws Exception;

    void goToNextTransition(WorkflowContext context) throws Exception;

    void goToSelfTransition(WorkflowContext context) throws Exception;

    void addStateTransition(WorkflowContext context, StateInfo stateInfo) throws Exception;

    void markCanIgnoreWorkItemNotExecute(WorkflowContext context) throws Exception;

    boolean checkAllSubSplitBranchCompleted(WorkflowContext context);

    void lockWorkflowInstance(WorkflowContext context) throws Exception;

    /**
     * Three overloads start execution from different inputs: an activity id, a flow id with an
     * InsStartInfo.WorkflowStartType, or a WorkflowContext.PendingActivityItem.
     */
    void startExecuteWorkflow(WorkflowContext context, String activityId) throws Exception;

    void startExecuteWorkflow(WorkflowContext context, String flowId, InsStartInfo.WorkflowStartType type)
        throws Exception;

    void startExecuteWorkflow(WorkflowContext context, WorkflowContext.PendingActivityItem item) throws Exception;

    void unlockAndCheckInstanceEnd(WorkflowContext context) throws Exception;

    void unlockInstance(WorkflowContext context) throws Exception;

    void handelUnlockInstance(WorkflowContext context) throws Exception;

    void checkTransferInstanceDataToHisTable(WorkflowContext context) throws Exception;

    List<SplitTaskData> getSplitTaskDataWhenSplitTaskOnCreate(WorkflowContext context) throws Exception;

    void createTaskForManualActivity(WorkflowContext context) throws Exception;

    /**
     * The overloads narrow from full input to none: with a ProcessDefinitionInfo, without one,
     * with only a user id in place of a UserInfo, and with no arguments. None declares a checked
     * exception, and the first three take a parent context as well as the instance.
     */
    WorkflowContext buildWorkflowContext(WorkflowContext parentContext, InstanceInfo instanceInfo,
        ProcessDefinitionInfo definitionInfo, UserInfo userInfo);

    WorkflowContext buildWorkflowContext(WorkflowContext parentContext, InstanceInfo instanceInfo, UserInfo userInfo);

    WorkflowContext buildWorkflowContext(WorkflowContext parentContext, InstanceInfo instanceInfo, String userId);

    WorkflowContext buildWorkflowContext();

    /**
     * Variables are passed as String-to-String maps, so typed values must be turned into text
     * before evaluation. Each result is a plain boolean.
     */
    boolean evaluateParticipantCondition(WorkflowContext context, ParticipantInfo participant,
        Map<String, String> variables) throws Exception;

    boolean evaluateCondition(WorkflowContext context, String condition, Map<String, String> variables,
        TaskInfo taskInfo) throws Exception;

    /**
     * This overload identifies the instance by process id and instance id in place of a context
     * and task, so it can be called without a WorkflowContext.
     */
    boolean evaluateCondition(String processId, String instanceId, String condition, Map<String, String> variables)
        throws Exception;

    void addUserToListByParticipantType(WorkflowContext context, ParticipantInfo participant, DynamicGroup group)
        throws Exception;

    void validateBusinessProcess(WorkflowContext context, TaskInfo taskInfo, UserInfo userInfo) throws Exception;

    void continueExecuteWorkflow(WorkflowContext context, String activityId) throws Exception;

    /**
     * One overload reads an already built NextStepUsersResult and declares no checked exception.
     * The other takes the raw String, and only that String form declares throws Exception.
     */
    NextStepUsers parseNextStepActivityUsers(NextStepUsersResult result, ProcessDefinition definition);

    NextStepUsers parseNextStepActivityUsers(String nextStepUsers, ProcessDefinition definition) throws Exception;

    NextStepUsers queryNextStepActivities(WorkflowContext context) throws Exception;

    /**
     * Takes an existing NextStepUsers together with the instance id and the source and target
     * activity ids, and returns a NextStepUsers.
     */
    NextStepUsers queryNextStepUsers(WorkflowContext context, NextStepUsers users, String instanceId,
        String sourceActivityId, String activityId) throws Exception;

    void executeActivityTimer(TimerInfo timerInfo) throws Exception;

    void runInstanceActivity(RunInstanceActivityArg arg) throws Exception;

    void createPrimaryTaskForManualCountSignActivity(WorkflowContext context) throws Exception;

    /**
     * Both overloads return a DynamicGroup, the same type that addUserToListByParticipantType
     * receives. One selects participants by ParticipantUserType, and the other takes an explicit
     * participant list plus a String variable map.
     */
    DynamicGroup getParticipants(WorkflowContext context, ParticipantUserType userType) throws Exception;

    DynamicGroup getParticipants(WorkflowContext context, List<ParticipantInfo> participants,
        Map<String, String> variables) throws Exception;

    void runCompensateBusiness(WorkflowContext context, String businessId) throws Exception;

    /**
     * cacheRegion is a raw List, so the compiler does not check its element type.
     */
    void clearCache(String cacheKey, List cacheRegion);

    void createTaskForCountSignActivity(WorkflowContext context) throws Exception;

    List<TransitionInfo> getNextTransitions(WorkflowContext context) throws Exception;

    SplitTaskData calculateDelayActivitySplit(WorkflowContext context, String activityId) throws Exception;

    void updateCacheAndDb(WorkflowContext context) throws Exception;

    void sendNotification(WorkflowContext context, Activity activity, TaskInfo taskInfo, MessageSendMoment moment)
        throws Exception;

    void initTimers() throws Exception;

    void autoSendEmail() throws Exception;

    void goToNextTransitionForStartWorkflow(WorkflowContext context) throws Exception;

    /**
     * Like clearCache, this declares no checked exception, and it returns the SQL text as a
     * String.
     */
    String getSqlById(String sqlId);

    void continueExecuteParentInstance(WorkflowContext context) throws Exception;

    /**
     * 创建ActivityInstance :设置instanceId,ProcessId,Id,Status
     */
    ActivityInstanceInfo createActivityInstance(WorkflowContext context);

    /**
     * 创建待办工作项（协助）(加入到cache，如果需要插入到数据库需自行调用)
     *
     * @param cooperateUsers ：协助人员
     * @param title          ：待办标题
     * @return TaskInstance : 设置TaskType,Title,Status,ProcessId,InstanceId,ActivityId, AssigningTime
     */
    TaskInfo createCooperateWorkItem(WorkflowContext context, String activityId, Integer sequence, String receivedUser,
        String cooperateUsers, String title);

    /**
     * judgeConditionBegin and judgeConditionEnd both take only the context, return nothing and
     * declare no checked exception.
     */
    void judgeConditionBegin(WorkflowContext context);

    void judgeConditionEnd(WorkflowContext context);

}
