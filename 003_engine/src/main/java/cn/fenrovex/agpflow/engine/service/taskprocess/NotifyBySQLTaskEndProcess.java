/*
 * Sends notifications whose settings come from SQL rows. The "notifySql" argument may hold several
 * statements. Instance, work-item and record-token parameters are substituted into each statement
 * before it runs. Each resulting row describes one message: its recipients, trigger flags,
 * channels, text and sender account. Rows that are marked for sending and have a recipient become
 * MessageInfo objects, with attachments computed either once for all rows or once per row. Each
 * message is sent through the engine's message service.
 */
package cn.fenrovex.agpflow.engine.service.taskprocess;

import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IBussMessageService;
import cn.fenrovex.agpflow.engine.IMessageService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 流程任务流转的时候触发的自动事件
 */
public class NotifyBySQLTaskEndProcess implements ITaskEndProcess {
    @Override
    public void executeTaskEndProcess(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception {
        Argument notifySql = codeInstance.findArgumentByName("notifySql");
        // A missing or blank notifySql means no query runs and nothing is sent.
        if (notifySql != null && !StringUtils.isBlank(notifySql.Value)) {
            String notifySqlVal = notifySql.Value;
            // A missing notifyAttachSql means no attachments.
            Argument notifyAttachSql = codeInstance.findArgumentByName("notifyAttachSql");
            String notifyAttachSqlVal = (notifyAttachSql == null || notifyAttachSql.Value == null) ? "" : notifyAttachSql.Value;

            //创建参数值存储集合
            Map<String, String> instanceParams = new HashMap<>();
            ISqlParamService sqlParamService = ServiceContext.findService(ISqlParamService.class);
            // The instance parameter map is filled by the SQL parameter service. Record tokens are
            // used as stored, without the UI-value merge done for participant SQL.
            sqlParamService.prepareInstanceParams(context, context.getInstance(), instanceParams);
            Map<String, String> workItemParams = new HashMap<>();
            if (task != null) {
                task.prepareWorkItemParams(workItemParams);
            }
            Map<String, String> recordTokens = context.getInstance().getRecordTokens();

            prepareSendNotify(context, notifySqlVal, notifyAttachSqlVal, instanceParams, workItemParams, recordTokens);
        }
    }

    /**
     * Gathers rows from every statement in notifySql, then turns each row into one message. The
     * three parameter maps are also passed on for attachment SQL evaluation.
     */
    private void prepareSendNotify(WorkflowContext context, String notifySql, String notifyAttachSql, Map<String, String> instanceParams, Map<String, String> workItemParams, Map<String, String> recordTokens) throws Exception {
        List<Map<String, Object>> dt = null;
        //执行业务SQL语句
        IEncoder sqlEncoder = new Encoder.SqlEncoder();
        // notifySql may hold several statements. "A;B;" runs A and B. Empty or blank pieces are
        // skipped.
        String[] sqls = notifySql.split(";");
        for (String sql : sqls) {
            if (StringUtils.isBlank(sql)) {
                continue;
            }
            StringBuilder sbSql = new StringBuilder(sql);

            // Instance parameters are applied first, then work-item parameters, then record
            // tokens. A token present in more than one map takes the first map's value, because
            // the token is already replaced when the later maps run.
            ParamUtility.replaceParam(sbSql, instanceParams, sqlEncoder);
            ParamUtility.replaceParam(sbSql, workItemParams, sqlEncoder);
            ParamUtility.replaceParam(sbSql, recordTokens, sqlEncoder);

            String singleSql = sbSql.toString();

            // The first statement's result list itself becomes dt, and the rows of later
            // statements are appended to it. For "A;B", A's rows come before B's.
            List<Map<String, Object>> newData = context.getEngine().bussDataService().instanceData().selectMap(singleSql, null);
            if (dt == null) {
                dt = newData;
            } else {
                dt.addAll(newData);
            }
        }

        // With no rows at all, no attachments are computed and no message is sent.
        if (dt != null && !dt.isEmpty()) {
            String pamUserIdKey = "@@PAM_WFATTACHUSERID@@";
            boolean isGetAttachPerUser = false;
            // When the attachment SQL uses the per-user key, attachments are computed for each row
            // with that key bound. Otherwise they are computed once here and shared by every
            // message.
            if (notifyAttachSql.contains(pamUserIdKey)) {
                isGetAttachPerUser = true;
            }
            List<Attachment> attachments = null;
            IBussMessageService busiMessageSerivce = ServiceContext.find(IBussMessageService.class);
            if (!isGetAttachPerUser) {
                attachments = busiMessageSerivce.calculateAttachments(notifyAttachSql, instanceParams, workItemParams, recordTokens, null);
            }
            for (Map<String, Object> row : dt) {
                // Columns are read by these exact names. Each flag is set only when its column
                // compares equal to "1".
                String userIds = Convert.toString(row.get("UserId"));
                String ccUserIds = Convert.toString(row.get("CcUserIds"));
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
                // ContentType is converted to an Integer and then mapped through
                // MessageContentType.valueOf.
                MessageContentType contentType = MessageContentType.valueOf(Convert.toInteger(row.get("ContentType")));

                // All columns are read before this check, including for rows that are then
                // skipped.
                if (!isSend) {
                    continue;
                }

                //这里根据ID集合算出接收通知、抄送通知的用户对象集合
                List<UserInfo> users = busiMessageSerivce.getUsersByIds(userIds);
                List<UserInfo> ccUsers = busiMessageSerivce.getUsersByIds(ccUserIds);

                // A row with no resolved users, no cc users and neither extra email field is
                // skipped.
                if (users.isEmpty() && ccUsers.isEmpty() && StringUtils.isEmpty(additionEmail) && StringUtils.isEmpty(ccAdditionEmail)) {
                    continue;
                }

                // Each row field is copied onto the message under the matching MessageInfo name.
                MessageInfo message = new MessageInfo();
                message.WhenTaskCreate = onTaskCreate;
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

                // Per-user attachments bind the key to the first user returned for the row only.
                // With no users or an empty id, the message gets no attachments.
                if (isGetAttachPerUser) {
                    if (users.size() > 0 && !StringUtils.isEmpty(users.get(0).getUserId())) {
                        Map<String, String> vars = new HashMap<String, String>();
                        vars.put(pamUserIdKey, users.get(0).getUserId());
                        List<Attachment> userAttachments = busiMessageSerivce.calculateAttachments(notifyAttachSql, instanceParams, workItemParams, recordTokens, vars);
                        message.Attachments.addAll(userAttachments);
                    }
                } else {
                    // The shared attachment list is added to every message built in this loop.
                    if (attachments != null) {
                        message.Attachments.addAll(attachments);
                    }
                }
                // The message service and current activity are fetched again for every row.
                IMessageService compositeService = context.getEngine().messageService();
                Activity activity = context.getCurrentActivity();

                //预先构造messageContext
                MessageContext messageContext = new MessageContext(context, activity);
                // Records the current activity's name and id. For example, an activity named
                // "Approve" with id "A1" gives "send notification for activity[Approve, A1] by
                // NotifySql."
                messageContext.ContextMessage = String.format("send notification for activity[%s, %s] by NotifySql.", activity.ActivityName, activity.ActivityId);

                // Recipients and cc recipients are passed separately. The message's trigger flags
                // and channel flags go with it to the message service.
                compositeService.sendMessage(users, ccUsers, message, messageContext);
            }
        }
    }

}
