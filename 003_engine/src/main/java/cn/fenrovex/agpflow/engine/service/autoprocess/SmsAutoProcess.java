/*
 * Builds a short-message-only MessageInfo from the code instance's arguments and sends it to the
 * participants argument through MessageSendProcess.prepareSend.
 */
package cn.fenrovex.agpflow.engine.service.autoprocess;

import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;

public class SmsAutoProcess extends MessageSendProcess implements IAutoProcess {

    @Override
    public void executeAutoProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception {
        Argument participants = codeInstance.findArgumentByName("participants");
        // Blank or missing participants stop the call before other arguments are read or a message
        // is built.
        if (participants == null || StringUtils.isBlank(participants.Value))
        {
            return;
        }

        Argument sendTime = codeInstance.findArgumentByName("sendTime");
        Argument content = codeInstance.findArgumentByName("content");
        Argument tokenSql = codeInstance.findArgumentByName("tokenSql");

        MessageInfo message = new MessageInfo();
        message.SendShortMessage = true;
        // sendTime is stored as the SendTimeSpan string without being parsed here.
        message.SendTimeSpan = sendTime.Value;
        message.Content = content.Value;
        message.TokenSql = tokenSql.Value;
        // A null TaskInfo means the pre-send hook receives no task.
        prepareSend(context, participants.Value, message, null);
    }
}
