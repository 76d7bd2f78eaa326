/*
 * Bundles a workflow context, an activity and the context's process instance for message handling.
 * It also has a public ContextMessage field that callers can fill in.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.app.ArgumentNullException;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;

public class MessageContext
{
    public MessageContext(WorkflowContext context, Activity activity)
    {
        // A null context only prints a stack trace and does not throw, so the getInstance call
        // that follows then throws NullPointerException.
        if (context == null)
        {
            (new ArgumentNullException("context")).printStackTrace();
        }

        this.context = context;
        this.activity = activity;

        this.instance = context.getInstance();
        // A null instance is reported the same way but still stored, so getInstance can return
        // null.
        if (this.instance == null)
        {
            (new ArgumentNullException("instance")).printStackTrace();
        }
    }

    private final InstanceInfo instance;

    private final WorkflowContext context;

    public WorkflowContext getContext() {
		return context;
	}

	private final Activity activity;

    public Activity getActivity() {
		return activity;
	}

	public InstanceInfo getInstance() {
		return instance;
	}

	public String ContextMessage;
}
