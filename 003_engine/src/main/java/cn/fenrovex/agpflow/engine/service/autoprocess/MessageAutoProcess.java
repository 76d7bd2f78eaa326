/*
 * Abstract IAutoProcess base whose prepareSend turns a participants JSON list into users and sends
 * a filled MessageInfo to them. Subclasses supply executeAutoProcess. The send path parses the
 * participants and resolves them through the execution service into a DynamicGroup. It then
 * expands the group to users, lets IBussMessageService adjust the message, and hands it to the
 * engine's message service.
 */
package cn.fenrovex.agpflow.engine.service.autoprocess;

import cn.fenrovex.agpflow.engine.IBussMessageService;
import cn.fenrovex.agpflow.engine.IMessageService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.model.MessageContext;

import java.util.List;

public abstract class MessageAutoProcess implements IAutoProcess  {
    @Override
    public abstract void executeAutoProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception;

    protected void prepareSend(WorkflowContext context, String participants, MessageInfo message) throws Exception {
        // The raw participants string is wrapped as {list:...} so that it parses as a
        // ParticipantList object; for example, a value [p1,p2] becomes {list:[p1,p2]}.
        List<ParticipantInfo> ParticipantInfoList = ParticipantList.parseParticipants("{list:" + participants + "}");
        DynamicGroup dynamicGroup = context.getExecuteService().getParticipants(context, ParticipantInfoList, null);
        List<UserInfo> toUsers = dynamicGroup.getAllUsers(context.getEngine().bussDataService());
        // With no resolved users the call returns before processMessageBeforeSend, so the pre-send
        // hook never runs for an empty audience.
        if (toUsers == null || toUsers.size() == 0)
            return;

        IBussMessageService bussMessageService = ServiceContext.findService(IBussMessageService.class);
        bussMessageService.processMessageBeforeSend(context, context.getInstance(), message, null);
        IMessageService compositeService = context.getEngine().messageService();
        Activity activity = context.getCurrentActivity();
        MessageContext messageContext = new MessageContext(context, activity);
        messageContext.ContextMessage = String.format("notification activity: %s[%s] send notification message.",
                        activity.ActivityName, activity.ActivityId);
        // CC users are passed as null, so only the resolved users receive the message.
        compositeService.sendMessage(toUsers, null, message, messageContext);
    }
}
