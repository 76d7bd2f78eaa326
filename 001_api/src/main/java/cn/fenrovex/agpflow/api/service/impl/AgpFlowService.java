/*
 * Exposes the workflow operations as a Spring service and hands each one to the EngineService
 * found in ServiceContext: starting, submitting, returning, withdrawing, reassigning, jumping,
 * cancelling, closing, suspending, activating, calendars, delegates, organisation trees, co-tasks
 * and notifications. Most public methods run their work through getEngine().run with a title and
 * the argument. Inside it they replace a blank or placeholder user id with the logged-in user and
 * save any third-party business data first. Then they either call the engine once or, when the id
 * field holds a comma-separated list, fan out through batchDo with a cloned argument per id.
 * Results are wrapped in WorkflowResponse.Success, and checked exceptions are rethrown as
 * AppException. Incoming arguments are mutated in place, for example userId and activityId.
 */
package cn.fenrovex.agpflow.api.service.impl;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.AssertHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.email.SendArgument;
import cn.fenrovex.agpflow.api.service.IAgpFlowService;
import cn.fenrovex.agpflow.apicore.model.AutoStartFlowArg;
import cn.fenrovex.agpflow.apicore.model.CoTaskUsers;
import cn.fenrovex.agpflow.apicore.model.CreateCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.GetActivityByIdsArg;
import cn.fenrovex.agpflow.apicore.model.GetBusinessCalendarArg;
import cn.fenrovex.agpflow.apicore.model.GetFlowTraceGraphArg;
import cn.fenrovex.agpflow.apicore.model.GetInitialHolidayArg;
import cn.fenrovex.agpflow.apicore.model.GetSubDepartmentAndUsersArg;
import cn.fenrovex.agpflow.apicore.model.GetUnitAndRootDepartmentArg;
import cn.fenrovex.agpflow.apicore.model.GotoActivityArg;
import cn.fenrovex.agpflow.apicore.model.InitialDelegateArg;
import cn.fenrovex.agpflow.apicore.model.NextStepActivity;
import cn.fenrovex.agpflow.apicore.model.NextStepGroup;
import cn.fenrovex.agpflow.apicore.model.NextStepUser;
import cn.fenrovex.agpflow.apicore.model.NextStepUsersResult;
import cn.fenrovex.agpflow.apicore.model.QueryCoTaskArg;
import cn.fenrovex.agpflow.apicore.model.QueryNextStepUserArg;
import cn.fenrovex.agpflow.apicore.model.QueryReassignUserArg;
import cn.fenrovex.agpflow.apicore.model.QueryReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReassignTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReassignUsers;
import cn.fenrovex.agpflow.apicore.model.ReturnActivity;
import cn.fenrovex.agpflow.apicore.model.ReturnComebackArg;
import cn.fenrovex.agpflow.apicore.model.ReturnGroup;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskUsers;
import cn.fenrovex.agpflow.apicore.model.ReturnUser;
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
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.IDefinitionService;
import cn.fenrovex.agpflow.engine.IThreePartyService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.action.SendEmailAction;
import cn.fenrovex.agpflow.engine.action.SendShortMsgAction;
import cn.fenrovex.agpflow.engine.core.EngineService;
import cn.fenrovex.agpflow.engine.entity.HistoryTaskInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserType;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.model.ActivityData;
import cn.fenrovex.agpflow.engine.model.BatchCallResult;
import cn.fenrovex.agpflow.engine.model.DelegateData;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.model.DynamicGroupItem;
import cn.fenrovex.agpflow.engine.model.GetBusinessCalendarResult;
import cn.fenrovex.agpflow.engine.model.GetFlowTraceGraphResult;
import cn.fenrovex.agpflow.engine.model.GetInitialHolidayResult;
import cn.fenrovex.agpflow.engine.model.InitialDelegateResult;
import cn.fenrovex.agpflow.engine.model.NextStepUsers;
import cn.fenrovex.agpflow.engine.model.NodeData;
import cn.fenrovex.agpflow.engine.model.ReturnDynamicGroup;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUserItem;
import cn.fenrovex.agpflow.engine.model.ReturnToActivityUsers;
import cn.fenrovex.agpflow.engine.model.StartFlowAction;
import cn.fenrovex.agpflow.engine.model.StartSubmitWorkflowResult;
import cn.fenrovex.agpflow.engine.model.StartWorkflowResult;
import cn.fenrovex.agpflow.engine.model.SubmitTaskResult;
import cn.fenrovex.agpflow.engine.model.calender.BusinessCalendarDTO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.springframework.stereotype.Service;

/**
 * 工作流统一服务接口实现类
 */
@Service("WorkflowServiceProvider")
public class AgpFlowService implements IAgpFlowService {
    /**
     * Used by batchDo to log each id that fails; getClass() makes a subclass log under its own
     * class name.
     */
    protected Logger log = LoggerFactory.getLogger(getClass());

    /**
     * 获取当前登录用户
     */
    protected String getCurrentUserId() {
        // Reads the user id from the static IThreePartyService accessor; called only when
        // needSetUser decides the argument's user must be replaced.
        String name = IThreePartyService.UserId();
        return name;
    }

    /**
     * 获取agpflow引擎
     */
    public IAgpflowEngine getEngine() {
        // Passes true for initTimers; every getEngine().run wrapper in this class goes through
        // here, while getFlowInfo and getFlowDefinition call the overload with false.
        return getEngine(true);
    }

    public IAgpflowEngine getEngine(boolean initTimers) {
        // Forwards the flag unchanged to ServiceContext, which returns the engine instance.
        return ServiceContext.getEngine(initTimers);
    }

    public EngineService getEngineService() {
        // Looked up on every call rather than cached in a field, so each operation gets whatever
        // EngineService ServiceContext currently holds.
        EngineService engineService = (EngineService) ServiceContext.findService(EngineService.class);
        // The lookup result goes through AssertHelper.notNull with a message naming the missing
        // service before it is returned.
        AssertHelper.notNull(engineService, "Can not find EngineService in ServiceContext !");
        return engineService;
    }

//region uitl

    /**
     * 判断是否需要替换为当前登录用户
     */
    private boolean needSetUser(String userId) {
        // True for a null or empty id, or for the literal placeholder token; for example "" gives
        // true and "u1" gives false, so an explicit user id is kept.
        return StringUtils.isEmpty(userId) || userId.equals("@@[U]LOGINUSERID@@");
    }

    /**
     * 是否批量处理调用
     */
    private boolean isBatchMode(String ids) {
        // A null id list is never batch mode, so callers fall through to the single-item path with
        // the null id.
        if (ids == null) {
            return false;
        }

        // Only a comma switches to batch mode: "t1" is handled directly, while "t1,t2" and even
        // "t1," go to batchDo, where any empty entry from the split is skipped.
        if (ids.contains(",")) {
            return true;
        }
        return false;
    }

