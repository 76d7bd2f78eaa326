/*
 * Queues one workflow notification email. The comma-separated receiver spec is split into literal
 * addresses and user ids, and inline or named SQL queries can add more of either. User ids are
 * then resolved to addresses in batches through UserRepository. A single EmailInfo row in
 * need-send state, covering every recipient, is inserted. The param map supplies both the
 * placeholder values and the workflow context ids stored on the row.
 */
package cn.fenrovex.agpflow.engine.action;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.SysUISql;
import cn.fenrovex.agpflow.engine.entity.EmailInfo;
import cn.fenrovex.agpflow.engine.entity.EmailStatus;
import cn.fenrovex.agpflow.engine.entity.EmailUser;
import cn.fenrovex.agpflow.engine.repository.impl.UserRepository;
import cn.fenrovex.agpflow.engine.util.EmailMessageUtil;
import cn.fenrovex.agpflow.engine.util.ParamUtility;
import cn.fenrovex.agpflow.engine.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component("SendEmailAction")
public class SendEmailAction implements IServerAction
{
	private static Logger log = LoggerFactory.getLogger(SendEmailAction.class);

	/**
	 * A blank receiver spec returns without writing anything. Otherwise param must be non-null,
	 * because it is read for the record fields even when msg is blank. An insert failure is logged
	 * and rethrown as AppException.
	 */
	public void execute(String recivers, String msg, Map<String, String> param)
	{
		if (StringUtils.isBlank(recivers)) {
			log.warn("邮件接收人为空！");
			return;
		}
		
		List<String> userIds = new ArrayList<String>();
		List<String> emails = new ArrayList<String>();
		parseMails(recivers, param, userIds, emails);
		
		// Addresses found for user ids come first and literal addresses follow. Duplicates are not
		// removed.
		List<EmailUser> emailUsers = getEmailUsers(userIds, emails);
		
		if (StringUtils.isNotBlank(msg))
			msg = ParamUtility.replaceParam(msg, param);
		
		EmailInfo mail = new EmailInfo();
		mail.setEmailId(GeneralUtil.UUID());
		// The ordinal of NeedSend is what gets stored, so reordering the EmailStatus constants
		// changes the stored value.
		mail.setStatusId(EmailStatus.NeedSend.ordinal());
		mail.setInstanceId(param.get("PAM_WFINSTANCEID"));
		mail.setProcessId(param.get("PAM_WFPROCESSID"));
		mail.setResId(param.get("PAM_WFENTITYID"));
		mail.setResInsId(param.get("RECORDID"));
		// All recipients are joined into this single record rather than one row per address.
		mail.setToUsers(EmailMessageUtil.GetEmailAddress(emailUsers));
		mail.setCreatedBy(param.get("[U]BFD_USERID"));
		mail.setCreatedOn(GeneralUtil.Now());
		// DataVersion gets its own fresh UUID, separate from EmailId.
		mail.setDataVersion(GeneralUtil.UUID());
		mail.setSubject("系统邮件");
		mail.setContent(msg);
		IDB db = IDBFactory.createDataBase();
		try {
			db.insert(mail);
		} catch (Exception e) {
			log.error(e);
			throw new AppException(e);
		}
	}

