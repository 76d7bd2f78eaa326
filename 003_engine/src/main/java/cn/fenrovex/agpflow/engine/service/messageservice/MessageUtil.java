/*
 * Static helpers that convert recipient and attachment lists to and from delimited strings.
 * Addresses are joined with ';', each as "Name<email>" or a bare email. Attachments are joined
 * with '|', each as "id/name". The parse methods read the same formats back.
 */
package cn.fenrovex.agpflow.engine.service.messageservice;

import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.entity.EmailUser;
import cn.fenrovex.agpflow.engine.entity.process.Attachment;

import java.util.ArrayList;
import java.util.List;

public class MessageUtil {
    public static String ToEmailAddress(EmailUser item) {
        if (StringUtils.isEmpty(item.Name)) return item.Email;
        return String.format("%s<%s>", item.Name, item.Email);
    }

    public static String GetEmailAddress(List<EmailUser> lst) {
        if (lst == null || lst.isEmpty()) return "";
        String result = "";
        boolean isFirst = true;
        for (EmailUser item : lst) {
            if (!isFirst) {
                result += ";";
            }
            result += ToEmailAddress(item);
            isFirst = false;
        }
        return result;
    }

    public static List<EmailUser> ParseEmailAddress(String email) {
        List<EmailUser> result = new ArrayList<>();
        List<String> lstItem = StringUtils.stringToList(email, ';');
        for (String item : lstItem) {
            if (StringUtils.isEmpty(item)) continue;
            if (item.contains("<")) {
                int pos = item.indexOf("<");
                String name = item.substring(0, pos);
                String add = item.substring(pos + 1);
                add = StringUtils.trimEnd(add, '>');
                result.add(new EmailUser(add, name));
            } else {
                result.add(new EmailUser(item));
            }
        }
        return result;
    }

    /**
     * Ids 7 and 9 with names a.pdf and b.doc give "7/a.pdf|9/b.doc"; a null or empty list gives
     * "".
     */
    public static String GetAttachmentString(List<Attachment> lst) {
        if (lst == null || lst.isEmpty()) return "";
        String result = "";
        boolean isFirst = true;
        for (Attachment item : lst) {
            if (!isFirst) {
                result += "|";
            }
            result += String.format("%s/%s", item.Id, item.Name);
            isFirst = false;
        }
        return result;
    }

    /**
     * Items are split at the first '/', so a name may contain '/' but an id may not. Items without
     * '/' are dropped.
     */
    public static List<Attachment> ParseAttachment(String attachments) {
        List<Attachment> result = new ArrayList<>();
        List<String> lstItem = StringUtils.stringToList(attachments, '|');
        for (String item : lstItem) {
            if (StringUtils.isEmpty(item)) continue;
            if (!item.contains("/")) continue;
            int pos = item.indexOf("/");
            String id = item.substring(0, pos);
            String name = item.substring(pos + 1);
            Attachment att = new Attachment();
            att.setId(id);
            att.setName(name);
            result.add(att);
        }
        return result;
    }

    /**
     * Spaces become &nbsp; and "\n" becomes <br />, and one trailing space is appended. "\r" is
     * kept. Null content throws NullPointerException.
     */
    public static String ConvertTextToHtml(String content) {
        String sb =  content;
        sb = sb.replace(" ", "&nbsp;");
        sb = sb.replace("\n", "<br />");
        sb = sb + " ";
        return sb;
    }

    /**
     * Returns the content as given, or "" when it is empty; no conversion is done.
     */
    public static String ConvertXamlToHtml(String content) {
        String result = "";
        if (!StringUtils.isEmpty(content)) {
            result = content;
        }
        return result;
    }
}