    /**
     * 保存业务数据
     *
     * @param arg
     * @throws Exception
     */
    private void saveBusiData(WorkflowArg arg) throws Exception {
        // Nothing is written when the argument carries no data-save payload; every caller may
        // therefore call this unconditionally.
        if (arg.getDataSaveArgument() == null)
            return;
        //序列换否则json转换,会因为字段为null被过滤掉
        String argument = JSON.toJSONString(arg.getDataSaveArgument(), SerializerFeature.WriteMapNullValue);
        // The JSON string is handed to the third-party service; any exception propagates to the
        // caller, which wraps it in AppException.
        IThreePartyService.instance().saveDataSource(argument);
    }
//endregion

//region 启动流程

    /**
     * 启动流程
     */
    @Override
    public WorkflowResponse StartWorkflow(StartWorkflowArg arg) {
        //兼容
        if (StringUtils.isNotBlank(arg.getNodeId())) {
            // Runs before the engine call so that the single path and every per-id clone in batch
            // mode see the node id as the activity id.
            arg.setActivityId(arg.getNodeId());
        }

        // The user fill-in and saveBusiData inside this lambda run once for the whole request, not
        // once per batch id.
        WorkflowResponse response = getEngine().run((t) -> {
            if (needSetUser(arg.getUserId()))
                arg.setUserId(getCurrentUserId());

            //保存第三方数据
            try {
                // The checked exception from saveBusiData is turned into an unchecked AppException
                // because the lambda cannot throw checked exceptions.
                saveBusiData(arg);
            }
            catch (Exception e) {
                throw new AppException(e);
            }

            //批量处理
            if (isBatchMode(arg.getResInsId())) {
                // Batch mode is keyed on resInsId here, not on taskId as in the task operations.
                return batchDo(arg.getResInsId(), new Function<String, WorkflowResponse>() {
                    @Override
                    public WorkflowResponse apply(String t) {
                        try {
                            //克隆最新的实例
                            StartWorkflowArg options = (StartWorkflowArg) SerializeFactory.clone(arg, StartWorkflowArg.class);
                            // Each clone gets exactly one id from the list and is flagged as batch
                            // mode before it is started.
                            options.setResInsId(t);
                            options.setIsBatchMode(true);

                            return startWorkflow(options);
                        }
                        catch (Exception e) {
                            throw new AppException(e);
                        }
                    }
                }, "启动流程");
            }
            else {
                // A single or absent resInsId starts one workflow with the caller's argument
                // object itself.
                return startWorkflow(arg);
            }

        }, "启动流程", arg);
        // The run wrapper returns whatever the lambda produced: a BatchCallResult response in
        // batch mode, otherwise the start result response.
        return response;
    }

    /**
     * Chooses between save-only start and start-and-submit from the argument's action name.
     */
    private WorkflowResponse startWorkflow(StartWorkflowArg arg) {

        // A null action defaults to SaveStart; otherwise Enum.valueOf is used, which throws
        // IllegalArgumentException for a name that is not a StartFlowAction constant.
        StartFlowAction action = arg.getStartFlowAction() == null ? StartFlowAction.SaveStart : StartFlowAction.valueOf(arg.getStartFlowAction());

        switch (action) {
            case SaveStart: {
                return saveStartWorkflow(arg, this.getEngineService());
            }
            case SaveStartSubmit: {
                return saveStartSubmitWorkflow(arg, this.getEngineService());
            }
            default: {
                // Reached for any StartFlowAction constant other than the two handled above; the
                // message includes the action name.
                throw new WorkflowException(String.format("参数错误[action:%s]", action));
            }
        }
    }

    /**
     * 保存并启动流程
     *
     * @param arg
     * @return
     */
    private WorkflowResponse saveStartWorkflow(StartWorkflowArg arg, EngineService ws) {
        // The presence of an instance id decides between creating a new instance and updating an
        // existing one.
        String instanceId = arg.getInstanceId();
        String taskId = arg.getTaskId();
        if (StringUtils.isEmpty(instanceId)) {
            StartWorkflowResult result;
            try {
                // No instance yet: the engine saves and starts a new workflow and returns the new
                // instance and task ids.
                result = ws.saveStartWorkflow(arg);
            }
            catch (Exception e) {
                throw new AppException(e);
            }
            return WorkflowResponse.Success(result);
        }
        else {
            try {
                // An instance already exists, so only its code and name are refreshed from the
                // process id; no new start happens.
                ws.UpdateInstanceCodeAndName(instanceId, arg.getProcessId());
            }
            catch (Exception e) {
                throw new AppException(e);
            }

            // Echoes the caller's instance and task ids back in the same result shape as a fresh
            // start.
            StartWorkflowResult swfr = new StartWorkflowResult(instanceId, taskId);
            return WorkflowResponse.Success(swfr);
        }
    }

    private WorkflowResponse saveStartSubmitWorkflow(StartWorkflowArg arg, EngineService ws) {
        StartSubmitWorkflowResult result;
        try {
            // Starts the workflow and immediately submits its first task in one engine call.
            result = ws.StartAndSubmit(arg);
        }
        catch (Exception e) {
            throw new AppException(e);
        }
        return WorkflowResponse.Success(result);
    }

    //endregion

//region 批量处理

    /**
     * 批量处理
     *
     * @param bid   id列表(以逗号分隔)
     * @param fun   处理方法
     * @param title 处理名称
     */
    private WorkflowResponse batchDo(String bid, Function<String, WorkflowResponse> fun, String title) {
        // Splits the comma list; for example "a,,b" yields entries where the empty one is skipped
        // below, leaving two processed ids.
        List<String> ids = StringUtils.stringToList(bid, ',');
        // Per-id counters; an empty id increments neither, so success plus fail can be less than
        // the number of split entries.
        int success = 0;
        int fail = 0;

        BatchCallResult batchResult = new BatchCallResult();
        for (String id : ids) {
            try {
                if (StringUtils.isEmpty(id)) {
                    continue;
                }

                // Each id runs in its own nested engine run with an empty title; an exception is
                // caught here so the remaining ids still run.
                getEngine().run((t) -> {
                    return fun.apply(id);
                }, "");

                // Counted only when the run returned without throwing; the WorkflowResponse
                // produced for the id is discarded.
                success += 1;
            }
            catch (Exception ex) {
                fail++;
                // The failure is logged with the id and the operation title, and the loop
                // continues with the next id.
                log.error(String.format("批量处理" + title + "失败，id: %s", id), ex);
            }
        }

        String message;
        // With no failures a plain success message is used; for example, 3 ids with one failure
        // give the count message with 2 successes and 1 failure.
        if (fail == 0) {
            message = "批量处理" + title + "成功";
        }
        else {
            message = String.format("批量处理" + title + "结果: 成功%s条, 失败%s条", success, fail);
        }

        batchResult.setSuccessCount(success);
        batchResult.setFailCount(fail);
        batchResult.setBatchMode(true);
        batchResult.setMessage(message);
        // The overall response is always Success, even if every id failed; callers must read the
        // fail count in the BatchCallResult.
        return WorkflowResponse.Success(batchResult);
    }
//endregion

//region 提交任务

