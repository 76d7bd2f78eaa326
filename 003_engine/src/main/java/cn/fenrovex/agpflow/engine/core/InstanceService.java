/*
 * Starts workflow instances for saved business records, keeps each instance's code and name in
 * step with its record, builds trace-graph data for a flow, and runs batch jobs for auto-start,
 * due-date and reminder queries, and history transfer. Starting a flow runs
 * getProcessDefinitionInfo, which picks a definition by debug mode and versioning, then the
 * private startWorkflow. That method either reuses an unfinished instance for the same record or
 * builds a new InstanceInfo and InstanceState pair. It queues both inserts on the context's update
 * list, then locks the instance, fires the start event, executes from the start activity and
 * unlocks. startAndSubmit and onlyStartWorkflow add first-task handling on top of that start. Most
 * reads go through dataService, so configService must run before any other method.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.KeyValue;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.apicore.model.GetFlowTraceGraphArg;
import cn.fenrovex.agpflow.apicore.model.StartSubProcessArg;
import cn.fenrovex.agpflow.apicore.model.StartWorkflowArg;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.IEventDealerService;
import cn.fenrovex.agpflow.engine.IInstanceService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.EntityInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionType;
import cn.fenrovex.agpflow.engine.entity.HistoryInstanceState;
import cn.fenrovex.agpflow.engine.entity.HistoryTaskInfo;
import cn.fenrovex.agpflow.engine.entity.InsStartInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceStartType;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.entity.InstanceStatus;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.RecordData;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.StateTransitionInfo;
import cn.fenrovex.agpflow.engine.entity.TaskDoneInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInnerStatus;
import cn.fenrovex.agpflow.engine.entity.TaskInnerType;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserType;
import cn.fenrovex.agpflow.engine.entity.TimerInfo;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.EventType;
import cn.fenrovex.agpflow.engine.entity.process.ProcessDefinition;
import cn.fenrovex.agpflow.engine.entity.process.TransitionInfo;
import cn.fenrovex.agpflow.engine.model.GetFlowTraceGraphResult;
import cn.fenrovex.agpflow.engine.model.Graph;
import cn.fenrovex.agpflow.engine.model.NextStepUsers;
import cn.fenrovex.agpflow.engine.model.StartSubmitWorkflowResult;
import cn.fenrovex.agpflow.engine.model.StartWorkflowResult;
import cn.fenrovex.agpflow.engine.model.TraceGraphActivity;
import cn.fenrovex.agpflow.engine.model.TraceGraphActivityStatus;
import cn.fenrovex.agpflow.engine.model.TraceGraphInstanceData;
import cn.fenrovex.agpflow.engine.model.TraceGraphTask;
import cn.fenrovex.agpflow.engine.model.TraceGraphTransition;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;
import cn.fenrovex.agpflow.engine.service.IUniqueService;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxGraph;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 流程实例服务类，提供流程实例的开始、信息修改等功能
 */
@Service("defaultIInstanceService")
public class InstanceService extends BaseService implements IInstanceService {

    /**
     * Business data access used by most methods here; it stays null until configService runs.
     */
    IBussDataService dataService;

    /**
     * Calls the base configuration first, then caches the engine's business data service for later
     * lookups of processes, entities and instances.
     */
    @Override
    public void configService(IAgpflowEngine engine) {
        super.configService(engine);
        dataService = engine.bussDataService();
    }

