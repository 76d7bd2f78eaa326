/*
 * Sends one workflow message through several channel services. A call with no message or no
 * recipient at all is dropped. Otherwise the log channel always runs first, then database email
 * and SMS when the message's flags ask for them. Each channel's exception is logged and swallowed.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IMessageService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;
import cn.fenrovex.agpflow.engine.model.MessageContext;
import cn.fenrovex.agpflow.engine.service.messageservice.DbEmailService;
import cn.fenrovex.agpflow.engine.service.messageservice.LogMessageService;
import cn.fenrovex.agpflow.engine.service.messageservice.SmsMessageService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * MessageService
 * 工作流模块消息处理框架
 * <p>
 * 各消息通道发送失败时只记录日志，不向外抛出异常
 */
@Service("defaultIMessageService")
public class MessageService extends BaseService implements IMessageService {

    @Override
    public void sendMessage(List<UserInfo> toUsers, List<UserInfo> ccUsers
            , MessageInfo message, MessageContext context) throws Exception {
        if (message == null)
            return;
        // Returns only when all four recipient sources are empty; an empty toUsers list with a
        // non-empty AdditionEmail still sends.
        if ((toUsers == null || toUsers.isEmpty()) && StringUtils.isEmpty(message.AdditionEmail) &&
                (ccUsers == null || ccUsers.isEmpty()) && StringUtils.isEmpty(message.CcAdditionEmail))
            return;

        List<IMessageService> messageServices = new ArrayList<IMessageService>();
        // The log channel is added unconditionally.
        messageServices.add(ServiceContext.find(LogMessageService.class));
        if (message.SendEmail) {
            messageServices.add(ServiceContext.find(DbEmailService.class));
        }
        if (message.SendShortMessage) {
            messageServices.add(ServiceContext.find(SmsMessageService.class));
        }

        for (IMessageService service : messageServices) {
            // Catching per channel means a failing email send still lets the SMS channel run, and
            // the error is logged with the context message rather than rethrown.
            try {
                service.sendMessage(toUsers, ccUsers, message, context);
            }
            catch (Exception ex) {
                String errorMessage = String.format("error when send message, context message: %s", context.ContextMessage);
                log.error(errorMessage, ex);
            }
        }
    }
}
