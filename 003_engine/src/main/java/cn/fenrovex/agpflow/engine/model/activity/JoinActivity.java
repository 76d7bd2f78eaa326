/*
 * Implements the join point of parallel branches. Each arriving branch completes its own
 * execution. The join then waits until no sibling branch is still pending in this run and every
 * sub-split branch has finished. Only then does it complete its activity instance, move the
 * context back to the parent execution and take the next transition. The first branch to arrive
 * creates the join's activity instance. Later branches find that unfinished instance under a
 * sibling execution and reuse it together with its state.
 */
package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceInfo;
import cn.fenrovex.agpflow.engine.entity.ExecutionInfo;
import cn.fenrovex.agpflow.engine.entity.StateInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并活动
 */
public class JoinActivity extends BaseActivity {
	@Override
	public ExecuteStatus execute(WorkflowContext context) throws Exception {
		Activity current = context.getCurrentActivity();

		//首先找到对应当前分支的 activity instance info
		ExecutionInfo currentExecution = context.getCurrentExecution();
		//仅能处理并行分支
		List<String> lstExecutionIds = currentExecution == null ?
				new ArrayList<>() :
				CollectionUtil.select(context.getInstance().getExecutionInfos(),
						e-> StringUtils.equals(e.getParentExecutionId(), currentExecution.getParentExecutionId()),
						r->r.getExecutionId());
		// Sibling executions are those with the same parent execution id as the current one. An
		// unfinished instance of this activity under any sibling means another branch already
		// reached the join. With no current execution the id list is empty, so nothing matches.
		ActivityInstanceInfo actInsInfo = CollectionUtil.findOne(context.getInstance().getActivityInstanceInfos(),
				t -> StringUtils.equals(t.getActivityId(), current.ActivityId) 
				&& !t.isFinish()
				&& lstExecutionIds.contains(t.getExecutionId())	);
		if (actInsInfo == null) {
			// 如果没有找到对应的 activity instance info，说明是第一次执行，创建新的 activity instance info
			context.getExecuteService().initializeActivity(context);
		} else {
			// 找到了对应的 activity instance info，说明是二次执行
			context.setCurrentActivityInstance(actInsInfo);
			StateInfo actInstance = CollectionUtil.findOne(context.getInstance().getStateInfos(), 
					t->StringUtils.equals(t.getActivityInstanceId(), actInsInfo.getActivityInstanceId()));
			// On re-entry, the existing state gets a new transition recorded and becomes current,
			// rather than a second instance being created.
			context.getExecuteService().addStateTransition(context, actInstance);
			context.setCurrentState(actInstance);
		}
		// The branch's execution is completed on every arrival, whether or not the join goes on to
		// proceed.
		context.getCurrentExecution().complete(context.getCurrentUserId());
		
		// 判断关联的 split 活动的分支是否全部执行完毕
		boolean isCompleted = isAllSplitBranceCompleted(context);
		// Returning Executing here skips goToNextTransition, so only the branch that finds
		// everything completed moves the flow on.
		if (!isCompleted) {
			//如果没有全部执行完毕，设定等待执行锁，稍后等其他并行分支执行完毕后，再执行二次
			return ExecuteStatus.Executing;
		} else {
			// 如果全部执行完毕，继续执行
			context.getExecuteService().markCanIgnoreWorkItemNotExecute(context);
			context.clearSubSplitTask();
			context.getExecuteService().completeActivity(context);
			// The context switches to the parent execution, so the outgoing transition continues
			// on the execution that forked. If no execution has the parent id, the current one is
			// kept.
			ExecutionInfo parentExecution = CollectionUtil.findOne(context.getInstance().getExecutionInfos(), 
					t->StringUtils.equals(t.getExecutionId(), context.getCurrentExecution().getParentExecutionId()));
			if (null == parentExecution)
				parentExecution = context.getCurrentExecution();
			context.setCurrentExecution(parentExecution);
		}
		
		//最后，继续流程流转，走到下一步
		context.getExecuteService().goToNextTransition(context);
		//返回关闭当前Activity
		return ExecuteStatus.Close;
	}

    /**
     * 判断和当前分支对应的 SplitActivity 的并行分支是否全部执行，仅适用于并行分支。
	 * <br>如果这个方法返回false，该节点执行状态相当于等待审批。
     * @param context
     * @return true, 表示可以继续执行了。false，什么都不做，通常用于当前分支执行完毕，需要等待其他分支执行完毕。
     */
    private boolean isAllSplitBranceCompleted(WorkflowContext context) {
		ExecutionInfo currentExecution = context.getCurrentExecution();

		// 检查 工作流本次运行已经挂起的 Activity
		boolean haveActivityInPendingItems = false;
		// A pending item whose execution shares this branch's parent is a sibling branch still
		// queued in this run, so the join must keep waiting.
		for (WorkflowContext.PendingActivityItem pendingItem : context.getPendingItems()) {
			if(StringUtils.equals(pendingItem.Execution.getParentExecutionId() ,currentExecution.getParentExecutionId())){
				haveActivityInPendingItems = true;
				break;
			}
		}
		if(haveActivityInPendingItems){
			return false;
		}

		// 检查子拆分分支是否执行完成
		boolean isAllSubSplitComplete = context.getExecuteService().checkAllSubSplitBranchCompleted(context);
		if(!isAllSubSplitComplete){
			return false;
		}

		return true;
	}

}
