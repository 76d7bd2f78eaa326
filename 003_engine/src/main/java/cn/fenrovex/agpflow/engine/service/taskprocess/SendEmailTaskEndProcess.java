/*
 * Sends an email when a task ends, building the message from the code instance's named arguments.
 * The message, the unparsed participants string and the finished task are handed to the inherited
 * prepareSend. If the participants argument is missing or blank, no message is built at all.
 */
package cn.fenrovex.agpflow.engine.service.taskprocess;

import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.entity.process.MessageContentType;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;
import cn.fenrovex.agpflow.engine.service.autoprocess.MessageSendProcess;

public class SendEmailTaskEndProcess extends MessageSendProcess implements ITaskEndProcess
{

    @Override
    public void executeTaskEndProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception
    {
        // Participants is the only argument checked for presence; a missing or blank value returns
        // before any other argument is read.
        Argument participants = codeInstance.findArgumentByName("participants");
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
        // Only the email flag is set, whereas the SMS handler sets SendShortMessage.
        message.SendEmail = true;
        message.Subject = subject.Value;
        // The content-type argument arrives as text; Convert.toInteger turns it into the number
        // given to MessageContentType.valueOf.
        message.ContentType = MessageContentType.valueOf(Convert.toInteger(contentType.Value));
        message.Content = content.Value;
        // The token and attachment SQL are copied as raw argument text and are not run in this
        // method.
        message.TokenSql = tokenSql.Value;
        message.AttachmentSql = attachmentSql.Value;
        prepareSend(context, participants.Value, message, task);
    }

}
