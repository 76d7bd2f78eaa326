package cn.fenrovex.agpflow.engine.core;
import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.apicore.model.QueryReassignUserArg;
import cn.fenrovex.agpflow.apicore.model.ReassignTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReassignUser;
import cn.fenrovex.agpflow.apicore.model.ReassignUsers;
import cn.fenrovex.agpflow.apicore.model.ReturnActivity;
import cn.fenrovex.agpflow.apicore.model.ReturnGroup;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskUsers;
import cn.fenrovex.agpflow.apicore.model.ReturnUser;
import cn.fenrovex.agpflow.engine.IEventDealerService;
import cn.fenrovex.agpflow.engine.ITaskService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.StateInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInnerStatus;
import cn.fenrovex.agpflow.engine.entity.TaskInnerType;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserType;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.EventType;
import cn.fenrovex.agpflow.engine.entity.process.MessageSendMoment;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.model.DynamicGroupItem;
import cn.fenrovex.agpflow.engine.model.ReturnDynamicGroup;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUserItem;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUsers;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("defaultITaskService")
public class TaskService extends BaseService implements ITaskService {

    @Override
    public ReassignUsers queryReassignUsers(QueryReassignUserArg arg) throws Exception{
        String userSelectorType = arg.getUserSelectorType();
        if(StringUtils.equals(userSelectorType,"2")){
            // 从数据库中读取的信息要完整
            TaskInfo task = getWorkItemWithTaskAndTrace(arg.getTaskId(), arg.getFlowId());
            UserInfo user = getEngine().bussDataService().managerData().getUserById(arg.getUserId());
            WorkflowContext context =getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);
            String where = getEngine().executeService().getSqlById(arg.getSelectorFilterId());
            ISqlParamService sqlParamService = ServiceContext.find(ISqlParamService.class);
            IEncoder encoder = new Encoder.SqlEncoder();
            if (StringUtils.isNotBlank(where)) {
                where = sqlParamService.replaceWorkflowInstanceParam(context,context.getInstanceInfo(), where, encoder);
                where = sqlParamService.replaceParam(where, context.getInstance().getRecordTokens(), encoder);
            }

            String groupId = task.getDynamicGroup();
            Map<String, String> params = new HashMap<String, String>();
            ParamUtility.addParam(params, "PAM_WFNEXTNODEID", task.getActivityId());
            ParamUtility.addParam(params, "PAM_WFNEXTGROUPID", groupId);
            String dealerType = arg.getDealerType();
            DynamicGroup dynamicGroup = new DynamicGroup();
            if (StringUtils.equalsIgnoreCase(dealerType,"SYS_ROLE")) {
                List<RoleInfo> roles = context.getEngine().bussDataService().managerData().getRoleInfos(where);
                for (RoleInfo role : roles) {
                    dynamicGroup.addRoleToGroup(groupId, role);
                }
            }
            else if (StringUtils.equalsIgnoreCase(dealerType,"SYS_USERS")) {
                List<UserInfo> users = context.getEngine().bussDataService().managerData().getUserInfos(where);
                dynamicGroup.addUserToGroup(groupId, users);
            }
            else if (StringUtils.equalsIgnoreCase(dealerType,"SYS_UNITDEPART")) {
                List<UnitDepartmentInfo> departments = context.getEngine().bussDataService().managerData().getDepartmentInfos(where);
                for (UnitDepartmentInfo dept : departments) {
                    dynamicGroup.addDepartmentToGroup(groupId, dept);
                }
            }
            return fromDynamicGroupToReassignUsers(dynamicGroup);
        }
        return null;
    }

    public static ReassignUsers fromDynamicGroupToReassignUsers(DynamicGroup dynamicGroup){
        ReassignUsers reassignUsers = new ReassignUsers();
        for(DynamicGroupItem groupItem : dynamicGroup.GroupItems){
            List<UnitDepartmentInfo>departments = groupItem.getDepartments();
            for (UnitDepartmentInfo dept: departments) {
                ReassignUser userElem = new ReassignUser();
                userElem.setUserId(dept.getDepartId());
                userElem.setUserName(dept.getDepName());
                userElem.setUserType(TaskUserType.Department.getValue());
                reassignUsers.getUsers().add(userElem);
            }

            List<RoleInfo> roles = groupItem.getRoles();
            for (RoleInfo role: roles) {
                ReassignUser userElem = new ReassignUser();
                userElem.setUserId(role.getRoleId());
                userElem.setUserName(role.getRoleName());
                userElem.setUserType(TaskUserType.Role.getValue());
                reassignUsers.getUsers().add(userElem);
            }

            List<UserInfo> users = groupItem.getUsers();
            for (UserInfo user: users) {
                ReassignUser userElem = new ReassignUser();
                userElem.setUserId(user.getUserId());
                userElem.setUserName(user.getUserName());
                userElem.setUserType(TaskUserType.User.getValue());
                reassignUsers.getUsers().add(userElem);
            }
        }
        return reassignUsers;
    }

    @Override
    public void reassignTask(String workItemId, String processId, ReassignTaskArg arg) throws Exception {
        // 1,验证 重新分配人员
        String userIds = arg.getUserIds();
        String roleIds = arg.getRoleIds();
        ReassignUsers reassignUsers = arg.getReassignUsers();
        if (StringUtils.isEmpty(userIds) && StringUtils.isEmpty(roleIds) && (reassignUsers == null || reassignUsers.getUsers().isEmpty())) {
            throw new WorkflowException("转派的用户或角色不能为空");
        }
        // 2,验证 任务ID
        TaskInfo task = getWorkItemWithTaskAndTrace(workItemId, processId); // 从数据库中读取的信息要完整
        if (task == null) {
            throw new WorkflowException("任务不存在");
        }
        List<String> lstUserIds = new ArrayList<String>();
        // 3,解析 用户
        if (!StringUtils.isEmpty(userIds)) {
            lstUserIds.addAll(StringUtils.stringToList(userIds, ','));
        }
        List<String> lstRoleIds = new ArrayList<String>();
        // 4,解析 角色
        if (!StringUtils.isEmpty(roleIds)) {
            lstRoleIds.addAll(StringUtils.stringToList(roleIds, ','));
        }
        // 5,构造上下文
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, task.getInstance(), (UserInfo) null);
        context.applyTask(task);
        // 6,锁定实例
        getEngine().executeService().lockWorkflowInstance(context);
        // 7,执行转派
        if(reassignUsers != null && !reassignUsers.getUsers().isEmpty()) {
            reassignTask(context,task, reassignUsers);
        }else {
            reassignTask(context, task, lstUserIds, lstRoleIds);
        }
        // 8,发送通知
        getEngine().executeService().sendNotification(context, context.getCurrentActivity(), task,
                MessageSendMoment.TaskReassign);
        // 9,解锁实例
        getEngine().executeService().unlockInstance(context);
    }

    private void reassignTask(WorkflowContext context, TaskInfo task, ReassignUsers reassignUsers) throws Exception {
        if (!task.canProcess()) {
            throw new WorkflowException("任务已经处理完成");
        }
        if (reassignUsers.getUsers().isEmpty()) {
            throw new WorkflowException("转派的用户或角色不能为空");
        }
        this.clearOldTaskUsers(context, task);
        // 处理人员
        List<TaskUserInfo> taskusers = new ArrayList<TaskUserInfo>();
        for (ReassignUser user : reassignUsers.getUsers()) {
            TaskUserInfo userItem = new TaskUserInfo();
            userItem.setUserId(user.getUserId());
            userItem.setUserName(user.getUserName());
            userItem.setUserType(user.getUserType());
            taskusers.add(userItem);
        }
        task.addTaskUsers(context, taskusers);

        this.updateWorkItemUserNames(task);

        // 更新待办任务信息
        this.updateWorkItem(context, task, false);
        for (TaskUserInfo tui : task.getTaskUsers()) {
            tui.set_TableName(context.getProcessInfo().getTaskUserTable());
            context.getUpdateList().insert(tui);
        }
    }

    private void clearOldTaskUsers(WorkflowContext context, TaskInfo task){
        // 设置对象状态
        task.setTaskInnerStatus(TaskInnerStatus.New);
        task.setUserId(null);
        task.setSignOn(null);
        task.setGrantorId(null);
        for (TaskUserInfo tui : task.getTaskUsers()) {
            tui.set_TableName(context.getProcessInfo().getTaskUserTable());
            context.getUpdateList().remove(tui);
        }
        task.getTaskUsers().clear();
    }

    public void reassignTask(WorkflowContext context, TaskInfo task, List<String> userIds, List<String> roleIds) throws Exception {
        if (!task.canProcess()) {
            throw new WorkflowException("任务已经处理完成");
        }
        // 处理人员
        List<UserInfo> users = getEngine().bussDataService().managerData().getUserByIds(userIds);
        List<RoleInfo> roles = getEngine().bussDataService().managerData().getRoleByIds(roleIds);
        if ((users == null || users.size() == 0) && (roles == null || roles.size() == 0)) {
            throw new WorkflowException("转派的用户或角色不能为空");
        }
        this.clearOldTaskUsers(context, task);

        if (users != null) {
            for (UserInfo user : users) {
                TaskUserInfo userItem = new TaskUserInfo();
                userItem.setTask(task);
                userItem.setUser(user);
                task.getTaskUsers().add(userItem);
            }
        }
        if (roles != null) {
            for (RoleInfo role : roles) {
                TaskUserInfo userItem = new TaskUserInfo();
                userItem.setTask(task);
                userItem.setRole(role);
                task.getTaskUsers().add(userItem);
            }
        }
        this.updateWorkItemUserNames(task);
        // 更新待办任务信息
        this.updateWorkItem(context, task, false);
        for (TaskUserInfo tui : task.getTaskUsers()) {
            tui.set_TableName(context.getProcessInfo().getTaskUserTable());
            context.getUpdateList().insert(tui);
        }
    }

    @Override
    public void returnToActivity(ReturnTaskArg arg) throws Exception {
        String workItemId = arg.getTaskId();
        String processId = arg.getProcessId();
        String toActivityId = arg.getToActivityId(); // 目标节点ID
        String returnType = arg.getReturnType();// 返回类型，0表示上一节点，1表示目标节点，2表示指定用户
        String operatorUserId = arg.getUserId();
        ReturnTaskUsers returnTaskUsers = arg.getReturnTaskUsers();
        String userSelectorType = arg.getUserSelectorType();

        TaskInfo task = getWorkItemWithTaskAndTrace(workItemId, processId);
        UserInfo user = getEngine().bussDataService().managerData().getUserById(operatorUserId);
        if (task.getTaskInnerType() == TaskInnerType.CompensateWorkItem) {
            throw new WorkflowException("补偿任务不能回退.");
        }
        if (task.getTaskInnerType() == TaskInnerType.DispatchWorkItem) {
            throw new WorkflowException("指派的任务不能回退");
        }
        if (task.getTaskInnerType() == TaskInnerType.CooperateWorkItem) {
            throw new WorkflowException("协作任务不能回退");
        }

        if (toActivityId != null && task.getActivityId().equals(toActivityId)) {
            throw new WorkflowException("不能回退到当前节点");
        }

        // 构造上下文,上下文的各个节点要填充完整
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, task.getInstance(), user);
        this.checkExistAndAcceptIt(context, task, user);
        context.applyTask(task); // 应用任务
        // 设定流转意见
        context.setNote(arg.getNote());

        getEngine().executeService().lockWorkflowInstance(context);
        boolean onlyCompleteUser = StringUtils.isBlank(userSelectorType) || StringUtils.equals(userSelectorType, "0");

        if (!StringUtils.isEmpty(returnType) && !returnType.equals("0")) {
            if ("1".equals(returnType)) {
                // 回退到目标节点,自动选择回退用户
                ReturnToActivityUsers queryResult = queryReturnToActivityUsers(task.getInstance(), task,
                        toActivityId, "1", user, onlyCompleteUser);
                this.returnToActivityByActivityUsers(context, task, queryResult, user);
            } else if ("2".equals(returnType)) {
                if (returnTaskUsers == null) {
                    throw new WorkflowException("未指定回退的活动和用户");
                }
                this.returnToActivityByActivityUsersXml(context, task, returnTaskUsers, user);
            } else {
                throw new WorkflowException("参数错误[returnType]");
            }
        } else {
            // 回退到上节点
            ReturnToActivityUsers queryResult = queryReturnToActivityUsers(task.getInstance(), task, "", "0",
                    user, onlyCompleteUser);
            this.returnToActivityByActivityUsers(context, task, queryResult, user);
        }

        // 执行回退事件
        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeTaskEvent(context, task, EventType.TaskRollback);
        // 更新实例状态并输出日志
        context.getUpdateList().update(task.getInstance().getInstanceState());
        log.info(task.getInstance().getInstanceState().toDebugString());

        // 解锁实例
        getEngine().executeService().unlockInstance(context);
    }

    private void returnToActivityByActivityUsersXml(WorkflowContext context, TaskInfo fromTask, ReturnTaskUsers returnTaskUsers, UserInfo user) throws Exception {
        if (returnTaskUsers == null || returnTaskUsers.activities == null || returnTaskUsers.activities.size() == 0) {
            throw new WorkflowException("请选择要回退的用户");
        }

        ReturnToActivityUsers activityUsers = this.parseReturnToActivityUsers(context, returnTaskUsers);
        this.returnToActivityByActivityUsers(context, fromTask, activityUsers, user);
    }

    /**
     * 将封装好的节点数据转换成类
     *
     * @param context
     * @param returnUsers
     * @return
     * @throws Exception
     */
    public ReturnToActivityUsers parseReturnToActivityUsers(WorkflowContext context, ReturnTaskUsers returnUsers)
            throws Exception {
        if (returnUsers == null) {
            return null;
        }
        ReturnToActivityUsers activityUsers = new ReturnToActivityUsers();

        ReturnTaskUsers root = returnUsers;
        for (ReturnActivity activityElem : root.activities) {

            String activityId = activityElem.activityId;
            if (StringUtils.isEmpty(activityId)) {
                continue;
            }
            ReturnToActivityUserItem activityUserItem = new ReturnToActivityUserItem();
            Activity activity = context.getDefinition().getActivity(activityId);
            activityUserItem.Activity = activity;
            for (ReturnGroup groupElem : activityElem.groups) {
                ReturnDynamicGroup dynamicGroup = new ReturnDynamicGroup();
                String groupId = groupElem.groupId;
                String groupName = groupElem.groupName;
                String toTaskId = groupElem.toTaskId;
                dynamicGroup.ToTask = CollectionUtil.findOne(context.getInstance().getTaskDoneInfos(),t->t.getTaskId().equals(toTaskId)).toTaskInfo();
                dynamicGroup.GroupId = groupId;
                dynamicGroup.GroupName = groupName;
                dynamicGroup.ToTaskId = toTaskId;
                for (ReturnUser userElem : groupElem.users) {
                    Integer userType = userElem.getUserType();
                    if (null != userType && userType != TaskUserType.User.ordinal()) {//非用户
                        if (userType == TaskUserType.Role.ordinal()) {//表示角色
                            String roleId = userElem.userId;
                            RoleInfo r = context.getEngine().bussDataService().managerData().getRoleById(roleId);
                            dynamicGroup.addRoleToGroup(groupId,r);
                        } else if(userType == TaskUserType.Department.ordinal()){//部门
                            String deptId = userElem.userId;
                            UnitDepartmentInfo dept = context.getEngine().bussDataService().managerData()
                                    .getDepartmentById(deptId);
                            dynamicGroup.addDepartmentToGroup(groupId, dept);
                        }
                    }else {
                        String userId = userElem.userId;
                        UserInfo u = context.getEngine().bussDataService().managerData()
                                .getUserById(userId);
                        dynamicGroup.addUserToGroup(groupId,u);
                    }
                }
                activityUserItem.DynamicGroups.add(dynamicGroup);
            }
            if (activityUserItem.DynamicGroups.size() == 0) {
                continue;
            }
            activityUsers.activityUserItems.add(activityUserItem);
        }

        if (activityUsers.activityUserItems.size() == 0) {
            throw new WorkflowException("回退参数不正确，未指定回退的环节");
        }

        return activityUsers;
    }

    /**
     * 可回退到的节点查询
     * @param instance
     * @param task
     * @param toActivityId
     * @param returnType
     * @param user 上下文中的用户要完整
     * @param onlyCompleteUser
     * @return
     * @throws Exception
     */
    public ReturnToActivityUsers queryReturnToActivityUsers(InstanceInfo instance, TaskInfo task,
                                                            String toActivityId, String returnType, UserInfo user,
                                                            boolean onlyCompleteUser) throws Exception {
        List<StateInfo> previousActIns;
        if (StringUtils.isEmpty(returnType) || "0".equals(returnType)) {//如果是退到上一个节点
            previousActIns = getPreviousActivityInstance(instance, task);
        } else if ("1".equals(returnType)) {//如果是向后退
            previousActIns = getSpanPreviousActivityInstance(instance, task, toActivityId);
            if (previousActIns != null) {
                CollectionUtil.distinct(previousActIns);
            }
        } else {
            throw new WorkflowException("参数错误[returnType]");
        }
        if (previousActIns == null || previousActIns.size() == 0) {
            throw new WorkflowException("找不到回退的目标结点");
        }

        // 构造上下文
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, instance,
                user);

        ReturnToActivityUsers returnActivityUsers = new ReturnToActivityUsers();
        for (StateInfo fromIns : previousActIns) {
            String fromTraceId = fromIns.getActivityInstanceId();
            TaskInfo toTask = getCanReturnWorkItemByTraceId(instance, fromTraceId);
            ReturnToActivityUsers itemActivityUsers = prepareReturnUsersForActivity(context, instance, toTask,
                    onlyCompleteUser);
            returnActivityUsers.MergeActivityUsers(itemActivityUsers);
        }
        returnActivityUsers.RemoveCanNotReturnToActivity();
        if (returnActivityUsers.isEmpty()) {
            throw new WorkflowException("目标结点不可回退");
        } else {
            return returnActivityUsers;
        }
    }

    private ReturnToActivityUsers prepareReturnUsersForActivity(WorkflowContext context, InstanceInfo instance,
                                                                TaskInfo toTask, boolean onlyCompleteUser) throws Exception {
        return prepareReturnUsersForActivity(context, instance, toTask, onlyCompleteUser, false);
    }

}
