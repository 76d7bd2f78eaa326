/*
 * Holds the working state for one engine operation on a workflow instance: the instance itself,
 * its process, definition info and parsed definition (each loaded through the engine on first
 * use), the current execution, activity, state and task, a queue of pending activity items,
 * several parameter maps, and the next-step user selection. The constructor creates the maps and
 * an UpdateList that points back to this context; buildWorkflowContext then attaches the instance
 * and any definition info already at hand. applyTask or applyActivityInstance pick the current
 * execution and state out of the instance's own lists and resolve the activity from the
 * definition. An instance must be attached before the lazy getters, createExecution or either
 * apply method run, and toXml needs an apply call first because it reads every current object.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.ArgumentNullException;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agpflow.apicore.model.NextStepUsersResult;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionType;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.StateInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.TimerInfo;
import cn.fenrovex.agpflow.engine.entity.UpdateList;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ProcessDefinition;
import cn.fenrovex.agpflow.engine.entity.process.TransitionInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.model.NextStepUsers;
import cn.fenrovex.agpflow.engine.model.PendingStatus;
import cn.fenrovex.agpflow.engine.util.AgpLogHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class WorkflowContext {
    /**
     * Key of the fallback user group: isSetNextStepUser and getNextStepUser look for a group under
     * the requested activity id first and use the group under this key only when that one is
     * absent or empty.
     */
    public static final String NotSpecifyActivityId = "-1"; // 动态组配合判断的Id，-1表示不指定活动，否则可指定下一步为指定Id的活动


    /**
     * Source of every service used here; getExecuteService, the lazy definition getters and
     * setNextStepUserToWorkflowContext all call through it, so it must be set before they run.
     */
    private IAgpflowEngine engine;
    /**
     * Assigned a fresh GeneralUtil.javaUUID value by the constructor; setContextId can replace it.
     */
    private String contextId;                                  //  本次Context的ID，随机生成
    private Activity currentActivity;                          //当前节点的Activity对象
    private PendingActivityItem currentPendingItem;            //当前的PendingItem
    /**
     * Chosen by applyTask or applyActivityInstance by matching execution id; while it is null,
     * getExecutionId returns null and the split task getters return an empty string.
     */
    private ExecutionInfo currentExecution;                    //当前的执行对象
    private ActivityInstanceInfo currentActivityInstance;      //当前的跟踪对象
    private StateInfo currentState;                            //当前的状态对象
    /**
     * applyTask sets this and currentFromTask to the same task; clearCurrentFromWorkItem clears
     * only currentFromTask.
     */
    private TaskInfo currentTask;                              //当前的待办任务对象
    private TaskInfo currentFromTask;                          //当前的来源任务对象

    private UserInfo currentUser;                              //当前的用户对象
    private boolean isEnd;                                     //是否为流程结束节点

    /**
     * addPendingItem inserts at index 0, so the newest item is always first.
     */
    private List<PendingActivityItem> pendingItems;            //当前所有待处理的事项
    private Map<String, Object> data;                          //合并的数据
    private Map<String, Object> vars;                          //保存从路由中返回的参数
    private Map<String, String> globalParams;                  //所有全局变量
    /**
     * Not created by the constructor, so this stays null until setJudgeParams is called; UIValues
     * behaves the same way.
     */
    private Map<String, String> judgeParams;                   //服务处理后的返回值

    /**
     * Filled by setNextStepUserToWorkflowContext or setNextStepUser; while null, both next-step
     * queries report that no users were chosen.
     */
    private NextStepUsers nextStepActivityUsers;          // 下一步节点的用户列表
    private Map<String, String> UIValues;                      //当前的UI参数
    private TimerInfo timer;                                     //当前节点为Timer时上下文描述的Timer参数
    private String instanceId;                                 //当前的流程实例ID
    private String note;                                       //当前流程操作人的审批意见
    private boolean force;                                     //是否强制提交

    /**
     * A HashSet, so users that compare equal are kept only once however many times they are added.
     */
    private Set<TaskUserInfo> eventUsers = new HashSet<>();                 // 上下文参与的用户
    /**
     * Built by the constructor with a back-reference to this context; setCurrentAppId writes
     * through to it and so needs it to be non-null.
     */
    private UpdateList updateList;
    private boolean nestingFlag = false;                       // 上下文是否是从嵌套引擎中创建

    private InstanceInfo instanceInfo;
    private ProcessInfo process;
    /**
     * This field, process and definition act as caches: their getters load a value through the
     * engine only while the field is null.
     */
    private ProcessDefinitionInfo definitionInfo;
    private ProcessDefinition definition;

    private String currentAppId;                               //当前的应用编号
    private String currentBrhNo;                               //当前的操作机构
    private String currentCfigId;                              //当前的定义编号
    private String currentSplitId;                             //当前的分割号
    private String currentCodeVersion;                         //当前的流程版本编号

    /**
     * A null collection is ignored; otherwise users join those already collected and are never
     * removed here.
     */
    public void addEventUsers(Collection<TaskUserInfo> users) {
        if (users != null)
            eventUsers.addAll(users);
    }


    /**
     * Reports a missing execution by printing a stack trace and returning null instead of
     * throwing, so callers must handle null.
     */
    public String getExecutionId() {
        if (this.getCurrentExecution() != null) {

            return this.getCurrentExecution().getExecutionId();
        } else {
            new Exception("执行ID为空").printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the app id both here and in the update list so the two stay in step.
     */
    public void setCurrentAppId(String currentAppId) {
        this.currentAppId = currentAppId;
        this.updateList.setCurrentAppId(currentAppId);
    }


    /**
     * When instance is null the call only prints the error and returns, leaving the context
     * unchanged. Definition info and process info are stored only when present; otherwise
     * getDefinitionInfo and getProcessInfo load them later from the instance's ids.
     */
    public void buildWorkflowContext(InstanceInfo instance, ProcessDefinitionInfo definitionInfo, UserInfo user) {

        if (instance == null) {
            new ArgumentNullException("instance").printStackTrace();
            return;
        }

        // setInstance also copies the instance id into instanceId.
        this.setInstance(instance);
        this.currentUser = user;

        if (definitionInfo != null) {

            this.setDefinitionInfo(definitionInfo);

            if (definitionInfo.getProcessInfo() != null) {
                this.setProcessInfo(definitionInfo.getProcessInfo());
            }
        }

        // A failure while logging is printed and swallowed so it cannot stop the build.
        try {
            AgpLogHelper.logInfo(AgpLogHelper.currentLog(), instance.getInstanceState());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both split task getters return an empty string rather than null when there is no current
     * execution.
     */
    public String getCurrentSplitTaskId() {
        return currentExecution == null ? "" : currentExecution.getSplitTaskId();
    }

    public String getCurrentSubSplitTaskId() {
        return currentExecution == null ? "" : currentExecution.getSubSplitTaskId();
    }

    public String getCurrentUserId() {
        if (currentUser != null)
            return currentUser.getUserId();
        else
            return "";
    }

    public String getCurrentFromTaskId() {
        if (currentFromTask != null)
            return currentFromTask.getTaskId();
        else
            return "";
    }

    public IExecuteService getExecuteService() {
        return getEngine().executeService();
    }


    /**
     * Any exception, including the one from a missing instance, is printed and turned into a null
     * result.
     */
    public InstanceState getInstanceState() {
        try {
            return this.getInstance().getInstanceState();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public InstanceInfo getInstance() {
        return this.instanceInfo;
    }

    /**
     * The value is dereferenced at once, so it must not be null; unlike setInstanceInfo this also
     * updates instanceId.
     */
    public void setInstance(InstanceInfo value) {
        this.instanceId = value.getInstanceId();
        this.instanceInfo = value;
    }

    public ProcessInfo getProcessInfo() {
        // Loaded by the instance's process id on the first call; if the lookup returns null, the
        // next call tries again.
        if (process == null)
            process = this.getEngine().bussDataService().definitionData().getProcessById(this.getInstance().getProcessId());
        return process;
    }

    public void setProcessInfo(ProcessInfo value) {
        process = value;
    }


    public ProcessDefinitionInfo getDefinitionInfo() {
        // Loaded by the instance's process definition id when the field is still null.
        if (definitionInfo == null)
            definitionInfo = this.getEngine().bussDataService().definitionData()
                    .getProcessDefinitionInfoById(this.getInstance().getProcessDefinitionId());
        return definitionInfo;
    }

    public void setDefinitionInfo(ProcessDefinitionInfo value) {
        definitionInfo = value;
    }


    public ProcessDefinition getDefinition() {

        // Loads the definition only when definition info can be resolved, which may itself trigger
        // a load; if none exists, null is returned. Any exception from the definition service is
        // printed and rethrown wrapped in AppException.
        if (this.definition == null && this.getDefinitionInfo() != null) {
            String definitionId = this.getInstance().getProcessDefinitionId();
            try {
                this.definition = this.getEngine().definitionService().getProcessDefinitionByDefinitionId(definitionId);
            } catch (Exception e) {
                e.printStackTrace();
                throw new AppException(e);
            }
        }
        return this.definition;

    }

    public void setDefinition(ProcessDefinition value) {
        definition = value;
    }


    /**
     * 在流程实例中创建一个Execution
     */
    public ExecutionInfo createExecution(ExecutionInfo parentExecution, ExecutionType type) {

        // The new execution is only returned; it is not added to the instance's execution list
        // here.
        ExecutionInfo execution = new ExecutionInfo();
        execution.setInstanceId(this.getInstance().getInstanceId());
        execution.setParent(parentExecution);
        execution.setCreatedBy(this.getCurrentUserId());
        execution.setExecutionType(type);

        // An instance-level execution records its own id as the instance execution id; any other
        // type takes the parent's id, so parentExecution must be non-null in that case.
        if (type == ExecutionType.InstanceExecution) {
            execution.setInstanceExecutionId(execution.getExecutionId());
        } else {
            execution.setInstanceExecutionId(parentExecution.getExecutionId());
        }

        return execution;
    }

    /**
     * judgeParams, UIValues, timer and nextStepActivityUsers are left null here; only data, vars,
     * globalParams, pendingItems and updateList are created.
     */
    public WorkflowContext(IAgpflowEngine engine) {
        this.contextId = GeneralUtil.javaUUID();
        this.data = new HashMap<>();
        this.vars = new HashMap<>();
        this.globalParams = new HashMap<>();
        this.pendingItems = new ArrayList<>();
        this.updateList = new UpdateList();
        this.updateList.setContext(this);

        this.engine = engine;

    }

    public IAgpflowEngine getEngine() {
        return engine;
    }

    public void addPendingItem(PendingActivityItem item) {
        this.getPendingItems().add(0, item);
    }

    public void clearCurrentFromWorkItem() {
        this.currentFromTask = null;
    }

    public void clearSubSplitTask() {


    }

    /**
     * 设置节点实例信息，补充当前执行上下文信息
     */
    public void applyActivityInstance(ActivityInstanceInfo actInstance) throws Exception {

        // currentExecution is replaced before the check, so a failed lookup leaves it null while
        // the other current fields keep their old values. Unlike applyTask, this never sets
        // currentTask or currentFromTask.
        this.currentExecution = CollectionUtil.findOne(this.getInstance().getExecutionInfos(),
                t -> t.getExecutionId().equals(actInstance.getExecutionId()));

        if (this.currentExecution == null) throw new Exception("任务信息缺失。无执行上下文信息。");

        this.currentActivityInstance = actInstance;
        // currentState is null if no state in the instance matches the activity instance id.
        this.currentState = CollectionUtil.findOne(this.getInstance().getStateInfos(),
                t -> t.getActivityInstanceId().equals(actInstance.getActivityInstanceId()));
        // getDefinition may throw AppException if the definition cannot be loaded.
        this.currentActivity = this.getDefinition().getActivity(actInstance.getActivityId());

    }

    /**
     * 设置当前任务信息，补充当前执行上下文信息
     */
    public void applyTask(TaskInfo task) throws Exception {

        // Matches the task's execution id against the instance's execution list and throws when
        // none is found, as applyActivityInstance does.
        this.currentExecution = CollectionUtil.findOne(this.getInstance().getExecutionInfos(),
                t -> t.getExecutionId().equals(task.getExecutionId()));

        if (this.currentExecution == null)
            throw new Exception("任务信息缺失。无执行上下文信息。");
        // The activity instance is taken from the task object itself, while the state is looked up
        // in the instance by the task's activity instance id.
        this.currentActivityInstance = task.getActivityInstance();
        this.currentState = CollectionUtil.findOne(this.getInstance().getStateInfos(),
                t -> t.getActivityInstanceId().equals(task.getActivityInstanceId()));
        this.currentActivity = this.getDefinition().getActivity(task.getActivityId());
        // Makes the task both the current task and the from task, and getCurrentFromTaskId then
        // returns its task id.
        this.setContextByWorkItem(task);
        AgpLogHelper.logInfo(AgpLogHelper.currentLog(), task);
    }


    private void setContextByWorkItem(TaskInfo task) {
        this.currentTask = task;

        this.currentFromTask = task;
    }

    /**
     * Null input is ignored, and a parse that returns null keeps any earlier selection, so only a
     * real result replaces it.
     */
    public void setNextStepUserToWorkflowContext(NextStepUsersResult nextStepUsers) {
        if (nextStepUsers == null)
            return;
        NextStepUsers next = this.engine.executeService().parseNextStepActivityUsers(nextStepUsers, this.getDefinition());
        if (next != null) this.nextStepActivityUsers = next;
    }

    /**
     * Checks the activities list for the requested id, then the group stored under it. Example: if
     * the activities list holds only "-1" with a two-user group and "A5" is asked for, the first
     * check fails and the fallback check returns true.
     */
    public boolean isSetNextStepUser(String activityId) {

        if (nextStepActivityUsers != null)
            if (CollectionUtil.any(nextStepActivityUsers.getActivities(), t -> t.ActivityId.equals(activityId))) {

                if (nextStepActivityUsers.getActivityUsers().get(activityId).getCount() > 0)
                    return true;
            }

        if (nextStepActivityUsers != null)
            if (CollectionUtil.any(nextStepActivityUsers.getActivities(), t -> t.ActivityId.equals(WorkflowContext.NotSpecifyActivityId))) {

                if (nextStepActivityUsers.getActivityUsers().get(WorkflowContext.NotSpecifyActivityId).getCount() > 0)
                    return true;
            }

        return false;
    }

    /**
     * Unlike isSetNextStepUser, this checks the user map directly, not the activities list. A
     * group must have a count above zero to be returned; otherwise the "-1" group is tried, and
     * null means neither has users.
     */
    public DynamicGroup getNextStepUser(String activityId) {

        if (nextStepActivityUsers != null) {
            if (nextStepActivityUsers.getActivityUsers().get(activityId) != null
                    && nextStepActivityUsers.getActivityUsers().get(activityId).getCount() > 0) {
                return nextStepActivityUsers.getActivityUsers().get(activityId);
            }
            if (nextStepActivityUsers.getActivityUsers().get(NotSpecifyActivityId) != null
                    && nextStepActivityUsers.getActivityUsers().get(NotSpecifyActivityId).getCount() > 0) {
                return nextStepActivityUsers.getActivityUsers().get(NotSpecifyActivityId);
            }
        }

        return null;
    }


    /**
     * Stores the given selection as it is, with no parsing through the execute service.
     */
    public void setNextStepUser(NextStepUsers nextStepUsers) {

        this.setNextStepActivityUsers(nextStepUsers);

    }

    /**
     * Reads the instance, current activity, activity instance and state without null checks, so it
     * belongs after applyTask or applyActivityInstance. CurrentTraceId holds the activity instance
     * id and CurrentActivityInstanceId holds the state id.
     */
    public String toXml() {

        Document doc = DocumentFactory.getInstance().createDocument();
        Element root = doc.addElement("WorkflowContext");

        root.addElement("InstanceId").setText(getInstance().getInstanceId());
        root.addElement("ProcessId").setText(getInstance().getProcessId());

        root.addElement("CurrentExecutionId").setText(this.getExecutionId());
        root.addElement("CurrentActivityId").setText(this.getCurrentActivity().getActivityId());
        root.addElement("CurrentTraceId").setText(this.getCurrentActivityInstance().getActivityInstanceId());
        root.addElement("CurrentActivityInstanceId").setText(this.getCurrentState().getStateId());

        root.addElement("CurrentUserId").setText(this.getCurrentUserId());

        if (nextStepActivityUsers != null) {
            // The next-step users XML goes in as element text, so dom4j escapes its markup rather
            // than nesting it as elements.
            root.addElement("NextStepUsersXml").setText(nextStepActivityUsers.toXml());
        }

        // Returns the root element's XML only, without a document declaration.
        return root.asXML();
    }


    public String getContextId() {
        return contextId;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public PendingActivityItem getCurrentPendingItem() {
        return currentPendingItem;
    }

    public ExecutionInfo getCurrentExecution() {
        return currentExecution;
    }

    public ActivityInstanceInfo getCurrentActivityInstance() {
        return currentActivityInstance;
    }

    public StateInfo getCurrentState() {
        return currentState;
    }

    public TaskInfo getCurrentTask() {
        return currentTask;
    }

    public TaskInfo getCurrentFromTask() {
        return currentFromTask;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public List<PendingActivityItem> getPendingItems() {
        return pendingItems;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Map<String, Object> getVars() {
        return vars;
    }

    public Map<String, String> getGlobalParams() {
        return globalParams;
    }

    public Map<String, String> getJudgeParams() {
        return judgeParams;
    }

    public NextStepUsers getNextStepActivityUsers() {
        return nextStepActivityUsers;
    }

    public Map<String, String> getUIValues() {
        return UIValues;
    }

    public TimerInfo getTimer() {
        return timer;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getNote() {
        return note;
    }

    public boolean isForce() {
        return force;
    }

    public Set<TaskUserInfo> getEventUsers() {
        return eventUsers;
    }

    public UpdateList getUpdateList() {
        return updateList;
    }

    public boolean isNestingFlag() {
        return nestingFlag;
    }

    public InstanceInfo getInstanceInfo() {
        return instanceInfo;
    }

    public ProcessInfo getProcess() {
        return process;
    }

    public String getCurrentAppId() {
        return currentAppId;
    }

    public String getCurrentBrhNo() {
        return currentBrhNo;
    }

    public String getCurrentCfigId() {
        return currentCfigId;
    }

    public String getCurrentSplitId() {
        return currentSplitId;
    }

    public String getCurrentCodeVersion() {
        return currentCodeVersion;
    }

    // Setters

    public void setEngine(IAgpflowEngine engine) {
        this.engine = engine;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void setCurrentPendingItem(PendingActivityItem currentPendingItem) {
        this.currentPendingItem = currentPendingItem;
    }

    public void setCurrentExecution(ExecutionInfo currentExecution) {
        this.currentExecution = currentExecution;
    }

    public void setCurrentActivityInstance(ActivityInstanceInfo currentActivityInstance) {
        this.currentActivityInstance = currentActivityInstance;
    }

    public void setCurrentState(StateInfo currentState) {
        this.currentState = currentState;
    }

    public void setCurrentTask(TaskInfo currentTask) {
        this.currentTask = currentTask;
    }

    public void setCurrentFromTask(TaskInfo currentFromTask) {
        this.currentFromTask = currentFromTask;
    }

    public void setCurrentUser(UserInfo currentUser) {
        this.currentUser = currentUser;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public void setPendingItems(List<PendingActivityItem> pendingItems) {
        this.pendingItems = pendingItems;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void setVars(Map<String, Object> vars) {
        this.vars = vars;
    }

    public void setGlobalParams(Map<String, String> globalParams) {
        this.globalParams = globalParams;
    }

    public void setJudgeParams(Map<String, String> judgeParams) {
        this.judgeParams = judgeParams;
    }

    public void setNextStepActivityUsers(NextStepUsers nextStepActivityUsers) {
        this.nextStepActivityUsers = nextStepActivityUsers;
    }

    public void setUIValues(Map<String, String> UIValues) {
        this.UIValues = UIValues;
    }

    public void setTimer(TimerInfo timer) {
        this.timer = timer;
    }

    /**
     * Changes only the stored id; instanceInfo and the lazily loaded definition objects are left
     * as they are.
     */
    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    /**
     * Replaces the whole set; later addEventUsers calls add to the new set.
     */
    public void setEventUsers(Set<TaskUserInfo> eventUsers) {
        this.eventUsers = eventUsers;
    }

    public void setUpdateList(UpdateList updateList) {
        this.updateList = updateList;
    }

    public void setNestingFlag(boolean nestingFlag) {
        this.nestingFlag = nestingFlag;
    }

    /**
     * Unlike setInstance, this leaves instanceId unchanged.
     */
    public void setInstanceInfo(InstanceInfo instanceInfo) {
        this.instanceInfo = instanceInfo;
    }

    /**
     * Writes the same field as setProcessInfo, so a later getProcessInfo returns this value
     * without loading.
     */
    public void setProcess(ProcessInfo process) {
        this.process = process;
    }

    public void setCurrentBrhNo(String currentBrhNo) {
        this.currentBrhNo = currentBrhNo;
    }

    public void setCurrentCfigId(String currentCfigId) {
        this.currentCfigId = currentCfigId;
    }

    public void setCurrentSplitId(String currentSplitId) {
        this.currentSplitId = currentSplitId;
    }

    public void setCurrentCodeVersion(String currentCodeVersion) {
        this.currentCodeVersion = currentCodeVersion;
    }

    /**
     * 等待被处理的项目
     */
    public static class PendingActivityItem {
        /**
         * Activity definition that is waiting to be processed.
         */
        public cn.fenrovex.agpflow.engine.entity.process.Activity Activity;                             //待处理的节点，是节点定义对象
        /**
         * ToBeExecute unless the two-argument constructor is given another status.
         */
        public PendingStatus Status;
        /**
         * Both source lists start empty in every constructor; the five-argument constructor adds
         * one activity instance and one state.
         */
        public List<ActivityInstanceInfo> FromTraces;
        public List<StateInfo> FromStates;
        public TransitionInfo FromTransition;
        public ExecutionInfo Execution;

        public PendingActivityItem(cn.fenrovex.agpflow.engine.entity.process.Activity activity) {
            this(activity, PendingStatus.ToBeExecute);
        }

        public PendingActivityItem(cn.fenrovex.agpflow.engine.entity.process.Activity activity, PendingStatus status) {
            this.Activity = activity;
            this.Status = status;
            this.FromTraces = new ArrayList<>();
            this.FromStates = new ArrayList<>();
        }

        /**
         * A null fromActivityInstance is printed and the constructor returns early, leaving
         * Execution, FromTransition and both lists unset or empty. A null fromState is printed but
         * still appended, so FromStates can then hold a null entry.
         */
        public PendingActivityItem(cn.fenrovex.agpflow.engine.entity.process.Activity activity,
                                   ExecutionInfo execution,
                                   ActivityInstanceInfo fromActivityInstance,
                                   StateInfo fromState,
                                   TransitionInfo fromTransition) {

            this(activity, PendingStatus.ToBeExecute);

            if (fromActivityInstance == null) {
                new ArgumentNullException("fromActivityInstance").printStackTrace();
                return;
            }

            if (fromState == null) {
                new ArgumentNullException("fromState").printStackTrace();
            }

            this.Execution = execution;
            this.FromTraces.add(fromActivityInstance);
            this.FromStates.add(fromState);
            this.FromTransition = fromTransition;
        }


    }

}
