/*
 * Queues one SMSListInfo record per To or Cc user who has a mobile number. Each record carries the
 * message content, the instance's entity and record ids, the send time span and the attachment
 * ids. Records are inserted into the context's update list rather than sent here. Email-only
 * fields of the message are not used.
 */
package cn.fenrovex.agpflow.engine.service.messageservice;

import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IMessageService;
import cn.fenrovex.agpflow.engine.core.BaseService;
import cn.fenrovex.agpflow.engine.entity.SMSListInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;
import cn.fenrovex.agpflow.engine.model.MessageContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SmsMessageService extends BaseService implements IMessageService {
    @Override

    public void sendMessage(List<UserInfo> toUsers, List<UserInfo> ccUsers, MessageInfo message, MessageContext context)throws Exception {
        if(message==null) return;
        // To and Cc users go into one list with no duplicate check, so a user in both lists gets
        // two records.
        List<UserInfo> lstUser=new ArrayList<>();
        if(toUsers!=null){
            lstUser.addAll(toUsers);
        }
        if(ccUsers!=null){
            lstUser.addAll(ccUsers);
        }
        for (UserInfo user : lstUser) {
            // Users without a mobile number are skipped, so an empty or all-blank list queues
            // nothing.
            if(StringUtils.isEmpty(user.getMobileNumber())) continue;
            SMSListInfo sms=new SMSListInfo();
            sms.RecId = GeneralUtil.UUID();
            sms.UserName = user.getUserName();
            sms.userId = user.getUserId();
            sms.Mobile = user.getMobileNumber();
            sms.Contents = message.Content;
            // The context must carry an instance, since its ids are read for every record.
            sms.ResId = context.getInstance().getEntityId();
            sms.ResInstId = context.getInstance().getRecordId();
            sms.RecDate = new Date();
            sms.SendTimeSpan=message.SendTimeSpan;
            if(message.Attachments != null && message.Attachments.size()>0) {
                // Built from each attachment's Id with ',' as separator; left unset when there are
                // no attachments.
                sms.AttachIds = StringUtils.contact(message.Attachments, ",",t -> t.Id);
            }
            context.getContext().getUpdateList().insert(sms);
        }

    }
}
