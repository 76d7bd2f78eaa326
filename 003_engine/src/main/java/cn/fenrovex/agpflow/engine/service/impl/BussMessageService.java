/*
 * Sends workflow notifications defined by an activity's NotifySql and prepares message text before
 * sending. sendNotification builds instance and work-item parameter maps, sets the task on the
 * context, and passes both maps with the instance's record tokens to sendNotifyByNotifySql. That
 * method fills the placeholders in each query with the values, reads each result row as one
 * message definition (recipients, trigger flags, text, sender), adds attachments and hands each
 * message to the engine's message service. processMessageBeforeSend uses the same three maps to
 * fill placeholders in a message's subject and content. calculateAttachments turns an attachment
 * query into a list of attachments without duplicate ids.
 */
package cn.fenrovex.agpflow.engine.service.impl;

import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IBussMessageService;
import cn.fenrovex.agpflow.engine.IMessageService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.core.BaseService;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.Attachment;
import cn.fenrovex.agpflow.engine.entity.process.MessageContentType;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;
import cn.fenrovex.agpflow.engine.entity.process.MessageSendMoment;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.model.DynamicGroup;
import cn.fenrovex.agpflow.engine.model.MessageContext;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("defaultBussMessageService")
public class BussMessageService extends BaseService implements IBussMessageService {


	@Override
	public void sendNotification(WorkflowContext context, Activity activity, TaskInfo task,
			MessageSendMoment moment)
			throws Exception {

		// Nothing is prepared or queried unless the activity has a NotifySql, so activities
		// without one return at once.
		boolean needSend = false;
		//邮件/短信/消息
		if (!StringUtils.isEmpty(activity.NotifySql))
			needSend = true;

		if (!needSend)
			return;

		InstanceInfo instance = context.getInstance();
		//inst
		Map<String, String> instanceParams = new HashMap<String, String>();
		ISqlParamService sqlParamService = ServiceContext.findService(ISqlParamService.class);
		sqlParamService.prepareInstanceParams(context, instance, instanceParams);
		//workitem
		Map<String, String> workItemParams = new HashMap<String, String>();
		if (task != null)
			task.prepareWorkItemParams(workItemParams);

		// The task is stored on the shared context before any query runs, and it is stored even
		// when it is null.
		context.setCurrentTask(task);

		Map<String, String> recordTokens = context.getInstance().getRecordTokens();

		// Any failure while querying or sending is logged here and not rethrown, so a notification
		// error does not reach the caller of sendNotification.
		try {
			sendNotifyByNotifySql(context, activity, task, moment, instanceParams, workItemParams, recordTokens);
		} catch (Exception ex) {
			log.error("error when send message by notify sql", ex);
		}
	}

