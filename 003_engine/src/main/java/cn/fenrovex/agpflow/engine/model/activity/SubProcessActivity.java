/*
 * Starts a child workflow from this node and keeps the node open. After initializing the activity
 * instance, it builds a start argument naming the sub-process, its entry activity and its start
 * type. The argument links the child back through the parent process id, instance id and activity
 * instance id. The engine's instance service then saves and starts the child.
 */
package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agpflow.apicore.model.StartSubProcessArg;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.InstanceStartType;
import cn.fenrovex.agpflow.engine.entity.process.Activity;

/**
 * 子流程节点
 */
public class SubProcessActivity extends BaseActivity {
    @Override
    public ExecuteStatus execute(WorkflowContext context) throws Exception {
        context.getExecuteService().initializeActivity(context);

        startSubProcess(context);

        /*
         * Sub-Process活动不在这里完成，而是在子流程实例结束后再完成，所以这里返回 Executing 状态。
         */
        return ExecuteStatus.Executing;
    }

    private void startSubProcess(WorkflowContext context) throws Exception {
        Activity activity = context.getCurrentActivity();
        String subProcessId = activity.getSubProcessId();

        StartSubProcessArg arg = new StartSubProcessArg();
        arg.setFlowId(subProcessId);
        arg.setActivityId(activity.getEnterActivityId());
        arg.setStartType(activity.getEnterType());
        arg.setUserId(context.getCurrentUserId());
        arg.setResInsId(context.getInstance().getRecordId());
        // The child is always given the ManualStart start type, passed as its ordinal.
        arg.setInstanceStartType(InstanceStartType.ManualStart.ordinal());
        arg.setParentProcessId(context.getProcessInfo().getProcessId());
        arg.setParentInstanceId(context.getInstanceId());
        // This id exists only after initializeActivity, which is why startSubProcess runs after it
        // in execute.
        String activityInstanceId = context.getCurrentActivityInstance().getActivityInstanceId();
        arg.setParentActivityInstanceId(activityInstanceId);
        context.getEngine().instanceService().saveStartWorkflow(arg);
    }
}
