/*
 * Reads queued outgoing emails from SYS_WFEMAIL and records send results under optimistic
 * concurrency, keyed on a DATAVERSION column.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agpflow.engine.entity.EmailInfo;
import cn.fenrovex.agpflow.engine.entity.EmailStatus;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邮件发送支持DAL
 */
public class EmailRepository extends BaseRepository<EmailInfo> {

	public EmailRepository(IDB db) {
		super(db);
	}

	/** 获取待发送邮件信息集合 **/
	public List<EmailInfo> getNeedSendEmails() throws Exception {
		Map<String, Object> arg = new HashMap<>();
		// The status is matched by the enum's ordinal, so the order of EmailStatus constants must
		// stay in line with the stored STATUSID values.
		arg.put("STATUSID", EmailStatus.NeedSend.ordinal());
		return executeSelectList(EmailInfo.class, arg);
	}

	/**
	 * 按DataVersion更新邮件发送结果<br/>
	 * 当DataVersion未改变时才进行实际更新，同时在更新时更新DataVersion，对于返回false的，表示并发更新错误已经被其他处理。
	 * 
	 * @param email
	 * @return
	 * @throws Exception
	 */
	public boolean updateSendEmailResultWithVersion(EmailInfo email) throws Exception {
		String oldVersion = email.getDataVersion();

		String newVersion = GeneralUtil.UUID();
		// 生成新版本号
		email.setDataVersion(newVersion);

		Map<String, Object> fields = new HashMap<>();
		fields.put("STATUSID", email.getStatusId());
		fields.put("NOTE", email.getNote());
		fields.put("SENDON", email.getSendOn());
		fields.put("DATAVERSION", email.getDataVersion());

		Map<String, Object> arg = new HashMap<>();
		arg.put("EMAILID", email.getEmailId());
		// The WHERE clause is built from arg before OldVersion is added, so it contains only
		// EMAILID. The version check is added separately against the OldVersion placeholder.
		String sql = String.format("update %1$s set %2$s where %3$s and %4$s = %5$s", "SYS_WFEMAIL",
				buildUpdateFieldSql(fields),
				buildWhereFieldSql(arg), "DATAVERSION", buildParamHolder("OldVersion"));
		arg.put("OldVersion", oldVersion);
		arg.putAll(fields);
		// Zero affected rows means another writer has already changed DATAVERSION, or the email id
		// does not exist, so the method returns false.
		int affectRow = executeUpdate(sql, arg);
		return affectRow > 0;
	}
}