	/**
	 * 根据notifysql发送邮件/短信/消息
	 * NotifySql字段里保存的是sql，用于查询按照什么条件，给什么样的人发送什么邮件/短信/消息！
	 * @param context 上下文
	 * @param activity 活动信息
	 * @param task 任务信息
	 * @param moment 提醒通知条件
	 * @param instanceParams 实例参数
	 * @param workItemParams 任务参数
	 * @param recordTokens token记录
	 */
	private void sendNotifyByNotifySql(WorkflowContext context, Activity activity, TaskInfo task,
			MessageSendMoment moment, Map<String, String> instanceParams, Map<String, String> workItemParams,
			Map<String, String> recordTokens) throws Exception {
		// The same check is repeated here, so this method also returns at once when it is called
		// with an empty NotifySql.
		if (StringUtils.isEmpty(activity.NotifySql))
			return;

		IEncoder sqlEncoder = new Encoder.SqlEncoder();
		List<Map<String, Object>> dt = null;
		
		// NotifySql may hold several queries separated by ';'. Blank pieces, such as the one after
		// a trailing ';', are skipped. Rows from all queries are merged in query order.
		String[] sqls = activity.NotifySql.split(";");
		for (String sql : sqls) {
			//处理空行
			if (StringUtils.isBlank(sql))
				continue;

			StringBuilder sbSql = new StringBuilder(sql);
			// Placeholders are replaced in a fixed order: instance parameters first, then
			// work-item parameters, then record tokens, each value passed through the SQL encoder.
			ParamUtility.replaceParam(sbSql, instanceParams, sqlEncoder);
			ParamUtility.replaceParam(sbSql, workItemParams, sqlEncoder);
			ParamUtility.replaceParam(sbSql, recordTokens, sqlEncoder);
			String singleSql = sbSql.toString();
			
			List<Map<String, Object>> newData = this.getEngine().bussDataService().instanceData().selectMap(singleSql,null);
			
			// The list returned by the first query is kept, and rows from each later query are
			// appended to it, so rows follow query order.
			if (dt == null)
				dt = newData;
			else
				dt.addAll(newData);
		}

		// If no query returned a row, no attachment query is run and nothing is sent.
		if (dt == null || dt.isEmpty())
			return;

		// If NotifyAttachSql contains this placeholder, attachments are looked up again for each
		// row using that row's recipient. Otherwise they are computed once and shared by every
		// row.
		String pamUserIdKey = "@@PAM_WFATTACHUSERID@@";
		boolean isGetAttachPerUser = false;
		if (activity.NotifyAttachSql != null && activity.NotifyAttachSql.contains(pamUserIdKey)) {
			isGetAttachPerUser = true;
		}
		List<Attachment> attachments = null;
		if (!isGetAttachPerUser) {
			attachments = calculateAttachments(activity.NotifyAttachSql, instanceParams, workItemParams, recordTokens);
		}

		for (Map<String, Object> row : dt) {
			String userIds = Convert.toString(row.get("UserId"));
			String ccUserIds = Convert.toString(row.get("CcUserIds"));

			// Each flag is true only when its column equals "1". A missing column or a value such
			// as "0" leaves it false; for example, IsSend "0" makes the row skipped further down.
			boolean isSend = StringUtils.equals(row.get("IsSend"),"1");
			boolean onTaskCreate = StringUtils.equals(row.get("OnTaskCreate"),"1");
			boolean onTaskSubmit = StringUtils.equals(row.get("OnTaskSubmit"),"1");
			boolean onTaskRollback = StringUtils.equals(row.get("OnTaskRollback"),"1");
			boolean onTaskWithdraw = StringUtils.equals(row.get("OnTaskWithdraw"),"1");
			boolean onTaskBeRollbacked = StringUtils.equals(row.get("OnTaskBeRollbacked"),"1");
			boolean onTaskReassign = StringUtils.equals(row.get("OnTaskReassign"),"1");

			boolean sendEmail = StringUtils.equals(row.get("SendEmail"),"1");
			boolean sendShortMessage = StringUtils.equals(row.get("SendShortMessage"),"1");
			boolean sendSystemMessage = StringUtils.equals(row.get("SendSystemMessage"),"1");

			String subject = Convert.toString(row.get("Subject"));
			String content = Convert.toString(row.get("Content"));

			String sendTimeSpan = Convert.toString(row.get("SendTimeSpan"));
			String additionEmail = Convert.toString(row.get("AdditionEmail"));
			String ccAdditionEmail = Convert.toString(row.get("CcEmail")); //TODO: 少个Addition，要统一修正sql!

			String fromEmail = Convert.toString(row.get("FromEmail"));
			String fromAccount = Convert.toString(row.get("FromAccount"));
			String fromPassword = Convert.toString(row.get("FromPassword"));

			MessageContentType contentType = MessageContentType.valueOf(Convert.toInteger(row.get("ContentType")));

			if (!isSend)
				continue;
			
			List<UserInfo> users = getUsersByIds(userIds);
			List<UserInfo> ccUsers = getUsersByIds(ccUserIds);

			// A row is dropped only when it has no To users, no Cc users and both extra email
			// columns are empty. Any one of these is enough to keep it.
			if (users.isEmpty() && ccUsers.isEmpty() &&
					StringUtils.isEmpty(additionEmail) && StringUtils.isEmpty(ccAdditionEmail))
				continue;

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

			if(isGetAttachPerUser){
				// Only the first resolved To user's id is put into the placeholder, so per-user
				// attachments follow that user even when the row names several.
				if(users.size() > 0 && !StringUtils.isEmpty(users.get(0).getUserId())) {
					Map<String, String> vars = new HashMap<String, String>();
					vars.put(pamUserIdKey, users.get(0).getUserId());
					List<Attachment> userAttachments = calculateAttachments(activity.NotifyAttachSql, instanceParams, workItemParams, recordTokens, vars);
					message.Attachments.addAll(userAttachments);
				}
			}else if(attachments != null) {
				message.Attachments.addAll(attachments);
			}

			// CanSend checks the message against the moment passed in. Rows it rejects are skipped
			// after their attachments have already been resolved.
			if (!message.CanSend(moment))
				continue;

			IMessageService compositeService = this.getEngine().messageService();
			MessageContext messageContext = new MessageContext(context, activity);

			messageContext.ContextMessage =
					String.format("send notification for activity[%s, %s] by NotifySql.", activity.ActivityName, activity.ActivityId);

			// The context message records the activity name and id alongside the send request.
			compositeService.sendMessage(users, ccUsers, message, messageContext);
		}
	}

