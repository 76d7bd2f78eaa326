/*
 * Sends one HTML email by combining the engine's SMTP configuration with the sender, recipients
 * and text of an EmailInfo. The message's own sender credentials win when both its from email and
 * its password are set. Otherwise the configured sender is used, and a missing from email or login
 * name raises a WorkflowException.
 */
package cn.fenrovex.agpflow.engine.service.impl;

import cn.fenrovex.agp.platform.core.util.EMailUtils;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.EmailInfo;
import cn.fenrovex.agpflow.engine.model.SmtpConfig;
import cn.fenrovex.agpflow.engine.service.IEmailService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/// <summary>
/// 邮件服务。发送邮件。
/// 未使用连接池。
/// </summary>
@Service("defaultEmailService")
public class EmailService implements IEmailService {

	@Override
	public void sendEmail(EmailInfo emailInfo) throws Exception {

		SmtpConfig smtpConfig = ServiceContext.getEngine().definitionService().getSmtpConfig();

		EMailUtils.MailSenderInfo mailInfo = new EMailUtils.MailSenderInfo();
		mailInfo.setMailServerHost(smtpConfig.getSmtpServer());
		mailInfo.setMailServerPort(smtpConfig.getSmtpPort());

		if (smtpConfig.getSmtpValidate() != null)
			mailInfo.setValidate(smtpConfig.getSmtpValidate());

		// The account name comes from FromAccount, which is not checked for blanks here. Only the
		// from email and the password decide which credentials are used.
		if (!StringUtils.isBlank(emailInfo.getFromEmail()) &&
				!StringUtils.isBlank(emailInfo.getFromPassword())) {
			mailInfo.setFromAddress(emailInfo.getFromEmail());
			mailInfo.setUserName(emailInfo.getFromAccount());
			mailInfo.setPassword(emailInfo.getFromPassword());
		} else {
			if (StringUtils.isEmpty(smtpConfig.getSmtpFromEmail()) ||
					StringUtils.isEmpty(smtpConfig.getSmtpLoginName())) {
				throw new WorkflowException("未配置smtp信息！");
			}
			mailInfo.setFromAddress(smtpConfig.getSmtpFromEmail());
			mailInfo.setUserName(smtpConfig.getSmtpLoginName());
			mailInfo.setPassword(smtpConfig.getSmtpPassword());
		}

		// When the proxy is enabled and a proxy user id is set, the proxy credentials replace
		// whichever login credentials were chosen above.
		if (Convert.toBoolean(smtpConfig.getIsSmtpUseProxyServer())) {
			mailInfo.setProxySet(smtpConfig.getIsSmtpUseProxyServer());
			mailInfo.setProxyHost(smtpConfig.getSmtpProxyServer());
			mailInfo.setProxyPort(smtpConfig.getSmtpProxyPort());

			if (smtpConfig.getSmtpProxyUserId() != null) {
				mailInfo.setUserName(smtpConfig.getSmtpProxyUserId());
				mailInfo.setPassword(smtpConfig.getSmtpProxyPassword());
			}
		}

		mailInfo.setToAddress(parseEmailAddress(emailInfo.getToUsers()));
		mailInfo.setCcAddress(parseEmailAddress(emailInfo.getCcUsers()));

		mailInfo.setSubject(emailInfo.getSubject());
		mailInfo.setContent(emailInfo.getContent());

		EMailUtils.sendHtmlMail(mailInfo);
	}


	public static List<String> parseEmailAddress(String email) {
		// A null input gives an empty list. Otherwise the string is split on ';' and blank pieces
		// are dropped; for example "first;;second; " becomes ["first","second"].
		List<String> result = new ArrayList<String>();

		if (email == null)
			return result;
		//使用分号分隔
		String[] lstItem = email.split(";");
		for (String item : lstItem) {
			if (StringUtils.isBlank(item))
				continue;

			result.add(item);
		}

		return result;
	}

}
