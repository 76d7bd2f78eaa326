/*
 * Sends a short message when a task ends, filling the message from the code instance's sendTime,
 * content and tokenSql arguments. It then passes the message to the inherited prepareSend with the
 * participants string and the task, but stops early when participants is missing or blank.
 */
package cn.fenrovex.agpflow.engine.service.taskprocess;

import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;
import cn.fenrovex.agpflow.engine.service.autoprocess.MessageSendProcess;

public class SendSmsTaskEndProcess extends MessageSendProcess implements ITaskEndProcess
{

	@Override
	public void executeTaskEndProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception
	{
		Argument participants = codeInstance.findArgumentByName("participants");
		// A null or blank participants value ends the call, so no other argument is read.
		if (participants == null || StringUtils.isBlank(participants.Value))
		{
			return;
		}
		Argument sendTime = codeInstance.findArgumentByName("sendTime");
		Argument content = codeInstance.findArgumentByName("content");
		Argument tokenSql = codeInstance.findArgumentByName("tokenSql");
		MessageInfo message = new MessageInfo();
		// Only the short-message flag is set, so no email fields such as the subject are filled.
		message.SendShortMessage = true;
		// The send-time text is stored as it stands in SendTimeSpan, without parsing.
		message.SendTimeSpan = sendTime.Value;
		message.Content = content.Value;
		message.TokenSql = tokenSql.Value;
		prepareSend(context, participants.Value, message, task);
	}

}