	@Override
	public List<UserInfo> getUsersByIds(String userIds) {
		//获取收件人
		List<UserInfo> users = new ArrayList<UserInfo>();
		// For a null or empty string, the method returns an empty list without calling the data
		// service. Otherwise the ids are split on commas; for example "u1,u2" becomes ["u1","u2"]
		// before the user lookup.
		if (!StringUtils.isEmpty(userIds)) {
			List<String> lstIds = StringUtils.stringToList(userIds, ',');
			users = this.getEngine().bussDataService().managerData().getUserByIds(lstIds);
		}
		return users;
	}

	private List<UserInfo> getMessageParticipants(WorkflowContext context, ParticipantInfo toParticipant)
			throws Exception {
		List<UserInfo> users = new ArrayList<UserInfo>();
		// A null participant gives an empty list. A participant with no ConditionSql always
		// passes, and any other participant must pass evaluateParticipantCondition before its
		// users are gathered through a DynamicGroup.
		if (toParticipant == null)
			return users;

		ParticipantInfo participant = (ParticipantInfo)toParticipant;

		boolean evaluateResult = true;
		if (StringUtils.isEmpty(participant.ConditionSql)) {
			evaluateResult = true;
		} else {
			evaluateResult = this.getEngine().executeService().evaluateParticipantCondition(context, participant, null);
		}

		if (evaluateResult) {
			DynamicGroup dynamicGroup = new DynamicGroup();
			this.getEngine().executeService().addUserToListByParticipantType(context, participant, dynamicGroup);

			users = dynamicGroup.getAllUsers(context.getEngine().bussDataService());
		}

		return users;
	}

	/// <summary>
	/// 替换消息的内容及主题中的变量
	/// </summary>
	/// <param name="context"></param>
	/// <param name="instance">流程实例</param>
	/// <param name="message">消息</param>
	/// <param name="task">任务</param>
	@Override
	public void processMessageBeforeSend(WorkflowContext context, InstanceInfo instance, MessageInfo message,
			TaskInfo task) throws Exception {
		// Builds the same instance, work-item and record-token maps as sendNotification, then
		// passes them to the private overload, which rewrites the message in place.
		ISqlParamService sqlParamService = ServiceContext.find(ISqlParamService.class);


		//inst
		Map<String, String> instanceParams = new HashMap<String, String>();
		sqlParamService.prepareInstanceParams(context, instance, instanceParams);
		//workitem
		Map<String, String> workItemParams = new HashMap<String, String>();
		if (task != null)
			task.prepareWorkItemParams(workItemParams);

		Map<String, String> recordTokens = context.getInstance().getRecordTokens();
		processMessageBeforeSend(instance, message, task, instanceParams, workItemParams, recordTokens);
	}

