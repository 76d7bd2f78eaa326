/*
 * Runs a notification node in a single pass without waiting for input. It initializes the activity
 * instance, resolves the participant users and builds a message context for them. It then
 * completes the activity, takes the next transition and returns Close.
 */
package cn.fenrovex.agpflow.engine.model.activity;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantUserType;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.model.MessageContext;

import java.util.List;

/**
 * 发送通知节点
 */
public class NotificationActivity extends BaseActivity{
    @Override
    public ExecuteStatus execute(WorkflowContext context) throws Exception {
        //初始化本Activity.
        context.getExecuteService().initializeActivity(context);
        //发通知消息
        sendNotification(context);
        //关闭本Activity,进入下一步
        context.getExecuteService().completeActivity(context);
        context.getExecuteService().goToNextTransition(context);
        //返回节点的状态为完成。
        return ExecuteStatus.Close;
    }

    private void sendNotification(WorkflowContext context) throws Exception {
        Activity activity = context.getCurrentActivity();

        // Participants are resolved as a dynamic group and expanded to concrete users through the
        // engine's business data service.
        DynamicGroup participants = context.getExecuteService().getParticipants(context, ParticipantUserType.Participant);
        List<UserInfo> toUsers = participants.getAllUsers(context.getEngine().bussDataService());
        // With no participant users the message context is not built, but execute still completes
        // the activity and moves on.
        if(toUsers == null || toUsers.size() == 0) return;

        MessageContext messageContext = new MessageContext(context, activity);
        messageContext.ContextMessage = String.format("notification activity: %s[%s] send notification message.", activity.ActivityName, activity.ActivityId);
    }
}
