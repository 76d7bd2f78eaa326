/*
 * Builds an email-only MessageInfo from the code instance's named arguments. It sends the message
 * through MessageSendProcess.prepareSend, which resolves the participants argument into users.
 */
package cn.fenrovex.agpflow.engine.service.autoprocess;

import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.entity.process.MessageContentType;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;

public class EmailAutoProcess extends MessageSendProcess implements IAutoProcess {
    @Override
    public void executeAutoProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception {
        Argument participants = codeInstance.findArgumentByName("participants");
        // A missing or blank participants argument ends the call with nothing sent, before any
        // other argument is read.
        if (participants == null || StringUtils.isBlank(participants.Value))
        {
            return;
        }

        Argument subject = codeInstance.findArgumentByName("subject");
        Argument contentType = codeInstance.findArgumentByName("contentType");
        Argument content = codeInstance.findArgumentByName("content");
        Argument tokenSql = codeInstance.findArgumentByName("tokenSql");
        Argument attachmentSql = codeInstance.findArgumentByName("attachmentSql");

        MessageInfo message = new MessageInfo();
        message.SendEmail = true;
        message.Subject = subject.Value;
        // contentType holds an integer code, which Convert.toInteger converts and
        // MessageContentType.valueOf maps to the enum.
        message.ContentType = MessageContentType.valueOf(Convert.toInteger(contentType.Value));
        message.Content = content.Value;
        message.TokenSql = tokenSql.Value;
        message.AttachmentSql = attachmentSql.Value;
        // No TaskInfo is passed, so the pre-send hook receives null for the task and this step is
        // tied to no task.
        prepareSend(context, participants.Value, message,null);
    }
}
