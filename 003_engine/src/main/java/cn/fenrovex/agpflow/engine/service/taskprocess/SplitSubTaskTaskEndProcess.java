/*
 * Adds one extra work item, copied from the finished task, when a configured split condition
 * holds. The condition text comes from the SplitOnTaskEndCondition argument. checkNeedSplit first
 * rejects dynamic-group, not-executed and non-manual tasks, then asks the engine's execute service
 * to evaluate the condition. splitTask copies the task's users onto the new item, creates a new
 * execution and makes it current in the WorkflowContext, and queues the item as a to-do task. It
 * finally saves a new state and a transition from the state that was current before the split.
 */
package cn.fenrovex.agpflow.engine.service.taskprocess;

import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionType;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.SplitTaskData;
import cn.fenrovex.agpflow.engine.entity.StateInfo;
import cn.fenrovex.agpflow.engine.entity.StateTransitionInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ActivityType;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 实现完成任务，自动任务分裂。
 */
public class SplitSubTaskTaskEndProcess implements ITaskEndProcess {
	@Override
	public void executeTaskEndProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception {
		Argument argSplitOnTaskEndCondition = codeInstance.findArgumentByName("SplitOnTaskEndCondition");
		// A missing or blank condition means no split is configured, so the method returns without
		// running any checks.
		if (argSplitOnTaskEndCondition == null || StringUtils.isBlank(argSplitOnTaskEndCondition.Value)) {
			return;
		}
		String splitCondition = argSplitOnTaskEndCondition.Value; // 条件字段
		if (checkNeedSplit(task, context, splitCondition)) {
			splitTask(context, task);
		}
	}

	/**
	 * 任务分裂。
	 */
	private void splitTask(WorkflowContext context, TaskInfo task) throws Exception {
		// The check runs before anything is created, so if it throws, no work item, execution or
		// state is added.
		context.getEngine().taskService().checkCanSplit(task); // 检查是否可以分裂
		Date now = GeneralUtil.Now();
		// The current state and execution are read here, before setCurrentExecution replaces them,
		// so both still describe the finished task.
		StateInfo fromState = context.getCurrentState();
		ExecutionInfo originExecution = context.getCurrentExecution();
		// Exactly one split work item is requested, made by the current user with the same
		// timestamp later given to the copied users.
		List<TaskInfo> newWorkItems = task.createSplitWorkItems(context, 1, context.getCurrentUser(), now);
		TaskInfo newTask = newWorkItems.get(0);
		// 分裂出去的工作项无处理人，待后续填充
		newTask.getTaskUsers().clear();
		// 复制一份taskusers到新的子工作项
		List<TaskUserInfo> us = new ArrayList<>();

		// Each copy gets a fresh id and points at the new task and its instance, while user and
		// grantor fields come from the original, so both tasks hold separate user rows for the
		// same people.
		for (TaskUserInfo itemUser : task.getTaskUsers()) {
			TaskUserInfo tui = new TaskUserInfo();
			tui.setTaskUserId(GeneralUtil.UUID());
			tui.setInstanceId(newTask.getInstanceId());
			tui.setTaskId(newTask.getTaskId());
			tui.setUserId(itemUser.getUserId());
			tui.setUserName(itemUser.getUserName());
			tui.setGrantorId(itemUser.getGrantorId());
			tui.setGrantorName(itemUser.getGrantorName());
			tui.setCreatedOn(now);
			us.add(tui);
		}
		newTask.addTaskUsers(context,us);
		newTask.setIsGrantorCalculated(true);

		// 创建分裂信息
		SplitTaskData splitData = new SplitTaskData()
		{{
			// The split data uses the task's end-split id and name, which are separate from the
			// SplitTaskId and name copied onto the new task below.
			this.SplitTaskId = task.getEndSplitTaskId();
			this.SplitTaskName = task.getEndSplitTaskName();
		}};

		// 新任务沿用原任务的分裂标识
		newTask.setSplitTaskId(task.getSplitTaskId());
		newTask.setParentSplitTaskId(task.getParentSplitTaskId());
		newTask.setSplitTaskName(task.getSplitTaskName());
		ExecutionInfo execution;
		// An instance-level execution gets a new instance execution derived from it; otherwise a
		// fork execution is created under the original's parent, found by matching ExecutionId to
		// its ParentExecutionId.
		if (originExecution.getExecutionType() == ExecutionType.InstanceExecution) {
			execution = context.createExecution(originExecution, ExecutionType.InstanceExecution);
			execution.setInstanceTaskSplitData(originExecution, splitData);
		} else {
			ExecutionInfo parentExecution = CollectionUtil.findOne(context.getInstance().getExecutionInfos(),t->t.getExecutionId().equals(originExecution.getParentExecutionId()));
			execution = context.createExecution(parentExecution,ExecutionType.ForkExecution);
			execution.setForkSubTaskSplitData(originExecution, splitData);
		}
		// The execution is saved and made current before the new task's activity instance is
		// pointed at it and saved, and only then is the task queued as to-do.
		context.getInstance().saveToInstanceState(execution);
		context.setCurrentExecution(execution);
		newTask.getActivityInstance().setExecution(execution);
		context.getInstance().saveToInstanceState(newTask.getActivityInstance());
		context.getInstance().addToDoTask(context, newTask);
		// The state and then the transition each take a number from successive nextId calls, in
		// that order.
		StateInfo newState = this.createActivityInstance(task.getInstance(), newTask);
		context.getInstance().saveToInstanceState(newState);
		// fromState was captured at the start, so the transition runs from the finished task's
		// state to the new one.
		StateTransitionInfo transIns = this.createTransitionInstance(task.getInstance(), fromState, newState);
		// 创建状态迁移信息
		context.getInstance().saveToInstanceState(transIns);
	}