    /**
     * 创建引起开始结果类
     *
     * @param arg     引起开始参数
     * @param context 上下文参数
     * @return
     */
    private StartWorkflowResult createResult(StartWorkflowArg arg, WorkflowContext context) {
        // Builds the start result: the instance id always, and a task id only when the caller did
        // not ask for the first task to be submitted.
        InstanceInfo instance = context.getInstance();

        StartWorkflowResult result = new StartWorkflowResult();
        result.setInstanceId(instance.getInstanceId());
        // A null submit flag counts as false, so by default the result points at a task the
        // starting user can open.
        if (arg.getIsSubmitTask() == null || !arg.getIsSubmitTask()) {
            UserInfo user = context.getCurrentUser();
            // Takes the first to-do task the current user may process; if none matches, the task
            // id stays unset.
            for (TaskInfo task : instance.getToDoTaskInfos()) {
                if (task.userCanProcessWorkItem(user)) {
                    result.setTaskId(task.getTaskId());
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 引起一个流程
     *
     * @param arg 引起参数
     * @return
     * @throws Exception
     */
    @Override
    public StartWorkflowResult saveStartWorkflow(StartWorkflowArg arg) throws Exception {
        // Each call starts from a fresh context, so nothing is shared between two start requests.
        WorkflowContext context = getEngine().executeService().buildWorkflowContext();
        context = startWorkflow(context, arg.getFlowId(), arg);
        // A null context yields a null result instead of an exception.
        if (context == null) {
            return null;
        }

        StartWorkflowResult result = createResult(arg, context);
        return result;
    }

    /**
     * 删除业务记录
     *
     * @param processId
     * @param resInsId
     * @throws Exception
     */
    @Override
    public void removeRecord(String processId, String resInsId) throws Exception {
        // A null process id or record id is ignored without error.
        if (processId == null || resInsId == null) {
            return;
        }

        // The full definition lookup is used only to reach the process's entity id, so it still
        // throws when the process is missing, unpublished or undeployed.
        ProcessDefinitionInfo definition = getProcessDefinitionInfo(processId);
        EntityInfo entityInfo = dataService.definitionData().getEntityById(definition.getProcessInfo().getEntityId());
        if (entityInfo != null) {
            getEngine().bussDataService().instanceData().removeRecordData(entityInfo.getEntityId(), resInsId);
        }
    }

    /**
     * 引用指定流程
     *
     * @param context   流程上下文
     * @param processId 要引用的流程ID
     * @param arg       引用流程参数
     * @return
     * @throws Exception
     */
    private WorkflowContext startWorkflow(WorkflowContext context, String processId, StartWorkflowArg arg) throws Exception {
        // Resolves the definition to run (throws on any configuration error) and hands the
        // attached ProcessInfo to the main start routine.
        ProcessDefinitionInfo definition = getProcessDefinitionInfo(processId);

        context = startWorkflow(context, definition.getProcessInfo(), definition, arg);

        return context;
    }

    /**
     * Completes the starting user's first task right after a start when the caller asked for it;
     * onlyStartWorkflow is the only caller shown.
     */
    private void handSubmitTask(StartWorkflowArg arg, WorkflowContext context) throws Exception {
        // 批量模式下不自动提交第一个任务
        if (Convert.toBoolean(arg.getIsBatchMode())) {
            return;
        }

        // The task is chosen by the argument's user id among each task's assigned users, but it is
        // completed as the context's current user; if no task lists that user, nothing is
        // submitted.
        if (arg.getIsSubmitTask() != null && arg.getIsSubmitTask()) {
            String startUserId = arg.getUserId();
            TaskInfo firstTask = CollectionUtil.findOne(context.getInstance().getToDoTaskInfos(), t ->
                    CollectionUtil.any(t.getTaskUsers(), x -> StringUtils.equals(x.getUserId(), startUserId)));
            if (firstTask != null) {
                getEngine().taskService().completeNormalWorkItemAndSplitTask(context, firstTask, context.getCurrentUser());
            }
        }
    }

    /**
     * 根据流程ID，返回流程定义
     *
     * @param processId 流程ID
     * @return
     * @throws Exception
     */
    @Override
    public ProcessDefinitionInfo getProcessDefinitionInfo(String processId) throws Exception {
        // Picks which stored definition of a process to run and throws a WorkflowException instead
        // of returning null when any step fails.
        if (processId == null) {
            throw new WorkflowException("流程ID为空或不存在");
        }

        //获得要引用的流程
        ProcessInfo processInfo = dataService.definitionData().getProcessById(processId);
        if (processInfo == null) {
            throw new WorkflowException("流程不存在");
        }

        // Selection rule: debug mode always uses the main definition. Otherwise, versioning on
        // uses the latest published definition and versioning off uses the main one. Example:
        // debug off, versioning on, latest id empty gives the "not published" error.
        String processDefinitionId = null;
        if (isDebug()) {
            if (StringUtils.isEmpty(processInfo.getMainDefinitionId())) {
                throw new WorkflowException("流程配置错误：主流程定义不能为空");
            }

            processDefinitionId = processInfo.getMainDefinitionId();
        } else {
            // A null versioning flag counts as disabled.
            if (processInfo.getIsEnableVersion() != null && processInfo.getIsEnableVersion()) {
                //启用版本，如果latestDefinitionId为空，抛出异常
                if (StringUtils.isEmpty(processInfo.getLatestDefinitionId())) {
                    throw new WorkflowException("流程配置错误：流程未发布");
                }

                processDefinitionId = processInfo.getLatestDefinitionId();
            } else {
                //未启用版本，如果mainDefinitionId为空，抛出异常
                if (StringUtils.isEmpty(processInfo.getMainDefinitionId())) {
                    throw new WorkflowException("流程配置错误：主流程定义不能为空");
                }
                processDefinitionId = processInfo.getMainDefinitionId();
            }
        }

        ProcessDefinitionInfo definition = dataService.definitionData().getProcessDefinitionInfoById(processDefinitionId);
        if (definition == null) {
            throw new WorkflowException("流程未布署.");
        }

        // Attaches the ProcessInfo so callers can read it from the definition; the start path and
        // removeRecord rely on this.
        definition.setProcessInfo(processInfo);
        return definition;
    }

    /**
     * 获得实例编码和名称
     *
     * @param processInfo 流程对象
     * @param arg         引起流程参数
     * @return [0]：实例编码 [1]：实例名称
     * @throws Exception
     */
    private String[] getInstanceCodeAndName(ProcessInfo processInfo, StartWorkflowArg arg) throws Exception {
        return getInstanceCodeAndName(processInfo, arg.getResInsId());
    }

    /**
     * Both values must be non-empty. The name is checked first, so a row missing both reports the
     * name error.
     */
    private String[] getInstanceCodeAndName(ProcessInfo processInfo, String resInsId) throws Exception {
        String[] codeAndName = getInstanceBusiData(processInfo, resInsId);
        // When the lookup row held only one column, the code slot stays null and the code check
        // below fails.
        if (StringUtils.isEmpty(codeAndName[1])) {
            throw new WorkflowException("流程实例名称不能为空");
        }
        if (StringUtils.isEmpty(codeAndName[0])) {
            throw new WorkflowException("流程实例编码不能为空");
        }

        return codeAndName;
    }

    /**
     * Looks up the unique-code service on each call and lets it build a code from the sequence id
     * and the given time.
     */
    private String generateInstanceCode(String sequenceId, Date now) throws Exception {
        IUniqueService generateCodeService = ServiceContext.find(IUniqueService.class);
        return generateCodeService.generateInstanceCode(sequenceId, now);
    }


    private String[] getInstanceBusiData(ProcessInfo processInfo, StartWorkflowArg arg) throws Exception {
        return getInstanceBusiData(processInfo, arg.getResInsId());
    }

    /**
     * Reads the code and name of one business record from the entity's table, using the entity's
     * code field, display field and primary key.
     */
    private String[] getInstanceBusiData(ProcessInfo processInfo, String resInsId) throws Exception {
        //获得资源表
        EntityInfo entityInfo = dataService.definitionData().getEntityById(processInfo.getEntityId());
        if (entityInfo == null) {
            throw new WorkflowException("主资源表缺失");
        }

        //编码字段和名称（显示）字段都必须配置
        String nameField = entityInfo.getDisplayField();
        String codeField = entityInfo.getCodeFieldName();
        // Blank values count as missing, so a field name of spaces is rejected the same as null.
        if (StringUtils.isBlank(nameField) || StringUtils.isBlank(codeField)) {
            throw new WorkflowException("主资源表中没有配置【名称字段】 或 【编码字段】");
        }

        //执行SQL，记录ID中的单引号需转义
        String safeResInsId = resInsId == null ? null : resInsId.replace("'", "''");
        // Quote doubling turns a record id O'Brien into 'O''Brien' inside the literal. A null id
        // is formatted as the text null between the quotes.
        String sql = String.format("select %s a ,%s b from %s where %s='%s'",
                codeField.toUpperCase(), nameField.toUpperCase(), entityInfo.getDatabaseTableName(), entityInfo.getTablePKField(), safeResInsId);

        List<Map<String, Object>> maps = dataService.instanceData().selectMap(sql, null);
        if (maps != null && maps.size() > 0) {
            // Only the first row is read, and its values are taken in the row map's iteration
            // order: first the code (alias a), then the name (alias b).
            Map row = maps.get(0);
            String[] data = new String[2];
            Object[] vs = row.values().toArray();
            // With a single value the row is taken as the name only.
            if (vs.length > 1) {
                data[0] = Convert.toString(vs[0]);
                data[1] = Convert.toString(vs[1]);
            } else {
                data[1] = Convert.toString(vs[0]);
            }
            return data;
        } else {
            // An empty result means the business record has not been saved yet, and the start
            // cannot go on.
            throw new WorkflowException("获取流程实例名称出错，原因：业务数据未保存");
        }
    }

    /**
     * 引用流程
     *
     * @param context        流程上下文
     * @param processInfo    要发布的流程对象
     * @param definitionInfo 要发布的流程定义对象
     * @param arg            引用流程参数
     * @return
     * @throws Exception
     */
    private WorkflowContext startWorkflow(WorkflowContext context, ProcessInfo processInfo,
                                          ProcessDefinitionInfo definitionInfo, StartWorkflowArg arg) throws Exception {
        //获得执行者对象
        UserInfo user = dataService.managerData().getUserById(arg.getUserId());
        // The starting user must exist; the message appends the id that was looked up.
        if (user == null) {
            throw new WorkflowException("启动用户不能为空，请重新登录" + arg.getUserId());
        }

        // If an unfinished instance already exists for this process and record, a context for it
        // is returned. No new instance, event or execution is created, and the argument's
        // activity, start type and split id are ignored.
        InstanceInfo existInstance = dataService.instanceData().getNotEndInstanceByEntityAndRecord(processInfo.getProcessId(), arg.getResInsId());
        if (existInstance != null) {
            InstanceState instanceState = existInstance.getInstanceState();
            WorkflowContext existContext = getEngine().executeService().buildWorkflowContext(context, instanceState.getInstanceInfo(), user);
            return existContext;
        }

        //获得流程实例主资源表
        EntityInfo entityInfo = dataService.definitionData().getEntityById(processInfo.getEntityId());

        // 获得实例编码和名称
        String[] insBusiDatas = getInstanceCodeAndName(processInfo, arg);
        String instanceCode = insBusiDatas[0];
        String instanceName = insBusiDatas[1];

        //新增流程实例
        InstanceInfo instance = new InstanceInfo();
        // Each new instance gets a fresh UUID, which the state row below reuses.
        instance.setInstanceId(GeneralUtil.UUID());
        instance.setProcessId(processInfo.getProcessId());
        instance.setProcessCode(processInfo.getProcessCode());
        instance.setProcessName(processInfo.getProcessName());
        instance.setProcessDefinitionId(definitionInfo.getProcessDefinitionId());
        instance.setEntityId(processInfo.getEntityId());
        instance.setEntityName(entityInfo.getEntityName());
        instance.setRecordId(arg.getResInsId());
        instance.setInstanceCode(instanceCode);
        instance.setInstanceName(instanceName);
        instance.setInstanceStatus(InstanceStatus.Running);

        // The start type is passed in numeric form; inStart, for example, sets it from
        // AutoStart.ordinal().
        instance.setInstanceStartType(InstanceStartType.valueOf(arg.getInstanceStartType()));

        instance.setCreatedBy(arg.getUserId());
        instance.setCreatedOn(new Date());

        // Parent links are filled only for sub-process starts; a plain start leaves them unset.
        if (arg instanceof StartSubProcessArg) {
            StartSubProcessArg subProcessArg = (StartSubProcessArg) arg;
            instance.setParentProcessId(subProcessArg.getParentProcessId());
            instance.setParentInstanceId(subProcessArg.getParentInstanceId());
            instance.setParentActivityInstanceId(subProcessArg.getParentActivityInstanceId());
        }

        //初始化数据专有属性
        instance.initialData();

        // Code or name values containing "@@" are treated as templates. They are filled from the
        // instance's record tokens with SQL encoding, after initialData has run.
        if (isExpress(instanceCode)) {
            ISqlParamService sqlParamService = ServiceContext.findService(ISqlParamService.class);
            instanceCode = sqlParamService.replaceParam(instanceCode, instance.getRecordTokens(), new Encoder.SqlEncoder());
            instance.setInstanceCode(instanceCode);
        }
        if (isExpress(instanceName)) {
            ISqlParamService sqlParamService = ServiceContext.findService(ISqlParamService.class);
            instanceName = sqlParamService.replaceParam(instanceName, instance.getRecordTokens(), new Encoder.SqlEncoder());
            instance.setInstanceName(instanceName);
        }

        // The state row mirrors the instance's ids, record and creator. It is flagged as added so
        // the update list inserts it, and its updated fields are seeded with the creation values.
        InstanceState instanceState = new InstanceState();
        instanceState.setInstanceInfo(instance);
        instanceState.setInstanceId(instance.getInstanceId());
        instanceState.setEntityId(instance.getEntityId());
        instanceState.setObjectFlag(StructalEntity.StructObjectFlag.OperAdded);
        instanceState.setRecordId(instance.getRecordId());
        instanceState.setCreatedBy(instance.getCreatedBy());
        instanceState.setCreatedOn(instance.getCreatedOn());
        instanceState.setUpdatedBy(instance.getCreatedBy());
        instanceState.setUpdatedOn(instance.getCreatedOn());

        // Links the instance back to its state so later code can reach the state from the
        // instance.
        instance.setInstanceState(instanceState);

        // The context now carries the new instance, the chosen definition and the starting user;
        // the split id from the argument is set just after.
        context = getEngine().executeService().buildWorkflowContext(context, instance, definitionInfo, user);
        context.setCurrentSplitId(arg.getSplitId());

        // The root execution has no parent. When a split id is present, both its split and
        // end-split ids point at that split.
        ExecutionInfo execution = context.createExecution(null, ExecutionType.InstanceExecution);
        if (!StringUtils.isEmpty(context.getCurrentSplitId())) {
            execution.setSplitTaskId(context.getCurrentSplitId());
            execution.setEndSplitTaskId(context.getCurrentSplitId());
        }

        //保存流程实例数据状态串
        instance.saveToInstanceState(execution);

        // The current execution is set only after the state string has been written from it.
        context.setCurrentExecution(execution);

        // Table names come from the process, so each process writes to its own instance and state
        // tables. They must be set before queuing, and the state row is queued before the instance
        // row.
        String processInstanceTable = context.getProcessInfo().getInstanceTable();
        String processInstanceStateTable = context.getProcessInfo().getInstanceStateTable();
        instanceState.set_TableName(processInstanceStateTable);
        context.getUpdateList().insert(instanceState);

        instance.set_TableName(processInstanceTable);
        context.getUpdateList().insert(instance);

        String startActivityId;
        // An explicit activity id in the argument overrides the definition's start activity;
        // inStart uses this to start at a chosen node.
        if (StringUtils.isEmpty(arg.getActivityId())) {
            //获得流程开始环节ID
            startActivityId = context.getDefinition().getStartActivityId();
        } else {
            startActivityId = arg.getActivityId();
        }

        // The instance is locked before the start event and execution, and unlocked with an end
        // check after them.
        getEngine().executeService().lockWorkflowInstance(context);

        //执行引用流程事件
        IEventDealerService eventDealerService = ServiceContext.find(IEventDealerService.class);
        eventDealerService.executeWorkflowEvent(context, EventType.WorkflowStart);

        // The start type is converted from the argument's numeric start type; inStart sets it for
        // out-activity starts.
        getEngine().executeService().startExecuteWorkflow(context,
                startActivityId,
                InsStartInfo.WorkflowStartType.valueOf(arg.getStartType()));

        // Releases the lock and lets the executor check whether the start already finished the
        // instance.
        getEngine().executeService().unlockAndCheckInstanceEnd(context);

        return context;
    }

    /**
     * 判断是否为表达式
     *
     * @param express 表达式
     * @return
     */
    public boolean isExpress(String express) {
        // Blank text is never a template. Example: "ORD-@@X" gives true, and "ORD-1" gives false.
        return StringUtils.isBlank(express) ? false : express.indexOf("@@") >= 0;
    }

    /**
     * 取调试模式 在不同的应用场景下，表达的含义不同，
     * 例如，如果是配置环境，它表示将使用草稿流程，而不考虑是否启动了版本控制
     * 如果在执行环境，它表示将会判断该流程是否配置了版本控制，如果是，就使用发布版的流程来运行实例
     *
     * @return
     */
    @Override
    public boolean isDebug() {
        // Debug is the default: a missing setting or the value "1" means debug, and only another
        // explicit value selects release behaviour.
        Object obj = getEngine().definitionService().getSettingValue("PAM_ISDEBUG");
        if (obj == null) {
            return true;
        }
        if (Convert.equals(obj, "1")) {
            return true;
        }
        return false;
    }

    /**
     * 更改的实例名称和编码
     *
     * @param instanceId
     * @param processId
     */
    @Override
    public void updateInstanceCodeAndName(String instanceId, String processId) throws Exception {
        //获得流程实例数据
        InstanceState instanceState = getEngine().bussDataService().instanceData().getInstanceStateByInstanceId(instanceId, processId);
        // An unknown instance is ignored, while an instance whose process is gone raises an error.
        if (instanceState == null) {
            return;
        }

        //获得流程定义
        ProcessInfo processInfo = getEngine().bussDataService().definitionData()
                .getProcessById(instanceState.getInstanceInfo().getProcessId());
        if (processInfo == null) {
            throw new WorkflowException(String.format("can not find instance process[%s].",
                    instanceState.getInstanceInfo().getProcessId()));
        }

        updateInstanceCodeAndName(instanceState.getInstanceInfo(), processInfo);
    }

    /**
     * 引起流程并完成第一个工作项
     *
     * @param arg 引起参数
     * @return 完成第一个工作项结果
     * @throws Exception 执行异常
     */
    @Override
    public StartSubmitWorkflowResult startAndSubmit(StartWorkflowArg arg) throws Exception {
        // Starts a flow and, in the same call, either submits the starting user's first task or
        // returns the next-step users to choose from.
        StartSubmitWorkflowResult result = new StartSubmitWorkflowResult();
        // Clears the caller's submit flag, so the start itself never completes a task; this method
        // handles the submission.
        arg.setIsSubmitTask(false);

        // The nesting flag is true only while the start runs and is reset right after.
        WorkflowContext context = getEngine().executeService().buildWorkflowContext();
        //依然是嵌套逻辑
        context.setNestingFlag(true);

        context = startWorkflow(context, arg.getFlowId(), arg);
        context.setNestingFlag(false);

        InstanceInfo instance = context.getInstance();

        result.setInstanceId(instance.getInstanceId());
        TaskInfo currentTask = null;

        UserInfo user = context.getCurrentUser();

        // Walks the new to-do tasks in order and refreshes each from storage until it reaches the
        // first one the current user can process. Tasks after that one are not refreshed.
        for (TaskInfo task : instance.getToDoTaskInfos()) {

            TaskInfo task2 = getEngine().bussDataService().taskData()
                    .getTaskById(task.getTaskId(), task.getProcessId());
            if (task2 != null) {
                getEngine().taskService().updateDealResult(task2, task);
            }

            if (task.userCanProcessWorkItem(user)) {
                currentTask = task;
                break;
            }
        }
        // No task for the user means nothing is submitted. The message tells apart "tasks exist
        // but none is the user's" from "no tasks at all", and the instance is unlocked before
        // returning.
        if (currentTask == null) {
            result.setResultTypeId(StartSubmitWorkflowResult.StartSubmitResultType.NotSubmit.ordinal());
            if (instance.getToDoTaskInfos().size() > 0) {
                result.setMessage("提交任务失败，原因：没有找到当前用户的任务");
            } else {
                result.setMessage("提交任务失败，原因：没有后续任务");
            }

            getEngine().executeService().unlockInstance(context);
            return result;
        }
        // The chosen task is reloaded from storage once more before it is used below.
        TaskInfo task = getEngine().bussDataService().taskData().getTaskById(currentTask.getTaskId(), currentTask.getProcessId());
        if (task != null) {
            getEngine().taskService().updateDealResult(task, currentTask);
        }

        result.setTaskId(currentTask.getTaskId());

        boolean allowSelectUser = false;
        WorkflowContext queryContext = null;
        NextStepUsers queryNextActivityResult = null;
        // Next-step user selection applies only outside batch mode and for selector types "2" or
        // "3". It is offered only when the query finds at least one next activity.
        if (!Convert.toBoolean(arg.getIsBatchMode())
                && (StringUtils.equals(arg.getUserSelectorType(), "2") || StringUtils.equals(arg.getUserSelectorType(), "3"))) {
            Map<String, String> uiVars = ParamUtility.convertUiValues(arg.getInputArgument());

            queryContext = getEngine().taskService().buildQueryNextStepUsersContext(currentTask, context.getCurrentUser(), uiVars);
            queryNextActivityResult = getEngine().executeService().queryNextStepActivities(queryContext);

            if (queryNextActivityResult != null && queryNextActivityResult.getActivities().size() > 0) {
                allowSelectUser = true;
            }
        }
        // When a choice is needed, the task is not completed; the caller gets the candidate users
        // and submits later.
        if (allowSelectUser) {
            //***后续环节可选处理人，这时不用执行完成操作，返回可选的处理人
            NextStepUsers queryNextUserResult = getEngine().executeService().queryNextStepUsers(
                    queryContext,
                    queryNextActivityResult,
                    arg.getUserSelectorType(),
                    arg.getDealerType(),
                    arg.getSelectorFilterId());
            result.setResultTypeId(StartSubmitWorkflowResult.StartSubmitResultType.NeedSelectUser.ordinal());
            result.setNextStepUsers(queryNextUserResult.ToNextStepUserResult());
        } else {
            //***无需选择处理人，这时执行完成操作
            context.applyTask(currentTask);

            //保证工作项为在办状态
            getEngine().taskService().checkExistAndAcceptIt(context, currentTask, context.getCurrentUser());

            // The submit runs after applyTask and after the task is made sure to be accepted by
            // the current user.
            getEngine().taskService().doSubmitTask(context, currentTask, context.getCurrentUser());
            result.setResultTypeId(StartSubmitWorkflowResult.StartSubmitResultType.SubmitTaskSuccess.ordinal());
        }

        // The unlock with end check runs on both the selection branch and the submit branch.
        getEngine().executeService().unlockAndCheckInstanceEnd(context);

        return result;
    }

    /**
     * 更新流程实例的名称编码
     *
     * @param instance
     * @param processInfo
     * @throws Exception
     */
    @Override
    public void updateInstanceCodeAndName(InstanceInfo instance, ProcessInfo processInfo) throws Exception {
        // The context has no user. The update is bracketed by a lock and an unlock of the
        // instance.
        WorkflowContext context = getEngine().executeService().buildWorkflowContext(null, instance, (UserInfo) null);

        getEngine().executeService().lockWorkflowInstance(context);
        updateInstanceCodeAndName(context, instance, processInfo);
        getEngine().executeService().unlockInstance(context);
    }

    /**
     * 更新流程实例的名称编码
     *
     * @param context     流程上下文
     * @param instance    流程实例对象
     * @param processInfo 流程对象
     * @throws Exception 执行异常
     */
    @Override
    public void updateInstanceCodeAndName(WorkflowContext context, InstanceInfo instance, ProcessInfo processInfo) throws Exception {
        // A throwaway start argument carries only the record id and creator, which is all the data
        // lookup reads.
        StartWorkflowArg startParam = new StartWorkflowArg();
        startParam.setResInsId(instance.getRecordId());
        startParam.setUserId(instance.getCreatedBy());

        // The lookup throws when the record row is missing, so stale names surface as errors here.
        String[] instanceBusiData = getInstanceBusiData(processInfo, startParam);

        if (instanceBusiData != null) {
            boolean needUpdate = false;
            String instanceCode = instanceBusiData[0];
            String instanceName = instanceBusiData[1];
            // Only non-empty values that differ replace the stored ones. Example: stored name "A"
            // and row name "B" gives an update; a row name "" keeps "A".
            if (!StringUtils.isEmpty(instanceCode) && !instance.getInstanceCode().equals(instanceCode)) {
                instance.setInstanceCode(instanceCode);
                needUpdate = true;
            }

            if (!StringUtils.isEmpty(instanceName) && !instance.getInstanceName().equals(instanceName)) {
                instance.setInstanceName(instanceName);
                needUpdate = true;
            }

            // When either value changed, both the state row and the instance row are queued for
            // update, each on its process table.
            if (needUpdate) {
                InstanceState instanceState = instance.getInstanceState();

                instanceState.set_TableName(processInfo.getInstanceStateTable());
                context.getUpdateList().update(instanceState);

                instance.set_TableName(processInfo.getInstanceTable());
                context.getUpdateList().update(instance);
            }
        }
    }

    /**
     * 获得工作项表单ID
     *
     * @param ctx      流程总上下文
     * @param instance 流程实例
     * @param formSql  表单ID SQL
     * @return
     */
    @Override
    public String getWorkItemFormId(WorkflowContext ctx, InstanceInfo instance, String formSql) {
        // Returns the given form value unchanged; the context and instance are not consulted.
        return formSql;
    }

    /**
     * 获得工作项标题
     *
     * @param context  流程总上下文
     * @param instance 流程实例
     * @param titleSql 标题SQL
     * @return
     * @throws Exception
     */
    @Override
    public String getWorkItemTitle(WorkflowContext context, InstanceInfo instance, String titleSql) throws Exception {
        // An empty title template falls back to the instance name, not to the empty string that
        // getWorkItemProp would return.
        if (StringUtils.isEmpty(titleSql)) {
            return instance.getInstanceName();
        }
        return getWorkItemTitle(context, instance, titleSql, null);
    }

    /**
     * 获得工作项标题
     *
     * @param context   流程总上下文
     * @param instance  流程实例
     * @param titleSql  标题SQL
     * @param paramList UI参数集
     * @return
     * @throws Exception 执行异常
     */
    public String getWorkItemTitle(WorkflowContext context, InstanceInfo instance, String titleSql, Map<String, String> paramList) throws Exception {
        return getWorkItemProp(context, instance, titleSql, paramList);
    }

    /**
     * 获得工作项属性（标题、说明、附加信息等）的实际值
     *
     * @param context   流程总上下文
     * @param instance  流程实例
     * @param propSql   属性SQL
     * @param paramList 参数集
     * @return
     * @throws Exception 执行异常
     */
    private String getWorkItemProp(WorkflowContext context, InstanceInfo instance, String propSql, Map<String, String> paramList) throws Exception {
        // Resolves a work-item text template: an empty template gives "", a select statement gives
        // its scalar result, and any other text gives record-data substitution.
        if (StringUtils.isEmpty(propSql)) {
            return "";
        }

        ISqlParamService sqlParamService = ServiceContext.findService(ISqlParamService.class);
        IEncoder sqlEncoder = new Encoder.SqlEncoder();
        // Instance parameters are replaced first, with SQL encoding, because the text may later
        // run as SQL.
        propSql = sqlParamService.replaceWorkflowInstanceParam(context, instance, propSql, sqlEncoder);

        // 定义参数替换
        if (paramList != null) {
            // UI parameters come second, also SQL-encoded; a null map skips this step.
            propSql = ParamUtility.replaceParam(propSql, paramList, sqlEncoder);
        }
        // Leading spaces and letter case are ignored when detecting a query, so " SELECT ..." also
        // runs as SQL.
        if (propSql.toLowerCase().trim().startsWith("select")) {
            Object note = getEngine().bussDataService().instanceData().executeScalar(propSql);
            // A null scalar result becomes the text "null" through the format call.
            return String.format("%s", note);
        }
        // Plain text is filled from the record data of the context's instance, not the instance
        // argument, using normal rather than SQL encoding.
        RecordData rd = getEngine().bussDataService().instanceData().getRecordData(context.getInstanceInfo());

        propSql = ParamUtility.replaceParam(propSql, rd, new Encoder.NormalEncoder());

        return propSql;
    }

    /**
     * 获得流程实例的业务数据对象
     *
     * @param instanceInfo 流程实例对象
     * @return
     */
    @Override
    public RecordData getRecordTokens(InstanceInfo instanceInfo) throws Exception {
        return getEngine().bussDataService().instanceData().getRecordData(instanceInfo);
    }

    /**
     * 获得关联表属性
     *
     * @param tokenSql 查询SQL
     * @return
     * @throws Exception
     */
    @Override
    public Map<String, String> getTokenValues(String tokenSql) throws Exception {
        return getEngine().bussDataService().instanceData().getTokenValues(tokenSql);
    }

    /**
     * New tasks show their participants as owners. Other tasks are refreshed only when the owner
     * names are blank, after filling any missing user names.
     */
    private void upateTaskUserName(TaskInfo task) {
        if (task.getTaskInnerStatus() == TaskInnerStatus.New) {
            task.setOwnerNames(task.getParticipants());
        } else {
            if (StringUtils.isBlank(task.getOwnerNames())) {
                for (TaskUserInfo itemUser : task.getTaskUsers()) {
                    if (StringUtils.isBlank(itemUser.getUserName())) {
                        itemUser.setUserName(getName(itemUser.getUserId(), itemUser.getUserType()));
                    }
                }
                task.updateUserNames();
            }
        }
    }

    /**
     * Resolves a display name by assignee type. A null type or User reads a user, Role reads a
     * role and Department reads a department. The id is taken as that role or department id, and
     * an unknown type or missing record gives null.
     */
    private String getName(String userId, Integer userType) {
        if (null == userType || userType == TaskUserType.User.ordinal()) {
            UserInfo u = getEngine().bussDataService().managerData().getUserById(userId);
            return u == null ? null : u.getUserName();
        } else if (userType == TaskUserType.Role.ordinal()) {
            String roleId = userId;
            RoleInfo r = getEngine().bussDataService().managerData().getRoleById(roleId);
            return r == null ? null : r.getRoleName();
        } else if (userType == TaskUserType.Department.ordinal()) {
            String deptId = userId;
            UnitDepartmentInfo dept = getEngine().bussDataService().managerData().getDepartmentById(deptId);
            return dept == null ? null : dept.getDepName();
        } else {
            return null;
        }
    }

    @Override
    public GetFlowTraceGraphResult getFlowTraceGraph(GetFlowTraceGraphArg arg) throws Exception {
        // Returns the flow's definition graph as JSON, plus instance trace data when an instance
        // id is given and can be found.
        String flowId = arg.getFlowId();
        String instanceId = arg.getInstanceId();
        if (StringUtils.isEmpty(flowId)) {
            throw new WorkflowException("配置错误，流程id不能为空");
        }

        boolean isHistory = false;
        ProcessInfo processInfo = getEngine().bussDataService().definitionData().getProcessById(flowId);

        GetFlowTraceGraphResult result = new GetFlowTraceGraphResult();

        InstanceInfo instance = null;

        // Lookup failures in this block are logged as warnings and swallowed; the instance then
        // stays null and only the bare graph is returned.
        try {
            if (!StringUtils.isBlank(instanceId)) {
                InstanceState instanceState = getEngine().bussDataService().instanceData().getInstanceStateByInstanceId(instanceId, flowId);

                // A missing live state means the instance may be archived, so the history store is
                // tried, which needs a known process.
                if (instanceState == null) {
                    isHistory = true;
                    if (processInfo == null) {
                        throw new WorkflowException("配置错误，未传入正确的流程id");
                    }
                    HistoryInstanceState his = getEngine().bussDataService().instanceData().getHistoryInstanceStateByInstanceId(instanceId, processInfo);
                    if (his != null) {
                        instanceState = HistoryInstanceState.createTo(his);
                    }
                }

                if (instanceState == null) {
                    throw new WorkflowException("流程实例不存在");
                }

                instance = instanceState.getInstanceInfo();
                if (instance == null) {
                    throw new WorkflowException("流程实例不存在");
                }
            }
        } catch (Exception ee) {
            log.warn(ee);
        }
        ProcessDefinitionInfo definition = null;
        // The definition the instance ran on is preferred, so older instances draw their own
        // version. Without an instance, the current one is chosen by the debug and versioning
        // rules.
        if (instance != null) {
            definition = getEngine().bussDataService().definitionData().getProcessDefinitionInfoById(instance.getProcessDefinitionId());
        }
        if (definition == null) {
            definition = getProcessDefinitionInfo(flowId);
        }
        if (definition == null) {
            throw new WorkflowException("流程定义不存在,flowid：" + flowId);
        }

        // The chart is loaded by flow and definition id, then optionally re-laid out before
        // serialization.
        Graph graph = getEngine().definitionService().GetProcessDefinitionChart(flowId, definition.getProcessDefinitionId());
        if (graph == null) {
            throw new WorkflowException("流程定义图不存在,flowid：" + flowId);
        }
        doLayout(graph, arg.getLayoutType());

        result.setGraph(SerializeFactory.toJson(graph));
        if (instance != null) {
            ProcessDefinition processDefinition = getEngine().definitionService().getProcessDefinitionByDefinitionId(definition.getProcessDefinitionId());

            TraceGraphInstanceData data = new TraceGraphInstanceData();
            data.getInstance().setRecordId(instance.getRecordId());
            data.getInstance().setProcessId(instance.getProcessId());
            data.getInstance().setInstanceName(instance.getInstanceName());

            Map<String, String> shapeDic = new HashMap<>();
            // Archived instances have no to-do tasks, so only live instances add them. shapeDic
            // caches activity shape ids across tasks, timers and done tasks.
            if (!isHistory) {
                for (TaskInfo item : instance.getToDoTaskInfos()) {
                    upateTaskUserName(item);

                    TraceGraphTask task = TraceGraphTask.createFrom(item);
                    task.setShapeId(getActivityShapeId(task.getActivityId(), shapeDic, processDefinition));
                    data.addActivity(task);
                    data.getTasks().add(task);
                }
            }

            // Done tasks come from the history task store for archived instances and from the
            // instance itself otherwise; the list holds HistoryTaskInfo or TaskDoneInfo items.
            List lstDoneTasks;
            if (isHistory) {
                Map<String, Object> args = new HashMap<>();
                args.put("INSTANCEID", instanceId);
                lstDoneTasks = getEngine().bussDataService().taskData().getHistoryTaskInfos(processInfo, args);
            } else {
                lstDoneTasks = instance.getTaskDoneInfos();
            }

            // 已办任务可能为空，按完成时间倒序排列
            if (lstDoneTasks != null) {
                // Sorts by finish time, newest first. Example: tasks finished at 10:00 and 09:00
                // come out 10:00 then 09:00. Each item needs a non-null finish time, since
                // compareTo is called on it.
                lstDoneTasks.sort((o1, o2) -> {
                    Date t1;
                    if (o1 instanceof HistoryTaskInfo) {
                        t1 = ((HistoryTaskInfo) HistoryTaskInfo.class.cast(o1)).getFinishOn();
                    } else {
                        t1 = ((TaskDoneInfo) TaskDoneInfo.class.cast(o1)).getFinishOn();
                    }
                    Date t2;
                    if (o2 instanceof HistoryTaskInfo) {
                        t2 = ((HistoryTaskInfo) HistoryTaskInfo.class.cast(o2)).getFinishOn();
                    } else {
                        t2 = ((TaskDoneInfo) TaskDoneInfo.class.cast(o2)).getFinishOn();
                    }
                    return t2.compareTo(t1);
                });

                for (Object item : lstDoneTasks) {
                    // Each done item is cloned into a TaskInfo through serialization, so both item
                    // types go through the same naming and conversion path.
                    TaskInfo ti = (TaskInfo) SerializeFactory.clone(item, TaskInfo.class);
                    upateTaskUserName(ti);
                    TraceGraphTask task = TraceGraphTask.createFrom(ti);
                    task.setShapeId(getActivityShapeId(task.getActivityId(), shapeDic, processDefinition));
                    data.addActivity(task);
                    data.getDoneTasks().add(task);
                }
            }

            // Timers are placed on the shape of their activity; an unknown activity gives a null
            // shape id.
            for (TimerInfo item : instance.getTimerInfos()) {
                String shapeId = getActivityShapeId(item.getActivityId(), shapeDic, processDefinition);
                data.addActivity(item, shapeId);
            }

            List<StateTransitionInfo> lstTrans = instance.getStateTransitions();
            // Each recorded transition takes the shape id of the defined route between the same
            // two activities; without a matching route it has no shape id.
            for (StateTransitionInfo item : lstTrans) {
                TraceGraphTransition trans = TraceGraphTransition.createFrom(item);
                //根据普通路由，匹配到ShapeId
                TransitionInfo transitionInfo = processDefinition.getTransition(item.getFromActivityId(), item.getToActivityId());

                if (transitionInfo != null) {
                    trans.setShapeId(transitionInfo.getShapeId());
                }

                data.getTransitions().add(trans);
            }

            // Statuses are set only after all tasks are added, because each activity's status
            // depends on the full to-do and done lists.
            processTraceGraphInstanceDataActivityStatus(data);

            result.setInstanceData(SerializeFactory.toJson(data));

        }
        return result;
    }

    /**
     * Recomputes shape positions with a hierarchical layout. Type null or 2 keeps the stored
     * coordinates, 0 flows horizontally and 1 flows vertically.
     */
    private void doLayout(Graph graph, Integer layoutType) {
        if (layoutType == null || layoutType == 2) {
            return;
        }

        if (graph.Shapes.isEmpty()) {
            return;
        }

        Map<String, KeyValue<Graph.Shape, mxCell>> cellMap = new HashMap<>();
        Map<String, Object> edgeMap = new HashMap<>();

        mxGraph network = new mxGraph();
        network.getModel().beginUpdate();

        // Every shape becomes a vertex at the origin with its own width and height, keyed by UID
        // for the edge step.
        graph.Shapes.forEach(shape -> {
            mxCell cell = (mxCell) network.insertVertex(network.getDefaultParent(), null, shape.UID, 0.0, 0.0, shape.Width, shape.Height);
            cellMap.put(shape.UID, new KeyValue<>(shape, cell));
        });

        // Each connection's source and target must name a shape UID, since the looked-up pair is
        // used without a null check.
        graph.Connections.forEach(conn -> {
            KeyValue<Graph.Shape, mxCell> from = cellMap.get(conn.SourceId);
            KeyValue<Graph.Shape, mxCell> to = cellMap.get(conn.TargetId);
            network.insertEdge(network.getDefaultParent(), null, conn.UID, from.getValue(), to.getValue());
        });

        // Any type other than 0, 1 or 2 builds no layout. The copy-back below then sets every
        // shape to X=0, Y=0.
        mxHierarchicalLayout layout = null;
        switch (layoutType) {
            case 0: //水平方向流动自动布局
                layout = new mxHierarchicalLayout(network, 7);
                break;
            case 1: //竖直方向流动自动布局
                layout = new mxHierarchicalLayout(network, 1);
                break;
        }

        if (layout != null) {
            layout.execute(network.getDefaultParent());
        }

        // The model update opened before the inserts is closed only after the layout has run.
        network.getModel().endUpdate();

        // Only X and Y are copied back to the shapes; sizes stay as stored.
        cellMap.values().forEach((keyValue) -> {
            Graph.Shape shape = keyValue.getKey();
            mxCell cell = keyValue.getValue();

            shape.X = cell.getGeometry().getX();
            shape.Y = cell.getGeometry().getY();
        });
    }

    /**
     * Sets each activity's status. A to-do task at the activity wins over a done one, and an
     * activity with neither keeps its current status.
     */
    private void processTraceGraphInstanceDataActivityStatus(TraceGraphInstanceData data) {

        for (TraceGraphActivity activity : data.getActivities()) {

            String activityId = activity.getActivityId();
            TraceGraphTask task = CollectionUtil.findOne(data.getTasks(), t -> t.getActivityId().equals(activityId));
            String userdisplayNames = mergeUserDisplayNames(data, activityId);
            if (task != null) {
                // The task's type id must be a numeric string. Return and come-back work items get
                // their own statuses, and all other to-do types show as current.
                TaskInnerType innerType = TaskInnerType.valueOf(Integer.valueOf(task.getTypeId()));
                if (innerType == TaskInnerType.ReturnWorkItem) {
                    activity.setStatusId(TraceGraphActivityStatus.Return.ordinal());
                } else if (innerType == TaskInnerType.ComeBackWorkItem) {
                    activity.setStatusId(TraceGraphActivityStatus.Comeback.ordinal());
                } else {
                    activity.setStatusId(TraceGraphActivityStatus.Current.ordinal());
                }
                activity.setShowTip("1");
                activity.copyDataFromTask(task);
                activity.setUserDisplayNames(userdisplayNames);
            } else {
                // Done tasks are sorted newest first, so the activity copies data from its most
                // recent completion; done tasks get no merged user names.
                task = CollectionUtil.findOne(data.getDoneTasks(), t -> t.getActivityId().equals(activityId));
                if (task != null) {
                    activity.setStatusId(TraceGraphActivityStatus.Complete.ordinal());
                    activity.setShowTip("1");
                    activity.copyDataFromTask(task);
                }
            }
        }
    }

    /**
     * Joins the display names of all to-do tasks at an activity, skipping blanks. Example: "A", ""
     * and "B" give "【A】【B】", and no tasks give "".
     */
    private String mergeUserDisplayNames(TraceGraphInstanceData data, String activityId) {
        List<String> userdisplayNames = CollectionUtil.select(data.getTasks(),
                t -> t.getActivityId().equals(activityId), t -> t.getUserDisplayNames());

        StringBuilder mergedDisplayNames = new StringBuilder();
        if (userdisplayNames != null) {
            for (String str : userdisplayNames) {
                if (StringUtils.isBlank(str)) {
                    continue;
                }

                mergedDisplayNames.append("【");
                mergedDisplayNames.append(str);
                mergedDisplayNames.append("】");
            }
        }
        return mergedDisplayNames.toString();
    }

    /**
     * Resolves an activity's shape id through the shared cache. Unknown activities are not cached,
     * so they are looked up again on each call and return null.
     */
    private String getActivityShapeId(String activityId, Map<String, String> shapeDic, ProcessDefinition definition) {
        if (!shapeDic.containsKey(activityId)) {
            Activity activity = definition.getActivity(activityId, false);
            if (activity != null) {
                shapeDic.put(activityId, activity.ShapeId);
            }
        }
        if (shapeDic.containsKey(activityId)) {
            return shapeDic.get(activityId);
        }
        return null;
    }

    /**
     * 获得要计算到期日的工作项
     *
     * @param now
     * @return
     * @throws Exception
     */
    @Override
    public List<TaskInfo> getNeedCalculdateDueDayWorkItems(Date now) throws Exception {
        return getEngine().bussDataService().taskData().getNeedCalculdateDueDayWorkItems(now);
    }

    /**
     * 获得要提醒的工作项
     *
     * @param now
     * @return
     * @throws Exception
     */
    @Override
    public List<TaskInfo> getAutoRemindWorkItems(Date now) throws Exception {
        return getEngine().bussDataService().taskData().getAutoRemindWorkItems(now);
    }

    /**
     * 获得要过期提醒的工作项
     *
     * @param now
     * @return
     * @throws Exception
     */
    @Override
    public List<TaskInfo> getExpiredRemindWorkItems(Date now) throws Exception {
        return getEngine().bussDataService().taskData().getExpiredRemindWorkItems(now);
    }

    /**
     * 获得新上线后（需要初始化触发器）的流程
     *
     * @return
     */
    @Override
    public List<TimerInfo> getNeedInitTimeInfo() throws Exception {
        // Collects executable timers of instances whose stored state text holds a non-empty timer
        // list.
        List<TimerInfo> timers = new ArrayList<TimerInfo>();

        List<InstanceState> inss = getEngine().bussDataService().instanceData().getNeedInitTimeInfoInstanceStates();
        if (inss != null) {
            for (InstanceState ins : inss) {
                String state = ins.getState();
                // A quick text check on the raw state before the timers are read from the
                // instance. A match at index 0 is also skipped, because the test is idx > 0.
                int idx = state.indexOf("\"Timers\":[");
                if (idx > 0) {
                    // The matched text "Timers":[ is 10 characters long. An empty list closes at
                    // exactly idx+10, which fails the > 10 test, so only lists with content pass.
                    if (state.indexOf("]", idx) - idx > 10) {
                        for (TimerInfo ti : ins.getInstanceInfo().getTimerInfos()) {
                            // Only timers flagged as executable are returned.
                            if (ti.getCanExecute()) {
                                timers.add(ti);
                            }
                        }
                    }
                }
            }
        }
        return timers;
    }

    /**
     * 引起一个流程
     *
     * @param arg 引起参数
     * @return
     * @throws Exception
     */
    @Override
    public WorkflowContext startWorkflow(StartWorkflowArg arg) throws Exception {
        // Starts the flow in a fresh context and returns the whole context. It never submits the
        // first task; onlyStartWorkflow adds that.
        WorkflowContext context = getEngine().executeService().buildWorkflowContext();
        context = startWorkflow(context, arg.getFlowId(), arg);
        return context;
    }

    /**
     * 只执行流程的开始
     *
     * @param arg 引起参数
     * @throws Exception
     */
    public WorkflowContext onlyStartWorkflow(StartWorkflowArg arg) throws Exception {
        // The first task is submitted only when the argument asks for it and batch mode is off.
        WorkflowContext context = this.startWorkflow(arg);
        handSubmitTask(arg, context);
        return context;
    }

    /**
     * Starts one flow per queued record and returns a success/failure summary. A null list gives
     * "", and skipped records count as neither success nor failure.
     */
    private String inStart(List<InsStartInfo> lstRecord) throws Exception {
        if (lstRecord == null)
            return "";
        int success = 0, failar = 0;
        for (InsStartInfo record : lstRecord) {
            String flowId = record.ProcessId;
            String nodeId = record.ActivityId;
            String recordId = record.ResInsId;
            String startUserId = record.UserId;
            int startTypeId = record.TypeId;

            InsStartInfo info = getMonitorRecordById(record.InsStartId);
            // The stored copy is re-read to skip records another run has already handled. A record
            // missing from storage is still processed from the in-memory copy.
            if (info != null) {
                //防止重复启动流程
                if (info.getStartFlag() != InsStartInfo.AutoStartWorkflowFlag.NeedStart) {
                    continue;
                }
            }

            StartWorkflowArg param = new StartWorkflowArg();
            param.setFlowId(flowId);
            param.setResInsId(recordId);
            param.setNodeId(nodeId);
            param.setActivityId(nodeId);
            param.setUserId(startUserId);
            param.setInstanceStartType(InstanceStartType.AutoStart.ordinal());
            // The node id is used as both node and activity, so the start begins at that node. The
            // start type is set only for out-activity starts; other types keep the argument's
            // default.
            if (startTypeId == InsStartInfo.WorkflowStartType.OutActivity.ordinal()) {
                param.setStartType(InsStartInfo.WorkflowStartType.OutActivity.ordinal());
            }
            try {
                // The record is marked as processing before the start. A false result from the
                // store skips the record without counting it.
                if (!updateAutoStartWorkflowResult(record, InsStartInfo.AutoStartWorkflowFlag.OnProcessing, "", "")) {
                    continue;
                }

                // The start runs inside engine.run under a label, with checked exceptions wrapped
                // in WorkflowException.
                WorkflowContext context = getEngine().run(arg -> {
                    try {
                        return onlyStartWorkflow(param);
                    } catch (Exception e) {
                        throw new WorkflowException(e);
                    }
                }, "自动启动流程");

                InstanceInfo instance = context.getInstance();
                updateAutoStartWorkflowResult(record, InsStartInfo.AutoStartWorkflowFlag.AlreadyStart, instance.getInstanceId(), "");
                success++;
            } catch (Exception ex) {
                // Failures are stored on the record. The error text is cut to 1000 characters, and
                // the loop continues with the next record.
                log.error("自动启动流程失败.", ex);
                String error = ex.toString();
                if (error.length() > 1000) {
                    error = error.substring(0, 1000);
                }
                updateAutoStartWorkflowResult(record, InsStartInfo.AutoStartWorkflowFlag.StartFail, "", error);
                failar++;
            }
        }
        // Example: two started and one failed gives "自启动流程，成功：2个，失败：1个".
        return String.format("自启动流程，成功：%s个，失败：%s个", success, failar);
    }

    /**
     * 自动启动流程
     *
     * @return 自动启动流程结果
     * @throws Exception
     */
    @Override
    public String autoStartWorkflow() throws Exception {
        List<InsStartInfo> lstRecord = getNeedStartWorkflowRecords();

        return inStart(lstRecord);
    }

    private InsStartInfo getMonitorRecordById(String insStartId) throws Exception {
        return getEngine().bussDataService().instanceData().getMonitorRecordById(insStartId);
    }

    private List<InsStartInfo> getNeedStartWorkflowRecords() throws Exception {
        return getEngine().bussDataService().instanceData().getNeedStartWorkflowRecords();
    }

    /**
     * Updates the in-memory record's flag, instance id, note and start time to now, then persists
     * it. Returns the store's result, which inStart uses to decide whether to go on.
     */
    private boolean updateAutoStartWorkflowResult(InsStartInfo record, InsStartInfo.AutoStartWorkflowFlag startFlag,
                                                  String instanceId, String startNote) throws Exception {
        record.setStartFlag(startFlag);
        record.InstanceId = instanceId;
        record.StartNote = startNote;
        record.StartedOn = GeneralUtil.Now();

        return getEngine().bussDataService().instanceData().updateAutoStartWorkflowResultWithVersion(record);
    }

    /**
     * 转移历史数据
     *
     * @param processId 流程ID
     */
    @Override
    public void transferHistoryData(String processId) throws Exception {
        // A blank id, an unknown process, or a null or zero retention day count means nothing is
        // transferred.
        if (StringUtils.isBlank(processId)) {
            return;
        }

        ProcessInfo processInfo = dataService.dbDataService().definitionData().getProcessById(processId);

        if (processInfo == null || processInfo.getCanDumpDays() == null || processInfo.getCanDumpDays() == 0) {
            return;
        }

        Integer canDumpDays = processInfo.getCanDumpDays();
        Date now = GeneralUtil.Now();
        // The cutoff is now minus the retention days. Example: 30 days gives a cutoff 30 days
        // back, and the store picks completed instances relative to it.
        Date historyTime = GeneralUtil.addDay(now, -canDumpDays);

        List<String> instanceIds = dataService.dbDataService().instanceData().getCompleteInstanceInfoForTransfer(historyTime, processInfo);
        for (String instanceId : instanceIds) {
            try {
                TransferInstanceData(instanceId, processId);
            } catch (Exception e) {
                // The first failing instance is logged and rethrown, which stops the loop.
                // Instances handled earlier in the loop are not revisited.
                log.error(String.format("error when transfer instance data to history table, instance id: %s, error: %s", instanceId, e));
                throw new WorkflowException(e);
            }
        }
    }

    /**
     * Moves one instance into the history tables. A blank id, a missing state or a missing process
     * is skipped without error.
     */
    private void TransferInstanceData(String instanceId, String processId) throws Exception {
        if (StringUtils.isBlank(instanceId)) {
            return;
        }

        InstanceState instanceState = dataService.dbDataService().instanceData().getInstanceStateByInstanceId(instanceId, processId);
        if (instanceState == null) {
            return;
        }

        // The process is re-read from the instance's own process id, not from the id passed in.
        ProcessInfo processInfo = dataService.dbDataService().definitionData().getProcessById(instanceState.getInstanceInfo().getProcessId());
        if (processInfo == null) {
            return;
        }

        //迁移实例数据到历史表
        getEngine().run(x -> {
            try {
                dataService.dbDataService().instanceData().transferInstanceDataToHisTable(instanceState, processInfo);
            } catch (Exception e) {
                throw new AppException(e);
            }
        }, "历史数据迁移，instanceid:" + instanceId);
        // Logged only after the transfer inside engine.run returned without error; checked
        // exceptions there are wrapped in AppException.
        log.info(String.format("transfer workflow instance data to history db, instance id: %s", instanceId));
    }
}
