/*
 * Writes the message to the debug log instead of delivering it. The log lists each To user's id,
 * user name, display name, email and mobile number, followed by the subject and content. Cc users
 * and the additional email fields are not used, and nothing is stored.
 */
package cn.fenrovex.agpflow.engine.service.messageservice;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agpflow.engine.IMessageService;
import cn.fenrovex.agpflow.engine.core.BaseService;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;
import cn.fenrovex.agpflow.engine.model.MessageContext;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class LogMessageService extends BaseService implements IMessageService{


    /**
     * The logger is named after the runtime class.
     */
    Logger log=LoggerFactory.getLogger(getClass());

    @Override
    public void sendMessage(List<UserInfo> toUsers, List<UserInfo> ccUsers, MessageInfo message, MessageContext context)throws Exception {
        // Returns when there are no To users, even if Cc users are given.
        if(toUsers==null || toUsers.size()==0) return;
        if(message==null) return;
        StringBuilder builder=new StringBuilder();
        builder.append("Send message to below users:\r\n");
        for (UserInfo userInfo : toUsers) {
            builder.append(String.format("user (%s %s %s %s %s) \n", userInfo.getUserId(), userInfo.getUserName(),
            		userInfo.getDisplayName(),userInfo.getEmail(),userInfo.getMobileNumber()));
        }
        builder.append(String.format(" Subject: %s \n Content: %s \n", message.Subject, message.Content));
        // The whole text goes out as one debug entry, so it appears only when debug logging is
        // enabled for this logger.
        log.debug(builder.toString());
    }
}