	private boolean checkNeedSplit(TaskInfo task, WorkflowContext context,String splitCondition) throws Exception {
		//不允许动态分组拆分
		if (task.isDynamicGroup()) {
			return false;
		}
		// 标记为不执行的任务不拆分
		if (Convert.toBoolean(task.getIsNotExecute())) {
			return false;
		}
		Activity definitionActivity = context.getCurrentActivity();
		// 只有手工任务支持自动拆分
		if (definitionActivity.ActivityType != ActivityType.ManualActivity) {
			return false;
		}
		// When called from executeTaskEndProcess this is always true, because a blank condition
		// has already returned there.
		if (!StringUtils.isEmpty(splitCondition)) {
			// The engine evaluates the condition text with a null third argument and the task; a
			// split happens only if the result is true.
			boolean isAutoSplitTask = context.getEngine().executeService().evaluateCondition(context, splitCondition,null,task);
			if (isAutoSplitTask) {
				return true;
			}
		}
		return false;
	}

	// 创建新活动状态
	private StateInfo createActivityInstance(InstanceInfo instance, TaskInfo newTask) {
		// The state takes its activity-instance id and guid from the new task's activity instance,
		// and its execution id from the new task.
		ActivityInstanceInfo activityInstance = newTask.getActivityInstance();
		StateInfo actIns = new StateInfo();
		actIns.setInstanceId(instance.getInstanceId());
		actIns.setActivityInstanceId(activityInstance.getActivityInstanceId());
		actIns.setActivityGuid(activityInstance.getActivityGuid());
		actIns.setActivity(newTask);
		actIns.setExecutionId(newTask.getExecutionId());
		actIns.setSeqNumber(instance.nextId());
		return actIns;
	}

	// 创建状态迁移
	private StateTransitionInfo createTransitionInstance(InstanceInfo instance, StateInfo fromState, StateInfo toState) {
		StateTransitionInfo transIns = new StateTransitionInfo();
		transIns.setInstanceId(instance.getInstanceId());
		// The execution id comes from the destination state, so the transition belongs to the new
		// work item's execution.
		transIns.setExecutionId(toState.getExecutionId());
		transIns.setFromState(fromState);
		transIns.setToState(toState);
		transIns.setSeqNumber(instance.nextId());
		return transIns;
	}

}
