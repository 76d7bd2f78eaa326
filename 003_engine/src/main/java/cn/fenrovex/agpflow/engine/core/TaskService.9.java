package cn.fenrovex.agpflow.engine.core;
import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.apicore.model.CoTaskUser;
import cn.fenrovex.agpflow.apicore.model.CoTaskUsers;
import cn.fenrovex.agpflow.apicore.model.CreateCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.GetActivityByIdsArg;
import cn.fenrovex.agpflow.apicore.model.QueryCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.WFCancelTaskArg;
import cn.fenrovex.agpflow.apicore.model.WorkflowArg;
import cn.fenrovex.agpflow.engine.IEventDealerService;
import cn.fenrovex.agpflow.engine.ITaskService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.entity.InstanceStatus;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.StateInfo;
import cn.fenrovex.agpflow.engine.entity.TaskDoneInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInnerType;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserType;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ActivityType;
import cn.fenrovex.agpflow.engine.entity.process.EventType;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantUserType;
import cn.fenrovex.agpflow.engine.entity.process.ProcessDefinition;
import cn.fenrovex.agpflow.engine.model.ActivityData;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.model.DynamicGroupItem;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUserItem;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUsers;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("defaultITaskService")
public class TaskService extends BaseService implements ITaskService {
    public void doCancelTask(WFCancelTaskArg arg) throws Exception {

        TaskInfo task = getWorkItemWithTaskAndTrace(arg.getTaskId(), arg.getFlowId());
        InstanceInfo instance = task.getInstance();
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, instance, arg.getUserId());
        boolean cando = getEngine().executeService().evaluateCondition(context, arg.getCanDoIf(), null, task);
        if (!cando) {
            super.log.info("取消条件 : " + arg.getCanDoIf());
            throw new WorkflowException("不满足取消任务条件！");
        }

        getEngine().executeService().lockWorkflowInstance(context);
        task.cancelTask(GeneralUtil.Now(), arg.getUserId());
        completeTaskToDb(context, task);
        context.applyTask(task);

        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeTaskEvent(context, task, EventType.TaskCancel);

        executeFinishedActivityInsIfNeed(context, instance, task);

