/*
 * Sends notifications whose recipients and settings come from SQL configured as code instance
 * arguments. executeAutoProcess reads notifySql and notifyAttachSql, gathers instance parameters
 * through ISqlParamService together with the instance's record tokens, and passes them all to
 * prepareSendNotify. That method runs each ';'-separated query with parameters substituted, merges
 * the rows, and sends one MessageInfo for each row whose IsSend is 1. It resolves users through
 * getUsersByIds and gets attachments from calculateAttachments. Attachments are queried once for
 * all rows, or once per row when the attachment SQL contains @@PAM_WFATTACHUSERID@@.
 */
package cn.fenrovex.agpflow.engine.service.autoprocess;

import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IMessageService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.Attachment;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.entity.process.MessageContentType;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;
import cn.fenrovex.agpflow.engine.model.MessageContext;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class NotifyBySQLAutoProcess implements IAutoProcess {
    @Override
    public void executeAutoProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception {
        Argument notifySql = codeInstance.findArgumentByName("notifySql");

        // A missing or blank notifySql ends the call before any service lookup or query.
        if (notifySql == null || StringUtils.isBlank(notifySql.Value))
        {
            return;
        }
        String notifySqlVal = notifySql.Value;

        Argument notifyAttachSql = codeInstance.findArgumentByName("notifyAttachSql");
        // A missing argument or null value is treated as an empty attachment query, because the
        // value is later checked with contains().
        String notifyAttachSqlVal = (notifyAttachSql == null || notifyAttachSql.Value == null) ? "" : notifyAttachSql.Value;


        // instanceParams starts empty and prepareInstanceParams fills it in place.
        Map<String, String> instanceParams = new HashMap<String, String>();
        ISqlParamService sqlParamService = ServiceContext.<ISqlParamService>findService(ISqlParamService.class);
        sqlParamService.prepareInstanceParams(context, context.getInstance(), instanceParams);
        // Record tokens form a second substitution map, which is applied after the instance
        // parameters in every query.
        Map<String, String> recordTokens = context.getInstance().getRecordTokens();

        prepareSendNotify(context, notifySqlVal, notifyAttachSqlVal, instanceParams, recordTokens);
    }

    private void prepareSendNotify(WorkflowContext context, String notifySql, String notifyAttachSql, Map<String, String> instanceParams, Map<String, String> recordTokens) throws Exception {
        IEncoder sqlEncoder = new Encoder.SqlEncoder();
        // dt stays null until the first non-blank query runs; the rows of later queries are
        // appended to that first result list.
        List<Map<String, Object>> dt = null;

        // Each statement runs separately; for example, 'select A; select B' yields two queries
        // whose rows are combined in order.
        for (String sql : notifySql.split(";"))
        {
            // Blank pieces, such as the one after a trailing ';', are skipped.
            if (StringUtils.isBlank(sql))
                continue;

            StringBuilder sbSql = new StringBuilder(sql);
            // Instance parameters are replaced first and record tokens second, so a placeholder
            // still left after the first pass can be filled by the second.
            ParamUtility.replaceParam(sbSql, instanceParams, sqlEncoder);
            ParamUtility.replaceParam(sbSql, recordTokens, sqlEncoder);

            String singleSql = sbSql.toString();
            List<Map<String, Object>> newData = context.getEngine().bussDataService().instanceData().selectMap(singleSql, null);
            if (dt == null)
            {
               dt = newData;
            }
            else
            {
                // addAll writes into the list returned by the first query, so that list must
                // accept additions.
                dt.addAll(newData);
            }
        }

        // No rows, including the case where notifySql had only blank pieces, means no notification
        // is sent and no attachment query runs.
        if (dt != null && !dt.isEmpty())
        {
            String pamUserIdKey = "@@PAM_WFATTACHUSERID@@";
            boolean isGetAttachPerUser = false;
            // The marker in the attachment SQL switches from one shared attachment query to one
            // query per row.
            if (notifyAttachSql.contains(pamUserIdKey)) {
                isGetAttachPerUser = true;
            }

            List<Attachment> attachments = null;
            if (!isGetAttachPerUser)
            {
                // Shared attachments are computed once before the loop, and the same list is added
                // to every message.
                attachments = calculateAttachments(context, notifyAttachSql, instanceParams, null, recordTokens, null);
            }
            for (Map<String, Object> row : dt)
            {
                String userIds = Convert.toString(row.get("UserId"));
                String ccUserIds = Convert.toString(row.get("CcUserIds"));
                // Each flag column counts as true only when StringUtils.equals matches it against
                // "1".
                boolean isSend = StringUtils.equals(row.get("IsSend"), "1");
                boolean onTaskCreate = StringUtils.equals(row.get("OnTaskCreate"), "1");
                boolean onTaskSubmit = StringUtils.equals(row.get("OnTaskSubmit"), "1");
                boolean onTaskRollback = StringUtils.equals(row.get("OnTaskRollback"), "1");
                boolean onTaskWithdraw = StringUtils.equals(row.get("OnTaskWithdraw"), "1");
                boolean onTaskBeRollbacked = StringUtils.equals(row.get("OnTaskBeRollbacked"), "1");
                boolean onTaskReassign = StringUtils.equals(row.get("OnTaskReassign"), "1");

                boolean sendEmail = StringUtils.equals(row.get("SendEmail"), "1");
                boolean sendShortMessage = StringUtils.equals(row.get("SendShortMessage"), "1");
                boolean sendSystemMessage = StringUtils.equals(row.get("SendSystemMessage"), "1");

                String subject = Convert.toString(row.get("Subject"));
                String content = Convert.toString(row.get("Content"));
                String sendTimeSpan = Convert.toString(row.get("SendTimeSpan"));
                String additionEmail = Convert.toString(row.get("AdditionEmail"));
                String ccAdditionEmail = Convert.toString(row.get("CcEmail"));

                String fromEmail = Convert.toString(row.get("FromEmail"));
                String fromAccount = Convert.toString(row.get("FromAccount"));
                String fromPassword = Convert.toString(row.get("FromPassword"));
                // ContentType is read as an integer code and mapped through
                // MessageContentType.valueOf before the IsSend check, so it is converted even for
                // rows that are then skipped.
                MessageContentType contentType = MessageContentType.valueOf(Convert.toInteger(row.get("ContentType")));

                // Rows whose IsSend is not 1 are skipped before any user lookup.
                if (!isSend) {
                    continue;
                }

                // Both id columns are comma separated lists; an empty value yields an empty list
                // without a query.
                List<UserInfo> users = getUsersByIds(context, userIds);
                List<UserInfo> ccUsers = getUsersByIds(context,ccUserIds);

                // A row is sent only if it has at least one recipient source: users, CC users, an
                // additional address or a CC address.
                if (users.isEmpty() && ccUsers.isEmpty() && StringUtils.isEmpty(additionEmail) && StringUtils.isEmpty(ccAdditionEmail))
                {
                    continue;
                }

                MessageInfo message = new MessageInfo();

                // The When* trigger flags and the three channel flags are copied from the row
                // unchanged.
                message.WhenTaskCreate = onTaskCreate ;
                message.WhenTaskSubmit = onTaskSubmit;
                message.WhenTaskRollback = onTaskRollback;
                message.WhenTaskWithdraw = onTaskWithdraw;
                message.WhenTaskBeRollbacked = onTaskBeRollbacked;
                message.WhenTaskReassign = onTaskReassign;
                message.SendEmail = sendEmail;
                message.SendShortMessage = sendShortMessage;
                message.SendSystemMessage = sendSystemMessage;
                message.Subject = subject;
                message.Content = content;
                message.ContentType = contentType;
                message.SendTimeSpan = sendTimeSpan;

                message.AdditionEmail = additionEmail;
                message.CcAdditionEmail = ccAdditionEmail;
                message.FromEmail = fromEmail;
                message.FromAccount = fromAccount;
                message.FromPassword = fromPassword;

                if (isGetAttachPerUser) {
                    // Per-row attachments use only the first resolved user's id for the marker.
                    // Rows with no users, or whose first user has no id, get no attachments.
                    if (users.size() > 0 && !StringUtils.isEmpty(users.get(0).getUserId())) {
                        Map<String, String> vars = new HashMap<String, String>();
                        vars.put(pamUserIdKey, users.get(0).getUserId());
                        // vars adds a third substitution pass, applied after instance parameters
                        // and record tokens.
                        List<Attachment> userAttachments = calculateAttachments(context, notifyAttachSql, instanceParams, null, recordTokens, vars);
                        message.Attachments.addAll(userAttachments);
                    }
                } else if(attachments != null) {
                    message.Attachments.addAll(attachments);
                }

                // The message service, activity and message context are fetched again for each row
                // sent.
                IMessageService compositeService = context.getEngine().messageService();
                Activity activity = context.getCurrentActivity();
                MessageContext messageContext = new MessageContext(context, activity);
                messageContext.ContextMessage =
                    StringUtils.Format("send notification for activity[{0}, {1}] by NotifySql.",
                        new Object[] { activity.ActivityName, activity.ActivityId });
                // Unlike MessageSendProcess, CC users are passed here, and each row goes out as
                // its own message.
                compositeService.sendMessage(users, ccUsers, message, messageContext);
            }
        }
    }

    /**
     * Runs the attachment SQL after substituting instance parameters, record tokens and, if given,
     * vars. It returns attachments built from each result row, and an empty attachSql returns an
     * empty list without a query.
     */
    private List<Attachment> calculateAttachments(WorkflowContext context, String attachSql, Map<String, String> instanceParams, Map<String, String> workItemParams, Map<String, String> recordTokens, Map<String, String> vars)
    {
        IEncoder sqlEncoder = new Encoder.SqlEncoder();
        List<Attachment> attachments = new ArrayList<Attachment>();
        if (!StringUtils.isEmpty(attachSql))
        {
            StringBuilder sbSql = new StringBuilder(attachSql);
            ParamUtility.replaceParam(sbSql, instanceParams, sqlEncoder);
            ParamUtility.replaceParam(sbSql, recordTokens, sqlEncoder);
            if (vars != null) {
                ParamUtility.replaceParam(sbSql, vars, sqlEncoder);
            }
            List<Map<String, Object>> dtAttachment = context.getEngine().bussDataService().instanceData().selectMap(sbSql.toString(), null);
            if (dtAttachment != null && dtAttachment.size() > 0)
            {
                for (Map<String, Object> map : dtAttachment) {
                    // Values are taken by position from the row map: the first is used as the id
                    // and the second as the name.
                    Object[] row = map.values().toArray();
                    String attachmentId = Convert.toString(row[0]);
                    String attachmentName = Convert.toString(row[1]);
                    // Rows with an empty id are dropped, and ids already collected are skipped
                    // case-insensitively, so A1 and a1 produce one attachment.
                    if (StringUtils.isEmpty(attachmentId) || CollectionUtil.any(attachments, t ->
                        StringUtils.equalsIgnoreCase(t.Id, attachmentId))
                    )
                    {
                        continue;
                    }
                    Attachment att = new Attachment();
                    att.setId(attachmentId);
                    att.setName(attachmentName);
                    attachments.add(att);
                }
            }
        }
        return attachments;
    }

    /**
     * Splits a comma separated id string and loads users through managerData. For an empty or null
     * string it returns a new empty list instead of querying.
     */
    private List<UserInfo> getUsersByIds(WorkflowContext context, String userIds)
    {
        List<UserInfo> users = new ArrayList<UserInfo>();
        if (!StringUtils.isEmpty(userIds))
        {
            List<String> lstIds = StringUtils.stringToList(userIds, ',');
            users = context.getEngine().bussDataService().managerData().getUserByIds(lstIds);
        }
        return users;
    }
}