	private void parseMails(String recivers, Map<String, String> param, List<String> userIds,
			List<String> emails) {
		if (StringUtils.isBlank(recivers))
			return;
		
		// 逗号分隔：邮箱、SQL、变量、sysuisql名称或用户id
		String[] array = recivers.split(",");
		for (String item : array) {
			if (StringUtils.isBlank(item))
				continue;
			item = item.trim();
			// A SELECT statement is run as a query. Otherwise an '@' item that is not a variable
			// is a literal address, and an '@' item that is a variable is expanded and split on
			// commas into user ids.
			if (item.contains("@") || StringHelper.isSelectSql(item)){
				if(StringHelper.isSelectSql(item)){
					execSqlQuery(param, userIds, emails, item);
				}
				else if(item.contains("@") && !StringHelper.isVar(item)){
					emails.add(item);
				}
				else if(StringHelper.isVar(item)){
					String userids = ParamUtility.replaceParam(item, param);
					userIds.addAll(StringUtils.stringToList(userids,','));
				}
				else{
					userIds.add(item);
				}
				continue;
			}
			
			// Items without '@' that are not SELECT statements end up here, including variables
			// without '@'. If the name resolves to non-empty SQL, its results are added; otherwise
			// the item itself becomes a user id, e.g. 'admin' with no such SQL is taken as user id
			// 'admin'.
			SysUISql sql = SysUISql.getSysUISql(item, true);
			if ((sql != null) && (!(StringUtils.isEmpty(sql.getSqlstr())))) {
				String sqlStr = sql.getSqlstr();
				execSqlQuery(param, userIds, emails, sqlStr);
			}
			else
			{
				userIds.add(item);
			}
		}
	}

	private void execSqlQuery(Map<String, String> param, List<String> userIds,
			List<String> emails, String sqlStr) {
		// Parameter values are substituted through the SQL encoder before the text is run as a
		// query.
		IEncoder sqlEncoder = new Encoder.SqlEncoder();
		sqlStr = ParamUtility.replaceParam(sqlStr, param, sqlEncoder);
		IDB db = IDBFactory.createDataBase();
		try {
			List<?> objs = db.selectObjs(sqlStr, null);
			if (objs == null || objs.size() == 0)
				return;
			for (Object obj : objs) {
				Object tempObj = obj;
				// Multi-column rows arrive as arrays and only the first column is used, so the
				// query must put the address or id first.
				if (obj.getClass().isArray()) {
					Object[] objArray = (Object[]) obj;
					tempObj = objArray[0];
				}
				extractEmailOrUser(userIds, emails, tempObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException(e);
		}
	}

	private void extractEmailOrUser(List<String> userIds, List<String> emails,
			Object obj) {
		// A value containing '@' counts as an address; any other non-blank value counts as a user
		// id.
		String id = StringUtils.toString(obj);
		if (StringUtils.isNotBlank(id)) {
			if (id.indexOf("@") != -1)
				emails.add(id);
			else
				userIds.add(id);
		}
	}
	
	private List<EmailUser> getEmailUsers(List<String> userIds,
			List<String> emails) {
		List<String> useremails = getUserEmails(userIds);
		List<String> allEmails = new ArrayList<String>();
		if (useremails != null)
			allEmails.addAll(useremails);
		if (emails != null)
			allEmails.addAll(emails);
		List<EmailUser> emailUsers = new ArrayList<EmailUser>();
		for (String address : allEmails) {
			// Blank addresses are dropped before EmailUser objects are built.
			if (StringUtils.isBlank(address))
				continue;
			EmailUser emailUser = new EmailUser(address);
			emailUsers.add(emailUser);
		}
		return emailUsers;
	}

	private List<String> getUserEmails(List<String> userIds) {
		if ((userIds == null) || (userIds.isEmpty()))
			return new ArrayList<String>();
		List<String> emails = new ArrayList<String>();
		// 每次最多查询1000个用户
		while (userIds.size() > 1000) {
			// Ids are queried in chunks of at most 1000. With 2500 ids, the loop handles ids 0–999
			// and 1000–1999 through subList views, and the final call takes the remaining 500.
			List<String> tempList = userIds.subList(0, 1000);
			userIds = userIds.subList(1000, userIds.size());
			selectUserEmail(emails, tempList);
		}
		if (userIds.size() > 0) {
			selectUserEmail(emails, userIds);
		}
		return emails;
	}

	private void selectUserEmail(List<String> emails, List<String> userIdList) {
		// Each batch gets a database from the factory, and the repository appends the addresses it
		// finds to emails.
		IDB db = IDBFactory.createDataBase();
		UserRepository userRepo = new UserRepository(db);
		userRepo.selectUserEmail(emails, userIdList);
	}
}