        getEngine().executeService().unlockAndCheckInstanceEnd(context);
    }

    private void executeFinishedActivityInsIfNeed(WorkflowContext context, InstanceInfo instance, TaskInfo task) throws Exception {
        List<TaskInfo> tasks = CollectionUtil.select(instance.getToDoTaskInfos(), t -> StringUtils.equals(t.getActivityInstanceId(), task.getActivityInstanceId()), t -> t);
        boolean activityInsFinished = false;
        if ((tasks == null) || tasks.isEmpty()) {
            activityInsFinished = true;
        }

        if (activityInsFinished) {
            task.getActivityInstance().finishTrace(GeneralUtil.Now(), context.getCurrentUserId());
            context.getUpdateList().update(task.getActivityInstance());
            instance.saveToInstanceState(task.getActivityInstance());

            boolean instanceFinished = false;
            List<ActivityInstanceInfo> actInsList = CollectionUtil.select(instance.getActivityInstanceInfos(), t -> !t.isFinish(), t -> t);
            if ((actInsList == null) || actInsList.isEmpty()) {
                instanceFinished = true;
            }

            if (instanceFinished) {

                instance.setCompletedOn(GeneralUtil.Now());
                instance.setCompletedBy(context.getCurrentUserId());
                instance.setInstanceStatus(InstanceStatus.Cancel);
                context.getUpdateList().update(instance);
                cancelActivityTimer(context, null);

                IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
                eventDealerService.executeWorkflowEvent(context, EventType.WorkflowCancel);
            }
        }
    }

    public CoTaskUsers queryCoTaskUsers(QueryCoTaskArg arg) throws Exception {
        TaskInfo task = getWorkItemWithTaskAndTrace(arg.getTaskId(), arg.getFlowId());
        UserInfo user = getEngine().bussDataService().managerData().getUserById(arg.getUserId());
        checkExist(task, user);

        String userSelectorType = arg.getUserSelectorType();
        if (StringUtils.equals(userSelectorType, "2")) {

            WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);

            String where = getEngine().executeService().getSqlById(arg.getSelectorFilterId());
            ISqlParamService sqlParamService = ServiceContext.find(ISqlParamService.class);
            IEncoder encoder = new Encoder.SqlEncoder();
            if (StringUtils.isNotBlank(where)) {
                where = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstanceInfo(), where, encoder);
                where = sqlParamService.replaceParam(where, context.getInstance().getRecordTokens(), encoder);
            }
            String groupId = task.getDynamicGroup();
            Map<String, String> params = new HashMap<String, String>();
            ParamUtility.addParam(params, "PAM_WFNEXTNODEID", task.getActivityId());
            ParamUtility.addParam(params, "PAM_WFNEXTGROUPID", groupId);

            String dealerType = arg.getDealerType();
            DynamicGroup dynamicGroup = new DynamicGroup();
            if (StringUtils.equalsIgnoreCase(dealerType, "SYS_ROLE")) {
                List<RoleInfo> roles = context.getEngine().bussDataService().managerData().getRoleInfos(where);
                for (RoleInfo role : roles) {
                    dynamicGroup.addRoleToGroup(groupId, role);
                }
            } else if (StringUtils.equalsIgnoreCase(dealerType, "SYS_USERS")) {
                List<UserInfo> users = context.getEngine().bussDataService().managerData().getUserInfos(where);
                dynamicGroup.addUserToGroup(groupId, users);
            } else if (StringUtils.equalsIgnoreCase(dealerType, "SYS_UNITDEPART")) {
                List<UnitDepartmentInfo> departments = context.getEngine().bussDataService().managerData().getDepartmentInfos(where);
                for (UnitDepartmentInfo dept : departments) {
                    dynamicGroup.addDepartmentToGroup(groupId, dept);
                }
            }

            return fromDynamicGroup(dynamicGroup);
        } else {
            return null;
        }
    }

    public static CoTaskUsers fromDynamicGroup(DynamicGroup dynamicGroup) {

        CoTaskUsers reassignUsers = new CoTaskUsers();
        for (DynamicGroupItem groupItem : dynamicGroup.GroupItems) {

            List<UnitDepartmentInfo> departments = groupItem.getDepartments();
            for (UnitDepartmentInfo dept : departments) {
                CoTaskUser userElem = new CoTaskUser();
                userElem.setUserId(dept.getDepartId());
                userElem.setUserName(dept.getDepName());
                userElem.setUserType(TaskUserType.Department.getValue());
                reassignUsers.getUsers().add(userElem);
            }

            List<RoleInfo> roles = groupItem.getRoles();
            for (RoleInfo role : roles) {
                CoTaskUser userElem = new CoTaskUser();
                userElem.setUserId(role.getRoleId());
                userElem.setUserName(role.getRoleName());
                userElem.setUserType(TaskUserType.Role.getValue());
                reassignUsers.getUsers().add(userElem);
            }

            List<UserInfo> users = groupItem.getUsers();
            for (UserInfo userInfo : users) {
                CoTaskUser userElem = new CoTaskUser();
                userElem.setUserId(userInfo.getUserId());
                userElem.setUserName(userInfo.getUserName());
                userElem.setUserType(TaskUserType.User.getValue());
                reassignUsers.getUsers().add(userElem);
            }
        }
        return reassignUsers;
    }

    public void completeCooperateTask(WorkflowContext context, TaskInfo task, UserInfo user) throws Exception {
        Date now = GeneralUtil.Now();
        getEngine().executeService().validateBusinessProcess(context, task, user);
        task.completeWorkItem(user, now);
        completeTask(context, task);
        forceCloseChildWorkItems(context, task, now, user);
    }

    /**
     * 创建协作任务
     * 一次性生成所有协作对象的协作任务
     */
    public void createCoTask(CreateCoTaskArg arg) throws Exception {
        TaskInfo task = getWorkItemWithTaskAndTrace(arg.getTaskId(), arg.getProcessId(), true);
        UserInfo user = getEngine().bussDataService().managerData().getUserById(arg.getUserId());
        checkExist(task, user);

        String userSelectorType = arg.getUserSelectorType();
        if (StringUtils.isEmpty(userSelectorType) || StringUtils.equals(userSelectorType, "0")) {
            if ((arg.getActivityId() != null) && !CollectionUtil.any(task.getInstance().getToDoTaskInfos(), t -> t.getActivityId().equals(arg.getActivityId()))) {
                WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);
                Activity activity = context.getDefinition().getActivity(arg.getActivityId());
                throw new WorkflowException(String.format("流程环节[%s]未执行过，无法获得原处理人！", activity.ActivityName));
            }

            List<DynamicGroup> groups = queryCoTaskUsers(task.getInstance(), task, user, true, arg.getActivityId());
            cooperateTaskToUserByGroup(task, groups, arg.getActivityId(), arg.getNote(), user);
        } else if (StringUtils.equals(userSelectorType, "1")) {
            List<DynamicGroup> groups = queryCoTaskUsers(task.getInstance(), task, user, false, arg.getActivityId(), true);
            cooperateTaskToUserByGroup(task, groups, arg.getActivityId(), arg.getNote(), user);
        } else {
            List<CoTaskUser> users = arg.getUsers();
            cooperateTaskToUser(task, users, task.getActivityId(), arg.getNote(), user);
        }
    }

    private void cooperateTaskToUserByGroup(TaskInfo task, List<DynamicGroup> groups, String activityId, String node, UserInfo user) throws Exception {
        if ((groups == null) || groups.isEmpty()) {
            return;
        }

        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);
        context.applyTask(task);
        context.setCurrentActivity(context.getDefinition().getActivity(activityId));
        getEngine().executeService().lockWorkflowInstance(context);

        InstanceInfo instance = task.getInstance();
        for (DynamicGroup rgroup : groups) {
            for (DynamicGroupItem groupItem : rgroup.getGroupItems()) {

                final DynamicGroupItem groupItem1 = groupItem;
                TaskInfo existTask = CollectionUtil.findFirst(instance.getToDoTaskInfos(), t -> (t.getInnerTypeId() == TaskInnerType.CooperateWorkItem.getValue()) && t.getActivityId().equals(activityId) && t.getDynamicGroup().equals(groupItem1.getGroupId()));
                if (existTask != null) {
                    continue;
                }

                ActivityInstanceInfo actInsInfo = getEngine().executeService().createActivityInstance(context);
                if (context.getCurrentActivity().getActivityType() == ActivityType.ManualActivity) {
                    actInsInfo.set_TableName(context.getProcessInfo().getActivityInstanceTable());
                    context.getUpdateList().insert(actInsInfo);
                }
                context.getInstance().saveToInstanceState(actInsInfo);
                context.setCurrentActivityInstance(actInsInfo);
                String formId = getTaskFormId(context, context.getCurrentActivity().FormId);
                TaskInfo cooperateTask = getEngine().executeService().createCooperateWorkItem(context, "", 0, "", node, formId);

                cooperateTask.setParentTaskId(task.getTaskId());
                cooperateTask.setDynamicGroup((groupItem.getGroupId() == null) ? "" : groupItem.getGroupId());
                cooperateTask.setDynamicGroupName(groupItem.getGroupName());
                cooperateTask.setExecution(context.getCurrentExecution());

                cooperateTask.getTaskUsers().clear();
                List<TaskUserInfo> workItemUsers = new ArrayList<TaskUserInfo>();
                for (DynamicGroupItem.ParticipantItem item : groupItem.getItems()) {
                    TaskUserInfo itemUser = new TaskUserInfo();
                    itemUser.setUserId(item.getId());
                    itemUser.setUserName(item.getName());
                    itemUser.setTaskUserType(item.getType());
                    workItemUsers.add(itemUser);
                }
                cooperateTask.addTaskUsers(context, workItemUsers);

                cooperateTask.setAutoUpdateTitle(Convert.toBoolean(context.getCurrentActivity().getAutoUpdateTitle()) ? 1 : 0);

                context.getInstance().addToDoTask(context, cooperateTask);
            }
        }

        getEngine().executeService().unlockAndCheckInstanceEnd(context);
    }

    private void cooperateTaskToUser(TaskInfo task, List<CoTaskUser> users, String activityId, String node, UserInfo user) throws Exception {
        if ((users == null) || users.isEmpty()) {
            return;
        }

        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);
        context.applyTask(task);
        context.setCurrentActivity(context.getDefinition().getActivity(activityId));
        getEngine().executeService().lockWorkflowInstance(context);

        InstanceInfo instance = task.getInstance();
        for (CoTaskUser u : users) {
            final CoTaskUser u1 = u;
            TaskInfo existTask = CollectionUtil.findFirst(instance.getToDoTaskInfos(), t -> (t.getInnerTypeId() == TaskInnerType.CooperateWorkItem.getValue()) && t.getActivityId().equals(activityId) && t.getUserId().equals(u1.getUserId()));
            if (existTask != null) {
                continue;
            }

            ActivityInstanceInfo actInsInfo = getEngine().executeService().createActivityInstance(context);
            if (context.getCurrentActivity().getActivityType() == ActivityType.ManualActivity) {
                actInsInfo.set_TableName(context.getProcessInfo().getActivityInstanceTable());
                context.getUpdateList().insert(actInsInfo);
            }
            context.getInstance().saveToInstanceState(actInsInfo);
            context.setCurrentActivityInstance(actInsInfo);
            String formId = getTaskFormId(context, context.getCurrentActivity().FormId);
            TaskInfo cooperateTask = getEngine().executeService().createCooperateWorkItem(context, u.getUserId(), u.getUserType(), u.getUserName(), node, formId);

            cooperateTask.setParentTaskId(task.getTaskId());
            cooperateTask.setAutoUpdateTitle(Convert.toBoolean(context.getCurrentActivity().getAutoUpdateTitle()) ? 1 : 0);
            context.getInstance().addToDoTask(context, cooperateTask);
        }

        getEngine().executeService().unlockAndCheckInstanceEnd(context);
    }


    private String getTaskFormId(WorkflowContext context, String formSql) {
        return formSql;
    }

    private List<DynamicGroup> queryCoTaskUsers(InstanceInfo instance, TaskInfo task, UserInfo user, boolean onlyCompleteUser, String toActivityId) throws Exception {
        return queryCoTaskUsers(instance, task, user, onlyCompleteUser, toActivityId, false);
    }

    private List<DynamicGroup> queryCoTaskUsers(InstanceInfo instance, TaskInfo task, UserInfo user, boolean onlyCompleteUser, String toActivityId, boolean needDefault) throws Exception {
        toActivityId = StringUtils.isEmpty(toActivityId) ? task.getActivityId() : toActivityId;

        List<StateInfo> previousActIns = StringUtils.equalsIgnoreCase(toActivityId, task.getActInsId()) ? getPreviousActivityInstance(instance, task) : getSpanPreviousActivityInstance(instance, task, toActivityId);
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, instance, user);

        List<DynamicGroup> groups = new ArrayList<DynamicGroup>();

        for (StateInfo fromIns : previousActIns) {
            String fromTraceId = fromIns.getActivityInstanceId();

            TaskInfo toTask = getCanReturnWorkItemByTraceId(instance, fromTraceId);
            ReturnToActivityUsers itemActivityUsers = prepareReturnUsersForActivity(context, instance, toTask, onlyCompleteUser, true);

            for (ReturnToActivityUserItem ruser : itemActivityUsers.activityUserItems) {
                for (DynamicGroup group : ruser.DynamicGroups) {
                    groups.add(group);
                }
            }
        }

        if (groups.isEmpty() && needDefault) {
            context.setCurrentActivity(context.getDefinition().getActivity(toActivityId));

            DynamicGroup dynamicGroup = context.getEngine().executeService().getParticipants(context, ParticipantUserType.Participant);
            groups.add(dynamicGroup);
        }

        return groups;
    }

    public List<ActivityData> GetReturnActivityByIds(GetActivityByIdsArg arg) throws Exception {
        List<ActivityData> result = new ArrayList<ActivityData>();

        String flowId = arg.getFlowId();
        String taskId = arg.getTaskId();
        String activityIds = arg.getActivityIds();

        if (StringUtils.isBlank(flowId) || StringUtils.isBlank(activityIds)) {
            return result;
        } else {
            final List<String> activitiIds = StringUtils.stringToList(activityIds, ',');

            ProcessDefinitionInfo processdefinition = getEngine().instanceService().getProcessDefinitionInfo(flowId);
            ProcessDefinition definition = getEngine().definitionService().getProcessDefinitionByDefinitionId(processdefinition.getProcessDefinitionId());

            result = CollectionUtil.select(definition.Activities,
                    t -> activitiIds.contains(t.ActivityId),
                    t -> {
                        ActivityData actData = new ActivityData();
                        actData.setActivityId(t.ActivityId);
                        actData.setActivityName(t.ActivityName);
                        return actData;
                    });

            TaskInfo task = getEngine().bussDataService().taskData().getTaskById(taskId, flowId);
            if (task == null)
                throw new WorkflowException("任务不存在或者已经处理完毕");

            InstanceState state = getEngine().bussDataService().instanceData().getInstanceStateByInstanceId(task.getInstanceId(), flowId);
            if (state == null)
                throw new WorkflowException("流程实列数据不存在");

            InstanceInfo instance = state.getInstanceInfo();
            List<TaskDoneInfo> lstDone = instance.getTaskDoneInfos();

            //排除当前活动环节，只保留已经执行过的环节
            result = CollectionUtil.select(result, t -> !StringUtils.equalsIgnoreCase(t.getActivityId(), task.getActivityId()) && CollectionUtil.findFirst(lstDone, t1 -> StringUtils.equalsIgnoreCase(t1.getActivityId(), t.getActivityId())) != null, t -> t);

            return result;
        }
    }

    public List<ActivityData> GetExecActivityByIds(WorkflowArg arg) throws Exception {
        List<ActivityData> result = new ArrayList<ActivityData>();

        String flowId = arg.getFlowId();
        if (StringUtils.isBlank(flowId)) return result;

        ProcessDefinitionInfo definitionInfo = getEngine().instanceService().getProcessDefinitionInfo(flowId);
        ProcessDefinition definition = getEngine().definitionService().getProcessDefinitionByDefinitionId(definitionInfo.getProcessDefinitionId());

        if (definition.Activities != null) {
            for (Activity t : definition.Activities) {
                ActivityType type = t.ActivityType;
                if (type != null) {
                    if (type == ActivityType.EndActivity ||
                            type == ActivityType.SplitActivity ||
                            type == ActivityType.AutoActivity) continue;
                }
                ActivityData actData = new ActivityData();
                actData.setActivityId(t.ActivityId);
                actData.setActivityName(t.ActivityName);
                result.add(actData);
            }
        }
        CollectionUtil.orderBy(result, t1 -> Convert.toInteger(t1.getActivityId()));
        return result;
    }
}