    /**
     * 提交任务[查询下一步用户]
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse SubmitTask(SubmitTaskArg arg) {
        // The whole body sits in one try block so that the checked exception from saveBusiData
        // becomes an AppException.
        return getEngine().run((o) -> {

            try {
                //若提交的用户参数为空，则获取当前登录用户
                if (needSetUser(arg.getUserId()))
                    arg.setUserId(getCurrentUserId());

                //保存第三方数据
                saveBusiData(arg);

                //批量处理
                if (isBatchMode(arg.getTaskId())) {
                    // Batch mode is keyed on the task id list; each clone submits one task.
                    return batchDo(arg.getTaskId(), new Function<String, WorkflowResponse>() {
                        @Override
                        public WorkflowResponse apply(String t) {
                            try {
                                //克隆最新的实例
                                SubmitTaskArg options = (SubmitTaskArg) SerializeFactory.clone(arg, SubmitTaskArg.class);
                                options.setTaskId(t);
                                options.setIsBatchMode(true);

                                return submitTask(options);

                            }
                            catch (Exception e) {
                                throw new AppException(e);
                            }
                        }
                    }, "提交任务");
                }
                else {
                    // Single task: the caller's argument is submitted directly.
                    return submitTask(arg);
                }

            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "提交任务[查询下一步用户]", arg);
    }

    private WorkflowResponse submitTask(SubmitTaskArg arg) throws Exception {
        // The engine submits the task and also queries the next step users in the same call; its
        // result is wrapped as is.
        SubmitTaskResult result = this.getEngineService().SubmitTaskWithQuery(arg);
        return WorkflowResponse.Success(result);
    }
//endregion

//region 查询下一步处理人

    /**
     * 查询下一步用户
     */
    @Override
    public WorkflowResponse QueryNextStepUsers(QueryNextStepUserArg arg) {
        // No batch mode here: one query per call, with the engine result reshaped into the API
        // model.
        NextStepUsersResult result = getEngine().run((o) -> {

            try {
                //若提交的用户参数为空，则获取当前登录用户
                if (needSetUser(arg.getUserId()))
                    arg.setUserId(getCurrentUserId());

                try {
                    //保存第三方数据
                    saveBusiData(arg);
                }
                catch (Exception e) {
                    throw new AppException(e);
                }

                // The engine result holds the next activities plus two maps from activity id to
                // groups, normal and selector, which are converted below.
                NextStepUsers nsu = getEngineService().QueryNextStepUsers(arg);
                NextStepUsersResult nsur = fromNextStepUsers(nsu);

                return nsur;
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "查询下一步用户", arg);

        // The converted result is wrapped as is; if the engine returned null, fromNextStepUsers
        // also returns null and Success carries null.
        return WorkflowResponse.Success(result);
    }

    /**
     * Converts engine next-step data into two parallel lists, activities and selectorActivities,
     * with one entry per activity in each.
     */
    public static NextStepUsersResult fromNextStepUsers(NextStepUsers stepUsers) {
        // A null input gives a null result rather than an empty one.
        if (stepUsers == null) {
            return null;
        }

        NextStepUsersResult result = new NextStepUsersResult();
        // Every activity gets an entry in both lists, even when it has no users, so the two lists
        // always have the same length and order.
        for (Activity activity : stepUsers.getActivities()) {
            //1. 获取普通的用户或组
            NextStepActivity activityElem = new NextStepActivity();
            activityElem.setActivityId(activity.getActivityId());
            activityElem.setActivityName(activity.getActivityName());
            result.getActivities().add(activityElem);

            // The normal groups are found by activity id; a missing or empty group leaves the
            // entry with an empty group list.
            DynamicGroup group = stepUsers.getActivityUsers().get(activity.getActivityId());
            if (group != null && !group.isEmpty()) {
                dealNormalResult(activityElem, group);
            }

            //2. 获取select的用户或组
            NextStepActivity selectActivityElem = new NextStepActivity();
            selectActivityElem.setActivityId(activity.getActivityId());
            selectActivityElem.setActivityName(activity.getActivityName());
            result.getSelectorActivities().add(selectActivityElem);

            // The selector groups come from a separate map keyed the same way and are converted
            // with department, role and user typing.
            DynamicGroup selectGroup = stepUsers.getSelectorActivityUsers().get(activity.getActivityId());
            if (selectGroup != null && !selectGroup.isEmpty()) {
                dealResult(selectActivityElem, selectGroup);
            }
        }

        return result;
    }

    /**
     * Builds one NextStepGroup per group item with that item's active users; userType is not set
     * on these entries.
     */
    private static void dealNormalResult(NextStepActivity activityElem, DynamicGroup group) {
        for (DynamicGroupItem groupItem : group.getGroupItems()) {
            NextStepGroup groupElem = new NextStepGroup();
            groupElem.setGroupId(groupItem.getGroupId());
            // A null group name is replaced with an empty string so the result never carries a
            // null name.
            groupElem.setGroupName(groupItem.getGroupName() == null ? "" : groupItem.getGroupName());
            activityElem.getGroups().add(groupElem);

            // Only the active users of the item are listed, as returned by getActiveAllUsers.
            List<UserInfo> users = groupItem.getActiveAllUsers();
            for (UserInfo userInfo : users) {
                NextStepUser userElem = new NextStepUser();

                userElem.setUserId(userInfo.getUserId());
                userElem.setUserName(userInfo.getUserName());

                groupElem.getUsers().add(userElem);
            }
        }
    }

    /**
     * Builds one NextStepGroup per item with its departments, then roles, then users, each tagged
     * with its TaskUserType value.
     */
    private static void dealResult(NextStepActivity activityElem, DynamicGroup group) {
        for (DynamicGroupItem groupItem : group.getGroupItems()) {
            NextStepGroup groupElem1 = new NextStepGroup();
            groupElem1.setGroupId(groupItem.getGroupId());
            groupElem1.setGroupName(groupItem.getGroupName() == null ? "" : groupItem.getGroupName());
            activityElem.getGroups().add(groupElem1);

            List<UnitDepartmentInfo> departments = groupItem.getDepartments();
            for (UnitDepartmentInfo dept : departments) {
                NextStepUser userElem = new NextStepUser();
                // Department and role entries reuse the user id and name fields, so userType is
                // the only way to tell them from real users.
                userElem.setUserId(dept.getDepartId());
                userElem.setUserName(dept.getDepName());
                userElem.setUserType(TaskUserType.Department.getValue());

                groupElem1.getUsers().add(userElem);
            }

            List<RoleInfo> roles = groupItem.getRoles();
            for (RoleInfo role : roles) {
                NextStepUser userElem = new NextStepUser();
                userElem.setUserId(role.getRoleId());
                userElem.setUserName(role.getRoleName());
                userElem.setUserType(TaskUserType.Role.getValue());

                groupElem1.getUsers().add(userElem);
            }

            // Plain users come from getUsers, not from getActiveAllUsers as in the normal branch.
            List<UserInfo> users = groupItem.getUsers();
            for (UserInfo userInfo : users) {
                NextStepUser userElem = new NextStepUser();
                userElem.setUserId(userInfo.getUserId());
                userElem.setUserName(userInfo.getUserName());
                userElem.setUserType(TaskUserType.User.getValue());

                groupElem1.getUsers().add(userElem);
            }
        }
    }
    //endregion

//region 回退处理

    /**
     * 回退任务
     */
    @Override
    public WorkflowResponse ReturnTask(ReturnTaskArg arg) {

        // Same shape as SubmitTask: fill in the user, save business data, then either batch on
        // taskId or return one task.
        return getEngine().run((o) -> {
            try {
                //若提交的用户参数为空，则获取当前登录用户
                if (needSetUser(arg.getUserId()))
                    arg.setUserId(getCurrentUserId());

                //保存第三方数据
                saveBusiData(arg);

                if (isBatchMode(arg.getTaskId())) {
                    return batchDo(arg.getTaskId(), new Function<String, WorkflowResponse>() {
                        @Override
                        public WorkflowResponse apply(String t) {
                            try {
                                //克隆最新的实例
                                ReturnTaskArg options = (ReturnTaskArg) SerializeFactory.clone(arg, ReturnTaskArg.class);
                                options.setTaskId(t);
                                options.setIsBatchMode(true);

                                // Each cloned argument carries a single task id and is returned to
                                // its target activity on its own.
                                return returnTask(options);

                            }
                            catch (Exception e) {
                                throw new AppException(e);
                            }
                        }
                    }, "回退任务");
                }
                else {
                    return returnTask(arg);
                }

            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "回退", arg);
    }

    private WorkflowResponse returnTask(ReturnTaskArg arg) throws Exception {
        // The engine return is not inspected; reaching the next line means the return succeeded.
        this.getEngineService().ReturnToActivity(arg);
        return WorkflowResponse.Success("回退任务成功");
    }

    /**
     * 查询回退用户
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse QueryReturnTask(QueryReturnTaskArg arg) {
        // No business data is saved before this query, unlike the next-step user query.
        ReturnTaskUsers result = getEngine().run((o) -> {
            try {
                //若提交的用户参数为空，则获取当前登录用户
                if (needSetUser(arg.getUserId()))
                    arg.setUserId(getCurrentUserId());

                //1. 查询普通的
                ReturnToActivityUsers queryResult = getEngineService().QueryReturnToActivityUsers(arg);

                //2. 查询Selector的
                queryResult = getEngineService().queryReturnSelectorActivityUsers(queryResult, arg);

                // Converts the combined engine result into the API model with normal and selector
                // activity lists.
                return FromReturnTaskUsers(queryResult);
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "查询回退用户", arg);

        return WorkflowResponse.Success(result);
    }

    /**
     * Flattens the return candidates: each activity becomes a ReturnActivity, and each
     * DynamicGroupItem inside its dynamic groups becomes one ReturnGroup.
     */
    public static ReturnTaskUsers FromReturnTaskUsers(ReturnToActivityUsers activityUsers) {
        ReturnTaskUsers root = new ReturnTaskUsers();
        //1. 普通
        for (ReturnToActivityUserItem item : activityUsers.activityUserItems) {
            Activity activity = item.Activity;

            ReturnActivity activityElem = new ReturnActivity();
            activityElem.activityId = activity.ActivityId;
            activityElem.activityName = activity.ActivityName;
            root.activities.add(activityElem);

            for (ReturnDynamicGroup groupUser : item.DynamicGroups) {
                for (DynamicGroupItem groupItem : groupUser.GroupItems) {
                    ReturnGroup groupElem = new ReturnGroup();
                    groupElem.groupId = groupItem.getGroupId();
                    // Name and target task id come from the enclosing ReturnDynamicGroup, so all
                    // items of one dynamic group share them while keeping their own group ids.
                    groupElem.groupName = groupUser.GroupName == null ? "" : groupUser.GroupName;
                    groupElem.toTaskId = groupUser.ToTaskId;

                    activityElem.groups.add(groupElem);

                    // Normal return groups list only active users and leave userType unset.
                    List<UserInfo> allUsers = groupItem.getActiveAllUsers();
                    for (UserInfo userInfo : allUsers) {
                        ReturnUser userElem = new ReturnUser();
                        userElem.userId = userInfo.getUserId();
                        userElem.userName = userInfo.getUserName();

                        groupElem.users.add(userElem);
                    }
                }
            }
        }

        //2. Selector
        for (ReturnToActivityUserItem selectorItem : activityUsers.selectorActivityUserItems) {
            Activity activity = selectorItem.Activity;

            ReturnActivity activityElem = new ReturnActivity();
            activityElem.activityId = activity.ActivityId;
            activityElem.activityName = activity.ActivityName;
            root.selectorActivities.add(activityElem);

            for (ReturnDynamicGroup groupUser : selectorItem.DynamicGroups) {
                for (DynamicGroupItem groupItem : groupUser.GroupItems) {
                    ReturnGroup groupElem = new ReturnGroup();
                    groupElem.groupId = groupItem.getGroupId();
                    groupElem.groupName = groupUser.GroupName == null ? "" : groupUser.GroupName;
                    groupElem.toTaskId = groupUser.ToTaskId;

                    activityElem.groups.add(groupElem);

                    // Selector groups list departments, then roles, then users, each tagged with
                    // its TaskUserType so the caller can tell the kinds apart.
                    List<UnitDepartmentInfo> departments = groupItem.getDepartments();
                    for (UnitDepartmentInfo dept : departments) {
                        ReturnUser userElem = new ReturnUser();
                        userElem.setUserId(dept.getDepartId());
                        userElem.setUserName(dept.getDepName());
                        userElem.setUserType(TaskUserType.Department.getValue());

                        groupElem.getUsers().add(userElem);
                    }

                    List<RoleInfo> roles = groupItem.getRoles();
                    for (RoleInfo role : roles) {
                        ReturnUser userElem = new ReturnUser();
                        userElem.setUserId(role.getRoleId());
                        userElem.setUserName(role.getRoleName());
                        userElem.setUserType(TaskUserType.Role.getValue());

                        groupElem.getUsers().add(userElem);
                    }

                    List<UserInfo> users = groupItem.getUsers();
                    for (UserInfo userInfo : users) {
                        ReturnUser userElem = new ReturnUser();
                        userElem.setUserId(userInfo.getUserId());
                        userElem.setUserName(userInfo.getUserName());
                        userElem.setUserType(TaskUserType.User.getValue());

                        groupElem.getUsers().add(userElem);
                    }
                }
            }
        }


        return root;
    }

    /**
     * 提交任务并返回
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse CompleteTaskAndReturnComeback(ReturnComebackArg arg) {
        // The run result is ignored; the method returns a bare Success once the engine call has
        // completed without an exception.
        getEngine().run((o) -> {
            //若提交的用户参数为空，则获取当前登录用户
            try {
                if (needSetUser(arg.getUserId()))
                    arg.setUserId(getCurrentUserId());

                //保存第三方数据
                saveBusiData(arg);

                // Completes the current task and returns to the earlier step in one engine call;
                // there is no batch mode for this operation.
                getEngineService().CompleteTaskAndReturnComeback(arg);
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "提交任务并返回", arg);

        return WorkflowResponse.Success();
    }
//endregion

//region 撤销任务

    /**
     * 撤销任务
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse WithdrawTask(WithdrawTaskArg arg) {
        // Withdraw fills in the user but saves no business data before calling the engine.
        getEngine().run((o) -> {
            if (needSetUser(arg.getUserId()))
                arg.setUserId(getCurrentUserId());

            try {
                getEngineService().withdrawTask(arg);
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "撤消任务", arg);

        // The fixed success message is returned only after run completes; engine failures surface
        // as AppException instead.
        return WorkflowResponse.Success("撤消任务成功");
    }
//endregion

//region 重分配任务
    @Override
    public WorkflowResponse ReassignWorkItem(ReassignTaskArg arg) {

        // Business data is saved in its own try block before the batch or single reassignment, so
        // it is stored once for all task ids.
        return getEngine().run((o) -> {
            if (needSetUser(arg.getUserId()))
                arg.setUserId(getCurrentUserId());

            try {
                //保存第三方数据
                saveBusiData(arg);
            }
            catch (Exception e) {
                throw new AppException(e);
            }

            try {
                //批量处理
                if (isBatchMode(arg.getTaskId())) {
                    return batchDo(arg.getTaskId(), new Function<String, WorkflowResponse>() {
                        @Override
                        public WorkflowResponse apply(String t) {
                            try {
                                //克隆最新的实例
                                ReassignTaskArg options = (ReassignTaskArg) SerializeFactory.clone(arg, ReassignTaskArg.class);
                                options.setTaskId(t);
                                options.setIsBatchMode(true);

                                // Each clone reassigns one task; a failure for one id is counted
                                // by batchDo and does not stop the others.
                                return reassignWorkItem(options);

                            }
                            catch (Exception e) {
                                throw new AppException(e);
                            }
                        }
                    }, "转派");
                }
                else {
                    return reassignWorkItem(arg);
                }
            }
            catch (Exception e) {
                throw new AppException(e);
            }

        }, "重分配任务", arg);
    }

    private WorkflowResponse reassignWorkItem(ReassignTaskArg arg) throws Exception {
        // The engine return is not inspected; the fixed success message follows a completed
        // reassignment.
        getEngineService().ReassignTask(arg);
        return WorkflowResponse.Success("转派任务成功");
    }

    /**
     * 查询转派用户
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse QueryReassignUsers(QueryReassignUserArg arg) {
        // Saves business data before querying, so the candidate list reflects the submitted form
        // data.
        ReassignUsers reassignUsers = getEngine().run((o) -> {
            if (needSetUser(arg.getUserId()))
                arg.setUserId(getCurrentUserId());

            try {
                //保存第三方数据
                saveBusiData(arg);
            }
            catch (Exception e) {
                throw new AppException(e);
            }

            try {
                ReassignUsers reassign = getEngineService().QueryReassignUsers(arg);

                return reassign;
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "查询转派用户", arg);

        return WorkflowResponse.Success(reassignUsers);
    }

    //endregion

//region 流程跳转功能

    /**
     * 流程跳转
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse GotoActivity(GotoActivityArg arg) {
        // Jumps the instance to the target activity after the user fill-in and business data save;
        // there is no batch mode.
        getEngine().run((o) -> {

            if (needSetUser(arg.getUserId()))
                arg.setUserId(getCurrentUserId());

            try {
                //保存第三方数据
                saveBusiData(arg);
            }
            catch (Exception e) {
                throw new AppException(e);
            }

            try {
                getEngineService().GoToActivity(arg);
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "流程跳转", arg);

        // Returns a bare Success; the run result is not used.
        return WorkflowResponse.Success();
    }
//endregion

//region 流程作废、关闭、挂起、激活

    @Override
    public WorkflowResponse CancelWorkflow(WorkflowArg arg) {
        // Batch mode for the four lifecycle operations below is keyed on the instance id list
        // rather than task ids.
        return getEngine().run((o) -> {
            try {
                if (needSetUser(arg.getUserId()))
                    arg.setUserId(getCurrentUserId());

                //保存第三方数据
                saveBusiData(arg);

                //批量处理
                if (isBatchMode(arg.getInstanceId())) {
                    return batchDo(arg.getInstanceId(), new Function<String, WorkflowResponse>() {
                        @Override
                        public WorkflowResponse apply(String t) {
                            try {
                                //克隆最新的实例
                                WorkflowArg options = (WorkflowArg) SerializeFactory.clone(arg, WorkflowArg.class);
                                options.setInstanceId(t);
                                options.setIsBatchMode(true);

                                // Each clone cancels one instance; batchDo counts the outcome for
                                // the batch result.
                                return cancelWorkflow(options);

                            }
                            catch (Exception e) {
                                throw new AppException(e);
                            }
                        }
                    }, "流程作废");
                }
                else {
                    return cancelWorkflow(arg);
                }

            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "流程作废", arg);
    }

    /**
     * The single-instance path also returns a BatchCallResult, with batchMode false, so callers
     * get the same result type as from batchDo, which sets it true.
     */
    private WorkflowResponse cancelWorkflow(WorkflowArg arg) throws Exception {
        getEngineService().CancelWorkflow(arg);

        BatchCallResult batchResult = new BatchCallResult();
        batchResult.setBatchMode(false);
        return WorkflowResponse.Success(batchResult);
    }

    /**
     * 关闭流程
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse CloseWorkflow(WorkflowArg arg) {
        // Same flow as cancel: fill in the user, save business data, then close one instance or
        // each listed instance.
        return getEngine().run((o) -> {
            try {
                if (needSetUser(arg.getUserId()))
                    arg.setUserId(getCurrentUserId());

                //保存第三方数据
                saveBusiData(arg);

                //批量处理
                if (isBatchMode(arg.getInstanceId())) {
                    return batchDo(arg.getInstanceId(), new Function<String, WorkflowResponse>() {
                        @Override
                        public WorkflowResponse apply(String t) {
                            try {
                                //克隆最新的实例
                                WorkflowArg options = (WorkflowArg) SerializeFactory.clone(arg, WorkflowArg.class);
                                options.setInstanceId(t);
                                options.setIsBatchMode(true);

                                return closeWorkflow(options);

                            }
                            catch (Exception e) {
                                throw new AppException(e);
                            }
                        }
                    }, "流程关闭");
                }
                else {
                    return closeWorkflow(arg);
                }

            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "流程关闭", arg);
    }

    /**
     * Closes one instance through the engine and reports the non-batch form of BatchCallResult.
     */
    private WorkflowResponse closeWorkflow(WorkflowArg arg) throws Exception {
        getEngineService().CloseWorkflow(arg);

        BatchCallResult batchResult = new BatchCallResult();
        batchResult.setBatchMode(false);

        return WorkflowResponse.Success(batchResult);
    }

    /**
     * 流程挂起
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse SuspendFlowInstance(WorkflowArg arg) {
        // Suspension follows the same batch-or-single pattern, keyed on instance id.
        return getEngine().run((o) -> {
            try {
                if (needSetUser(arg.getUserId()))
                    arg.setUserId(getCurrentUserId());

                //保存第三方数据
                saveBusiData(arg);

                //批量处理
                if (isBatchMode(arg.getInstanceId())) {
                    return batchDo(arg.getInstanceId(), new Function<String, WorkflowResponse>() {
                        @Override
                        public WorkflowResponse apply(String t) {
                            try {
                                //克隆最新的实例
                                WorkflowArg options = (WorkflowArg) SerializeFactory.clone(arg, WorkflowArg.class);
                                options.setInstanceId(t);
                                options.setIsBatchMode(true);

                                return suspendFlowInstance(options);

                            }
                            catch (Exception e) {
                                throw new AppException(e);
                            }
                        }
                    }, "流程挂起 ");
                }
                else {
                    return suspendFlowInstance(arg);
                }

            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "流程挂起", arg);
    }

    /**
     * Suspends one instance; the returned BatchCallResult has only batchMode set, since there are
     * no counts for a single call.
     */
    private WorkflowResponse suspendFlowInstance(WorkflowArg arg) throws Exception {
        getEngineService().SuspendWorkflow(arg);

        BatchCallResult batchResult = new BatchCallResult();
        batchResult.setBatchMode(false);
        return WorkflowResponse.Success(batchResult);
    }

    /**
     * 流程激活
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse ActivateFlowInstance(WorkflowArg arg) {
        // Activation mirrors suspension: the same argument handling and the same instance-id
        // batching.
        return getEngine().run((o) -> {
            try {
                if (needSetUser(arg.getUserId()))
                    arg.setUserId(getCurrentUserId());

                //保存第三方数据
                saveBusiData(arg);

                //批量处理
                if (isBatchMode(arg.getInstanceId())) {
                    return batchDo(arg.getInstanceId(), new Function<String, WorkflowResponse>() {
                        @Override
                        public WorkflowResponse apply(String t) {
                            try {
                                //克隆最新的实例
                                WorkflowArg options = (WorkflowArg) SerializeFactory.clone(arg, WorkflowArg.class);
                                options.setInstanceId(t);
                                options.setIsBatchMode(true);

                                return activateFlowInstance(options);

                            }
                            catch (Exception e) {
                                throw new AppException(e);
                            }
                        }
                    }, "流程激活");
                }
                else {
                    return activateFlowInstance(arg);
                }

            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "流程激活", arg);
    }

    /**
     * Activates one instance and reports the non-batch result form.
     */
    private WorkflowResponse activateFlowInstance(WorkflowArg arg) throws Exception {
        getEngineService().ActivateWorkflow(arg);

        BatchCallResult batchResult = new BatchCallResult();
        batchResult.setBatchMode(false);
        return WorkflowResponse.Success(batchResult);
    }
//endregion

//region 获取流程执行轨迹功能

    /**
     * 获取流程运行轨迹
     */
    @Override
    public WorkflowResponse GetFlowTraceGraph(GetFlowTraceGraphArg arg) {
        // The trace query fills in the user but saves no business data; the engine result is
        // wrapped directly.
        return getEngine().run((o) -> {
            if (needSetUser(arg.getUserId()))
                arg.setUserId(getCurrentUserId());

            GetFlowTraceGraphResult r = null;
            try {
                r = getEngineService().GetFlowTraceGraph(arg);
            }
            catch (Exception e) {
                throw new AppException(e);
            }
            // r stays null only if the engine returned null, because an exception exits through
            // AppException.
            return WorkflowResponse.Success(r);
        }, "获取轨迹", arg);
    }

//endregion

//region 未完成任务

    @Override
    public WorkflowResponse queryTask(WorkflowArg arg) {
        // Runs outside getEngine().run: no user substitution, and any exception from the engine
        // propagates unchanged.
        List<TaskInfo> tasks = getEngineService().queryTask(arg);
        return WorkflowResponse.Success(tasks);
    }
//endregion

//region 已完成任务

    @Override
    public WorkflowResponse queryTaskDone(WorkflowArg arg) {

        // Like queryTask, this calls the engine directly and wraps the history list without
        // further handling.
        List<HistoryTaskInfo> tasks = getEngineService().queryTaskDone(arg);

        return WorkflowResponse.Success(tasks);
    }
//endregion

//region 获取、保存业务日历信息

    @Override
    public WorkflowResponse GetBusinessCalendar(GetBusinessCalendarArg arg) {
        // The argument is only passed to run; the calendar is loaded without parameters and
        // returned as a JSON string inside the result.
        return getEngine().run((o) -> {
            GetBusinessCalendarResult result = null;
            try {
                BusinessCalendarDTO r = getEngineService().GetBusinessCalendar();
                result = new GetBusinessCalendarResult();
                result.setCalendarData(SerializeFactory.toJson(r));
            }
            catch (Exception e) {
                throw new AppException(e);
            }
            return WorkflowResponse.Success(result);
        }, "获取日历", arg);
    }

    /**
     * Takes the calendar as JSON, turns it into the engine's XML form and saves it.
     */
    public WorkflowResponse SaveWorkflowCalendar(SaveWorkflowCalendarArg arg) {
        return getEngine().run((o) -> {

            try {
                // Empty calendar data yields a Fail response rather than an exception, and nothing
                // is saved.
                if (StringUtils.isEmpty(arg.getCalendarData())) {
                    return WorkflowResponse.Fail("日历数据不正确");
                }

                //1.根据JSON，生成日历Xml
                BusinessCalendarDTO dto = (BusinessCalendarDTO) SerializeFactory.parseJson(arg.getCalendarData(), BusinessCalendarDTO.class);
                String xml = BusinessCalendarDTO.toCalendarXml(dto);

                //2.调用引擎，保存Xml
                getEngineService().SaveCalendar(xml);

            }
            catch (Exception e) {
                throw new AppException(e);
            }
            return WorkflowResponse.Success();
        }, "保存日历", arg);
    }
//endregion

//region 获取初始化假日以及获取、保存用户委托信息

    public WorkflowResponse GetInitialHoliday(GetInitialHolidayArg arg) {
        return getEngine().run((o) -> {
            try {
                // The engine computes the initial holiday list from the argument; it is returned
                // serialized as JSON in the holiday result.
                List<BusinessCalendarDTO.CalendarDay> holidays = getEngineService().GetInitialHoliday(arg);

                GetInitialHolidayResult result = new GetInitialHolidayResult();
                result.setHolidayData(SerializeFactory.toJson(holidays));
                return WorkflowResponse.Success(result);
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "获取初始化日历数据", arg);
    }

    public WorkflowResponse InitialDelegate(InitialDelegateArg arg) {
        return getEngine().run((o) -> {

            try {
                if (needSetUser(arg.getUserId()))
                    arg.setUserId(getCurrentUserId());

                // The delegate data is loaded for the resolved user and serialized with the extra
                // toJson flag set to true.
                DelegateData dd = getEngineService().InitialDelegate(arg);
                InitialDelegateResult result = new InitialDelegateResult();
                result.setDelegateData(SerializeFactory.toJson(dd, true));
                return WorkflowResponse.Success(result);
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "获取初始化委托数据", arg);
    }

    public WorkflowResponse SaveUserDelegates(SaveUserDelegatesArg arg) {
        return getEngine().run((o) -> {

            try {
                if (needSetUser(arg.getUserId()))
                    arg.setUserId(getCurrentUserId());
                // Delegate JSON is parsed before saving; invalid JSON fails the call through
                // AppException without saving anything.
                DelegateData.DelegateItemList dis = (DelegateData.DelegateItemList) SerializeFactory.parseJson(arg.getDelegateJson(), DelegateData.DelegateItemList.class);

                // Saved under the argument's user id after substitution, so an empty id stores the
                // delegates of the logged-in user.
                getEngineService().SaveUserDelegates(arg.getUserId(), dis);

                return WorkflowResponse.Success();
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "保存用户委托数据", arg);
    }


    public WorkflowResponse SyncProcess(SyncProcessArg arg) {
        return getEngine().run((o) -> {

            try {
                // Synchronizes the process definition described by the argument through the
                // engine.
                getEngineService().SyncProcessDefinition(arg);
                return WorkflowResponse.Success("流程定义同步成功");
            }
            catch (Exception e) {
                // The stack trace is printed before the exception is wrapped and rethrown.
                e.printStackTrace();
                throw new AppException(e);
            }
        }, "同步流程定义", arg);

    }
    //endregion

//region 活动处理

    /**
     * 执行活动
     */
    @Override
    public WorkflowResponse RunInstanceActivity(RunInstanceActivityArg arg) {

        // Runs an instance activity; batch mode splits on resInsId just as StartWorkflow does.
        return getEngine().run((o) -> {
            try {
                if (needSetUser(arg.getUserId()))
                    arg.setUserId(getCurrentUserId());

                //保存第三方数据
                saveBusiData(arg);

                //批量处理
                if (isBatchMode(arg.getResInsId())) {
                    return batchDo(arg.getResInsId(), new Function<String, WorkflowResponse>() {
                        @Override
                        public WorkflowResponse apply(String t) {
                            try {
                                //克隆最新的实例
                                RunInstanceActivityArg options = (RunInstanceActivityArg) SerializeFactory.clone(arg, RunInstanceActivityArg.class);
                                options.setResInsId(t);
                                options.setIsBatchMode(true);

                                return runInstanceActivity(options);

                            }
                            catch (Exception e) {
                                throw new AppException(e);
                            }
                        }
                    }, "执行活动");
                }
                else {
                    return runInstanceActivity(arg);
                }
            }
            catch (Exception e) {
                throw new AppException(e);
            }

        }, "执行活动", arg);

    }

    /**
     * Package-private, so only the lambdas above and same-package code call it directly; it
     * returns a bare Success.
     */
    WorkflowResponse runInstanceActivity(RunInstanceActivityArg arg) throws Exception {
        getEngineService().RunInstanceActivity(arg);
        return WorkflowResponse.Success();
    }
//endregion

//region 获取组织和根部门、获取子部门和用户

    /**
     * 获取组织和根部门
     */
    public WorkflowResponse GetUnitAndRootDepartment(GetUnitAndRootDepartmentArg arg) {
        return getEngine().run((o) -> {
            try {
                // The organisation tree root is serialized to JSON here, so the response carries a
                // string rather than a NodeData object.
                NodeData unitNode = getEngineService().getUnitAndRootDepartment();
                String json = SerializeFactory.toJson(unitNode, true);
                return WorkflowResponse.Success(json);
            }
            catch (Exception e) {
                throw new AppException(e);
            }

        }, "获取组织和根部门", arg);
    }

    /**
     * 获取子部门和用户
     */
    public WorkflowResponse GetSubDepartmentAndUsers(GetSubDepartmentAndUsersArg arg) {
        return getEngine().run((o) -> {
            try {
                // The child departments and users for the requested node are serialized as one
                // JSON array string.
                List<NodeData> lst = getEngineService().GetSubDepartmentAndUsers(arg);
                String json = SerializeFactory.toJson(lst, true);
                return WorkflowResponse.Success(json);
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "获取子部门和用户", arg);
    }
//endregion

    /**
     * 自动启动流程
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse AutoStartFlow(AutoStartFlowArg arg) {

        try {
            // Called directly, outside getEngine().run; nothing from the argument is passed to the
            // engine, and the engine's string is returned in the response.
            String result = getEngineService().AutoStartWorkflow();
            return WorkflowResponse.Success(result);
        }
        catch (Exception e) {
            throw new AppException(e);
        }
    }

    /**
     * 查询流程活动
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse GetActivityByIds(GetActivityByIdsArg arg) {
        return getEngine().run((o) -> {
            try {
                // Activity data for the ids in the argument is returned as a list without
                // conversion.
                List<ActivityData> result = getEngineService().GetActivityByIds(arg);
                return WorkflowResponse.Success(result);
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "查询流程活动", arg);
    }

    /**
     * 执行活动-查询流程活动
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse GetExecActivityByIds(WorkflowArg arg) {
        return getEngine().run((o) -> {
            try {
                // Same as GetActivityByIds but uses the engine query used for running activities.
                List<ActivityData> result = getEngineService().GetExecActivityByIds(arg);
                return WorkflowResponse.Success(result);
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "执行活动-查询流程活动", arg);
    }

//region 工作交接

    /**
     * 工作交接
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse WFTransferTask(WFTransferTaskArg arg) {
        return getEngine().run((o) -> {
            try {
                // Hands over work as described by the argument; no user substitution and no
                // business data save happen here.
                getEngineService().WFTransferTask(arg);
                return WorkflowResponse.Success();
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "工作交接", arg);
    }
//endregion

//region 取消任务

    @Override
    public WorkflowResponse CancelTask(WFCancelTaskArg arg) {
        // Task cancellation supports batch mode over task ids, with the same user and business
        // data handling as submit.
        return getEngine().run((o) -> {
            try {
                if (needSetUser(arg.getUserId()))
                    arg.setUserId(getCurrentUserId());

                //保存第三方数据
                saveBusiData(arg);

                //批量处理
                if (isBatchMode(arg.getTaskId())) {
                    return batchDo(arg.getTaskId(), new Function<String, WorkflowResponse>() {
                        @Override
                        public WorkflowResponse apply(String t) {
                            try {
                                //克隆最新的实例
                                WFCancelTaskArg options = (WFCancelTaskArg) SerializeFactory.clone(arg, WFCancelTaskArg.class);
                                options.setTaskId(t);
                                options.setIsBatchMode(true);

                                return doCancelTask(options);

                            }
                            catch (Exception e) {
                                throw new AppException(e);
                            }
                        }
                    }, "取消任务");
                }
                else {
                    return doCancelTask(arg);
                }
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "取消任务", arg);
    }

    private WorkflowResponse doCancelTask(WFCancelTaskArg arg) throws Exception {
        // Cancels one task and returns a bare Success once the engine call completes.
        getEngineService().WFCancelTask(arg);

        return WorkflowResponse.Success();
    }
//endregion

//region 活动节点超时邮件、便史通知相关

    /**
     * 发送通知信息
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse sendMsg(SendArgument arg) {
        return getEngine().run((o) -> {
            try {
                // Send type 1 sends a short message, 0 sends an email, and any other value gets a
                // Fail response with the type in its text.
                if (arg.getSendType() == 1) {
                    new SendShortMsgAction().execute(arg.getRecivers(), arg.getMsg(), arg.getParams());
                }
                else if (arg.getSendType() == 0) {
                    new SendEmailAction().execute(arg.getRecivers(), arg.getMsg(), arg.getParams());
                }
                else {
                    return WorkflowResponse.Fail("未知信息类型：" + arg.getSendType());
                }

                return WorkflowResponse.Success();
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "发送信息", arg);
    }
//endregion

//region 查询或者创建协作任务

    /**
     * 查询协作用户
     *
     * @param arg
     * @return
     */
    @Override
    public WorkflowResponse queryCoTask(QueryCoTaskArg arg) {

        // Saves business data, then asks the engine for co-task candidates; the result is wrapped
        // without conversion.
        CoTaskUsers users = getEngine().run((o) -> {
            if (needSetUser(arg.getUserId()))
                arg.setUserId(getCurrentUserId());

            try {
                //保存第三方数据
                saveBusiData(arg);
            }
            catch (Exception e) {
                throw new AppException(e);
            }

            try {
                CoTaskUsers coTaskUsers = getEngineService().queryCoTaskUsers(arg);
                return coTaskUsers;
            }
            catch (Exception e) {
                throw new AppException(e);
            }
        }, "查询协作用户", arg);

        return WorkflowResponse.Success(users);
    }

    /**
     * 创建协作任务
     */
    @Override
    public WorkflowResponse createCoTask(CreateCoTaskArg arg) {
        // Creating co-tasks supports batch mode over task ids; business data is saved once before
        // the loop.
        return getEngine().run((o) -> {
            if (needSetUser(arg.getUserId()))
                arg.setUserId(getCurrentUserId());

            try {
                //保存第三方数据
                saveBusiData(arg);
            }
            catch (Exception e) {
                throw new AppException(e);
            }

            try {
                //批量处理
                if (isBatchMode(arg.getTaskId())) {
                    return batchDo(arg.getTaskId(), new Function<String, WorkflowResponse>() {
                        @Override
                        public WorkflowResponse apply(String t) {
                            try {
                                //克隆最新的实例
                                CreateCoTaskArg options = (CreateCoTaskArg) Convert.clone(arg, CreateCoTaskArg.class);
                                options.setTaskId(t);
                                options.setIsBatchMode(true);

                                return doCreateCoTask(options);

                            }
                            catch (Exception e) {
                                throw new AppException(e);
                            }
                        }
                    }, "协作");
                }
                else {
                    return doCreateCoTask(arg);
                }
            }
            catch (Exception e) {
                throw new AppException(e);
            }

        }, "协作任务", arg);
    }

    /**
     * Public, so it can be called without the user fill-in and business data save done by
     * createCoTask; it converts engine exceptions to AppException.
     */
    public WorkflowResponse doCreateCoTask(CreateCoTaskArg arg) {
        //------创建协作任务
        try {
            getEngineService().createCoTask(arg);
        }
        catch (Exception e) {
            throw new AppException(e);
        }

        return WorkflowResponse.Success("协作任务成功");
    }
//endregion

    /**
     * 查询流程信息
     *
     * @param arg
     * @return
     */
    public WorkflowResponse getFlowInfo(WorkflowArg arg) {
        // The map stays empty when no process matches the flow id, which still yields a Success
        // response.
        Map<String, Object> map = new HashMap<>();
        try {
            // getEngine(false) asks ServiceContext for the engine with initTimers off, then looks
            // the process up by flow id.
            ProcessInfo info = getEngine(false).definitionService().getProcessById(arg.getFlowId());
            if (info != null) {
                map.put("processInfo", info);
                map.put("processName", info.getProcessName());
            }
        }
        catch (Exception ee) {
            // Errors are logged and returned as a Fail response instead of being thrown like in
            // the run-wrapped methods.
            Logger.error(getClass(), ee);
            return WorkflowResponse.Fail(ee);
        }
        return WorkflowResponse.Success(map);
    }

    /**
     * 查询流程定义
     *
     * @param arg
     * @return
     */
    public WorkflowResponse getFlowDefinition(WorkflowArg arg) {
        try {
            // Uses the engine with initTimers off; the definition is found in two steps, the
            // process record first and then its main definition.
            IAgpflowEngine engine = getEngine(false);

            //1. 获取主定义id
            ProcessInfo info = engine.bussDataService().definitionData().getProcessById(arg.getFlowId());
            //2. 根据主定义id读取内容
            IDefinitionService definitionService = engine.definitionService();
            if (info != null) {
                // The process record supplies mainDefinitionId, which selects the definition
                // content returned to the caller.
                return WorkflowResponse.Success(definitionService.getProcessDefinitionByDefinitionId(info.getMainDefinitionId()));
            }
        }
        catch (Exception ex) {
            Logger.error(getClass(), ex);
            return WorkflowResponse.Fail(ex);
        }
        // An unknown flow id yields Success with a null payload rather than a failure.
        return WorkflowResponse.Success(null);
    }
}
