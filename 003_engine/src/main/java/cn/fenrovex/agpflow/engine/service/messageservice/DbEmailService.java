/*
 * Queues a workflow message as one email record instead of sending mail directly. Recipients come
 * from the To and Cc user lists and from the comma-separated AdditionEmail and CcAdditionEmail
 * fields, and are collected into two EmailUser lists. If at least one address was found, an
 * EmailInfo with status NeedSend is filled from the message and the context's instance and
 * activity. It is then inserted into the context's update list. MessageUtil turns the address and
 * attachment lists into the strings stored on the record.
 */
package cn.fenrovex.agpflow.engine.service.messageservice;

import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IMessageService;
import cn.fenrovex.agpflow.engine.core.BaseService;
import cn.fenrovex.agpflow.engine.entity.EmailInfo;
import cn.fenrovex.agpflow.engine.entity.EmailStatus;
import cn.fenrovex.agpflow.engine.entity.EmailUser;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;
import cn.fenrovex.agpflow.engine.model.MessageContext;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DbEmailService extends BaseService implements IMessageService {

    @Override
    public void sendMessage(List<UserInfo> toUsers, List<UserInfo> ccUsers, MessageInfo message, MessageContext context) throws Exception {
        if (message == null) return;
        // Returns early only when all four recipient sources are absent; a source that is present
        // but yields no usable address is caught later by needSend.
        if ((toUsers == null || toUsers.size() == 0) && StringUtils.isEmpty(message.AdditionEmail)
                && (ccUsers == null || ccUsers.size() == 0) && StringUtils.isEmpty(message.CcAdditionEmail)) return;
        List<EmailUser> lstToUser = new ArrayList<>();
        List<EmailUser> lstCcUser = new ArrayList<>();
        // Set only when a non-empty address is actually added, so To and Cc users who all lack an
        // email produce no record.
        boolean needSend = false;
        if (toUsers != null && toUsers.size() > 0) {
            for (UserInfo userInfo : toUsers) {
                if (!StringUtils.isEmpty(userInfo.getEmail())) {
                    EmailUser address = new EmailUser(userInfo.getEmail(), userInfo.getUserName());
                    lstToUser.add(address);
                    needSend = true;
                }
            }
        }
        if (!StringUtils.isEmpty(message.AdditionEmail)) {
            String[] emails = message.AdditionEmail.split(",");
            for (String item : emails) {
                if (!StringUtils.isEmpty(item)) {
                    EmailUser address = new EmailUser(item.trim());
                    lstToUser.add(address);
                    needSend = true;
                }
            }

        }
        if (ccUsers != null && ccUsers.size() > 0) {
            for (UserInfo userInfo : ccUsers) {
                if (!StringUtils.isEmpty(userInfo.getEmail())) {
                    EmailUser address = new EmailUser(userInfo.getEmail(), userInfo.getUserName());
                    lstCcUser.add(address);
                    needSend = true;
                }
            }
        }
        if (!StringUtils.isEmpty(message.CcAdditionEmail)) {
            String[] emails = message.CcAdditionEmail.split(",");
            for (String item : emails) {
                if (!StringUtils.isEmpty(item)) {
                    EmailUser address = new EmailUser(item.trim());
                    lstCcUser.add(address);
                    needSend = true;
                }
            }
        }
        if (!needSend) return;
        EmailInfo mail = new EmailInfo();
        mail.setEmailId(GeneralUtil.UUID());
        // The status is stored as the enum ordinal, so reordering EmailStatus constants changes
        // what existing and new records mean.
        mail.setStatusId(EmailStatus.NeedSend.ordinal());
        // The context must carry an instance, since its ids are read here without a check.
        InstanceInfo instance = context.getInstance();
        mail.setInstanceId(instance.getInstanceId());
        mail.setProcessId(instance.getProcessId());
        // The activity is optional; without one the activity id stays unset.
        if (context.getActivity() != null) {
            mail.setActivityId(context.getActivity().ActivityId);
        }
        mail.setResId(instance.getEntityId());
        mail.setResInsId(instance.getRecordId());
        mail.setToUsers(MessageUtil.GetEmailAddress(lstToUser));
        mail.setCcUsers(MessageUtil.GetEmailAddress(lstCcUser));
        mail.setCreatedBy(context.getContext().getCurrentUserId());
        mail.setCreatedOn(GeneralUtil.Now());
        mail.setDataVersion(GeneralUtil.UUID());
        mail.setSubject(message.Subject);
        // Text content is converted to HTML; Html and every other content type are stored
        // unchanged.
        switch (message.ContentType) {
            case Text:
                mail.setContent(MessageUtil.ConvertTextToHtml(message.Content));
                break;
            case Html:
                mail.setContent(message.Content);
                break;

            default:
                mail.setContent(message.Content);
                break;
        }
        if (message.Attachments != null && message.Attachments.size() > 0) {
            mail.setAttachments(MessageUtil.GetAttachmentString(message.Attachments));
        }
        // Sender details are copied only when both FromEmail and FromPassword are non-empty;
        // FromAccount is copied along without its own check.
        if (!StringUtils.isEmpty(message.FromEmail) && !StringUtils.isEmpty(message.FromPassword)) {
            mail.setFromEmail(message.FromEmail);
            mail.setFromAccount(message.FromAccount);
            mail.setFromPassword(message.FromPassword);
        }
        // Nothing is sent here: the record is only added to the context's update list.
        context.getContext().getUpdateList().insert(mail);
    }
}
