// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
// Host: the SMTP mail gateway, reached for real through JavaMail (spring-boot-starter-mail).
package cn.fenrovex.agp.platform.core.util;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class EMailUtils {

    /** One message and the SMTP server to send it through. */
    public static class MailSenderInfo {
        private String mailServerHost;
        private Integer mailServerPort;
        private Boolean validate;
        private String fromAddress;
        private String userName;
        private String password;
        private Boolean proxySet;
        private String proxyHost;
        private Integer proxyPort;
        private List<String> toAddress;
        private List<String> ccAddress;
        private String subject;
        private String content;

        public MailSenderInfo() {
        }

        public void setMailServerHost(String mailServerHost) {
            this.mailServerHost = mailServerHost;
        }

        public void setMailServerPort(Integer mailServerPort) {
            this.mailServerPort = mailServerPort;
        }

        public void setValidate(Boolean validate) {
            this.validate = validate;
        }

        public void setFromAddress(String fromAddress) {
            this.fromAddress = fromAddress;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setProxySet(Boolean proxySet) {
            this.proxySet = proxySet;
        }

        public void setProxyHost(String proxyHost) {
            this.proxyHost = proxyHost;
        }

        public void setProxyPort(Integer proxyPort) {
            this.proxyPort = proxyPort;
        }

        public void setToAddress(List<String> toAddress) {
            this.toAddress = toAddress;
        }

        public void setCcAddress(List<String> ccAddress) {
            this.ccAddress = ccAddress;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Sends the message with an HTML body over SMTP. The server asks for the user name and password
     * when validate is true; a set proxy is used as an HTTP proxy to the server.
     */
    public static void sendHtmlMail(MailSenderInfo info) throws MessagingException {
        JavaMailSenderImpl sender = new JavaMailSenderImpl();
        sender.setHost(info.mailServerHost);
        if (info.mailServerPort != null) {
            sender.setPort(info.mailServerPort);
        }
        sender.setDefaultEncoding(StandardCharsets.UTF_8.name());
        Properties props = new Properties();
        boolean auth = Boolean.TRUE.equals(info.validate);
        props.setProperty("mail.smtp.auth", String.valueOf(auth));
        if (auth) {
            sender.setUsername(info.userName);
            sender.setPassword(info.password);
        }
        if (Boolean.TRUE.equals(info.proxySet) && info.proxyHost != null) {
            props.setProperty("mail.smtp.proxy.host", info.proxyHost);
            if (info.proxyPort != null) {
                props.setProperty("mail.smtp.proxy.port", String.valueOf(info.proxyPort));
            }
        }
        sender.setJavaMailProperties(props);

        MimeMessage message = sender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, StandardCharsets.UTF_8.name());
        helper.setFrom(info.fromAddress);
        if (info.toAddress != null) {
            helper.setTo(info.toAddress.toArray(new String[0]));
        }
        if (info.ccAddress != null && !info.ccAddress.isEmpty()) {
            helper.setCc(info.ccAddress.toArray(new String[0]));
        }
        helper.setSubject(info.subject == null ? "" : info.subject);
        helper.setText(info.content == null ? "" : info.content, true);
        sender.send(message);
    }
}
