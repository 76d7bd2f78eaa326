/*
 * Declares one message-sending operation that takes sender and receiver user lists, the
 * MessageInfo definition and a MessageContext, and may throw any Exception.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;
import cn.fenrovex.agpflow.engine.model.MessageContext;

import java.util.List;

public interface IMessageService extends IAgpflowEngine.IWFService {

    void sendMessage(List<UserInfo> sender, List<UserInfo> receiver, MessageInfo messageInfo, MessageContext context)
        throws Exception;

}
