package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agpflow.engine.WorkflowContext;

/**
 * Each node type implements this; execute runs the node on entry, and continueExecute resumes a
 * node that stopped to wait.
 */
public interface IActivity {
	/**
	 * 执行活动节点
	 * @param context
	 * @return
	 * @throws Exception
	 */
	ExecuteStatus execute(WorkflowContext context) throws Exception;

	/**
	 * 继续执行非自动活动节点
	 * @param context
	 * @param currentActivity
	 * @return
	 * @throws Exception
	 */
	ExecuteStatus continueExecute(WorkflowContext context, IActivity currentActivity) throws Exception;

	/**
	 * 开始为开始点时，启动工作流的 go to next transition
	 */
    void goToNextTransitionForStartWorkflow(WorkflowContext context) throws Exception;
}
