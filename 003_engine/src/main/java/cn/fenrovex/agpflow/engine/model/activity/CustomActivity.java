package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agpflow.engine.WorkflowContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 自定义的活动类，按当前活动配置的类名创建实际执行的活动
 */
public class CustomActivity extends BaseActivity {
    IActivity baseActivity;

    /**
     * Builds the configured class through its no-arg constructor. An empty class name leaves
     * baseActivity null.
     */
    protected void init(WorkflowContext context) throws Exception {
        String custom = context.getCurrentActivity().getCustomClazz();
        if (!StringUtils.isEmpty(custom))
            baseActivity = (IActivity) Class.forName(custom).newInstance();
    }


    @Override
    public ExecuteStatus execute(WorkflowContext context) throws Exception {
        init(context);
        if (baseActivity == null)
            return ExecuteStatus.Close;
        return baseActivity.execute(context);
    }

    @Override
    public ExecuteStatus continueExecute(WorkflowContext context, IActivity currentActivity) throws Exception {
        // baseActivity is set by execute, or built here when execute was not called on this object.
        // While it is still null, continuing closes the activity and the start-workflow jump does nothing.
        if (baseActivity == null)
            init(context);
        if (baseActivity == null)
            return ExecuteStatus.Close;
        return baseActivity.continueExecute(context, currentActivity);
    }

    @Override
    public void goToNextTransitionForStartWorkflow(WorkflowContext context) throws Exception {
        if (baseActivity == null)
            init(context);
        if (baseActivity == null) return;
        baseActivity.goToNextTransitionForStartWorkflow(context);
    }
}
