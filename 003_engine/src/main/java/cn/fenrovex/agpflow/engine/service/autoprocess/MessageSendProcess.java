/*
 * Abstract helper base that is not itself an IAutoProcess. It sends a MessageInfo to participants
 * given as a JSON list and can tie the message to a TaskInfo. EmailAutoProcess and SmsAutoProcess
 * extend it and call prepareSend after filling the message. The path parses the participants,
 * resolves them into a DynamicGroup, expands the group to users, runs IBussMessageService's
 * pre-send processing, and then sends through the engine's message service.
 */
package cn.fenrovex.agpflow.engine.service.autoprocess;

import cn.fenrovex.agpflow.engine.IBussMessageService;
import cn.fenrovex.agpflow.engine.IMessageService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.model.MessageContext;

import java.util.List;

public abstract class MessageSendProcess {
    protected void prepareSend(WorkflowContext context, String participants, MessageInfo message, TaskInfo taskInfo) throws Exception {
        List<ParticipantInfo> ParticipantInfoList = ParticipantList.parseParticipants("{list:" + participants + "}");
        DynamicGroup dynamicGroup = context.getExecuteService().getParticipants(context, ParticipantInfoList, null);
        List<UserInfo> toUsers = dynamicGroup.getAllUsers(context.getEngine().bussDataService());
        if (toUsers == null || toUsers.size() == 0)
            return;

        IBussMessageService bussMessageService = ServiceContext.findService(IBussMessageService.class);
        // taskInfo may be null and is forwarded to the pre-send hook; this is the only use of the
        // parameter.
        bussMessageService.processMessageBeforeSend(context, context.getInstance(), message, taskInfo);
        IMessageService compositeService = context.getEngine().messageService();
        Activity activity = context.getCurrentActivity();
        MessageContext messageContext = new MessageContext(context, activity);
        // Without a current activity, the context message is left unset rather than formatted from
        // activity fields.
        if (activity != null)
            messageContext.ContextMessage = String.format("notification activity: %s[%s] send notification message.",
                            activity.ActivityName, activity.ActivityId);

        compositeService.sendMessage(toUsers, null, message, messageContext);
    }
}