	private void processMessageBeforeSend(InstanceInfo instance, MessageInfo message,
			TaskInfo task, Map<String, String> instanceParams, Map<String, String> workItemParams,
			Map<String, String> recordTokens) throws Exception {


		// A null Subject or Content starts as an empty string, so after this method both fields
		// are non-null.
		StringBuilder titleBuilder = new StringBuilder(message.Subject == null ? "" : message.Subject);
		StringBuilder contentBuilder = new StringBuilder(message.Content == null ? "" : message.Content);

		// Subject and content use the normal encoder because they are message text. TokenSql and
		// attachment queries use the SQL encoder because they are run as queries.
		IEncoder normalEncoder = new Encoder.NormalEncoder();
		IEncoder sqlEncoder = new Encoder.SqlEncoder();

		ParamUtility.replaceParam(titleBuilder, instanceParams, normalEncoder);
		ParamUtility.replaceParam(contentBuilder, instanceParams, normalEncoder);
		//替换workitem的参数
		ParamUtility.replaceParam(titleBuilder, workItemParams, normalEncoder);
		ParamUtility.replaceParam(contentBuilder, workItemParams, normalEncoder);
		//replace token
		ParamUtility.replaceParam(titleBuilder, recordTokens, normalEncoder);
		ParamUtility.replaceParam(contentBuilder, recordTokens, normalEncoder);


		// TokenSql is filled from the same three maps as the text. Its result then gives a fourth
		// set of values, which is applied last to subject and content.
		StringBuilder tokenSqlBuilder = new StringBuilder(message.TokenSql == null ? "" : message.TokenSql);
		//替换流程数据的参数
		ParamUtility.replaceParam(tokenSqlBuilder, instanceParams, sqlEncoder);
		//替换workitem的参数
		ParamUtility.replaceParam(tokenSqlBuilder, workItemParams, sqlEncoder);
		//替换流程及活动内的token
		ParamUtility.replaceParam(tokenSqlBuilder, recordTokens, sqlEncoder);
		//查询token相关的数据库值
		Map<String, String> tokenValues = this.getEngine().instanceService().getTokenValues(tokenSqlBuilder.toString());

		// Values from TokenSql are applied only when the query returned at least one.
		if (tokenValues != null && tokenValues.size() > 0) {
			ParamUtility.replaceParam(titleBuilder, tokenValues, normalEncoder);
			ParamUtility.replaceParam(contentBuilder, tokenValues, normalEncoder);
		}

		message.Subject = titleBuilder.toString();
		message.Content = contentBuilder.toString();


		List<Attachment> attachments = calculateAttachments(message.AttachmentSql, instanceParams, workItemParams, recordTokens);
		// Attachments from AttachmentSql are appended, so any attachments already on the message
		// stay.
		message.Attachments.addAll(attachments);

	}

	private List<Attachment> calculateAttachments(String attachSql, Map<String, String> instanceParams,
												  Map<String, String> workItemParams, Map<String, String> recordTokens){
		// Passes null for the extra variables, so only the three standard maps are substituted.
		return calculateAttachments(attachSql, instanceParams, workItemParams, recordTokens, null);
	}

	@Override
	public List<Attachment> calculateAttachments(String attachSql, Map<String, String> instanceParams,
												 Map<String, String> workItemParams, Map<String, String> recordTokens, Map<String, String> vars) {
		// An empty attachSql returns an empty list without running a query.
		IEncoder sqlEncoder = new Encoder.SqlEncoder();
		List<Attachment> attachments = new ArrayList<Attachment>();
		if (!StringUtils.isEmpty(attachSql)) {
			StringBuilder sbSql = new StringBuilder(attachSql);
			ParamUtility.replaceParam(sbSql, instanceParams, sqlEncoder);
			ParamUtility.replaceParam(sbSql, workItemParams, sqlEncoder);
			ParamUtility.replaceParam(sbSql, recordTokens, sqlEncoder);

			// Extra variables such as the per-user id placeholder are substituted after the three
			// standard maps.
			if(vars != null){
				ParamUtility.replaceParam(sbSql, vars, sqlEncoder);
			}

			List<Map<String, Object>> dtAttachment = this.getEngine().bussDataService().instanceData().selectMap(sbSql.toString(),null);
			if (dtAttachment != null && dtAttachment.size() > 0) {
				for (Map<String, Object> map : dtAttachment) {
					// Columns are read by position, not by name. The first value in the row map is
					// taken as the id and the second as the name, so the order of the query's
					// columns matters.
					Object[] row = map.values().toArray();
					String attachmentId = Convert.toString(row[0]);
					String attachmentName = Convert.toString(row[1]);

					if (StringUtils.isEmpty(attachmentId))
						continue;

					// Ids are compared ignoring case and the first one found is kept. For example,
					// rows ("A1","x.pdf") and ("a1","y.pdf") give a single attachment A1 / x.pdf.
					if (CollectionUtil.any(attachments, t -> StringUtils.equalsIgnoreCase(t.Id, attachmentId)))
						continue;

					Attachment att = new Attachment();
					att.setId(attachmentId);
					att.setName(attachmentName);
					attachments.add(att);
				}
			}
		}

		return attachments;
	}

}
