/*
 * Converts e-mail recipient lists and attachment lists to and from single delimited strings, and
 * does light text-to-HTML conversion. Recipients are written as "Name<Email>", or as the bare
 * address when there is no name, and are joined with ';'. Attachments are written as "id/name" and
 * joined with '|'. Each Parse method splits on the same separator that its Get method joins with.
 */
package cn.fenrovex.agpflow.engine.util;

import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.entity.process.Attachment;
import cn.fenrovex.agpflow.engine.entity.EmailUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于处理邮件地址格式化的功能
 */
public class EmailMessageUtil {
    
    /// <summary>
    /// 将邮件地址转换为地址字符串
    /// </summary>
    public static String ToEmailAddress(EmailUser item)
    {
        if (StringUtils.isEmpty(item.Name))
        {
            return item.Email;
        }
        else
        {
            return String.format("%s<%s>", item.Name, item.Email);
        }
    }

    
    // / <summary>
    // / 将邮件列表转换为字符串
    // / </summary>
    public static String GetEmailAddress(List<EmailUser> lst)
    {
        // A null or empty list gives "". Otherwise items are joined with ';' and no trailing
        // separator, for example "N1<E1>;E2".
        if ((lst == null) || (lst.isEmpty()))
        	return "";
        String result = "";
        boolean isFirst = true;
        for (EmailUser item : lst)
        {
            if (!isFirst)
                result += ";";
            result += ToEmailAddress(item);
            isFirst = false;
        }
        return result;
    }

    
    // / <summary>
    // / 解析邮件地址列表
    // / </summary>
    public static List<EmailUser> ParseEmailAddress(String email)
    {
        List<EmailUser> result = new ArrayList<EmailUser>();
        List<String> lstItem = StringUtils.stringToList(email, ';');
        for (String item : lstItem)
        {
            if (StringUtils.isEmpty(item))
                continue;
            // The name is everything before the first '<' and is kept untrimmed. The address is
            // the rest after '>' is trimmed from its end; "N<E>" yields address "E" and name "N".
            // The two-argument constructor takes the address first.
            if (item.contains("<"))
            {
            	int pos = item.indexOf("<");
            	String name = item.substring(0, pos);
            	String add = item.substring(pos+1);
            	add = StringUtils.trimEnd(add, '>');
                result.add(new EmailUser(add, name));
            }
            else
            {
                result.add(new EmailUser(item));
            }
        }

        return result;
    }

    
    // / <summary>
    // / 获取邮件附件在字符串中的定义
    // / </summary>
    public static String GetAttachmentString(List<Attachment> lst)
    {
        if (lst == null || lst.isEmpty())
            return "";
        String result = "";
        boolean isFirst = true;
        for (Attachment item : lst)
        {
            if (!isFirst)
                result += "|";
            // Each attachment becomes "Id/Name", so two items give "a/x.txt|b/y.txt".
            result += String.format("%s/%s", item.Id, item.Name);
            isFirst = false;
        }

        return result;
    }

    
    // / <summary>
    // / 解析邮件附件字符串
    // / </summary>
    public static List<Attachment> ParseAttachment(String attachments)
    {
        List<Attachment> result = new ArrayList<Attachment>();
        List<String> lstItem = StringUtils.stringToList(attachments, '|');
        for (String item : lstItem)
        {
            // Pieces without '/' are skipped.
            if (StringUtils.isEmpty(item) || (!item.contains("/")))
                continue;
            // The split is at the first '/', so a name such as "x/y.txt" in "a/x/y.txt" keeps its
            // own slashes.
            int pos = item.indexOf("/");
            String id = item.substring(0, pos);
            String name = item.substring(pos+1);
            Attachment att = new Attachment();
            att.setId(id);
            att.setName(name);
            result.add(att);
        }

        return result;
    }

    
    // / <summary>
    // / 将文本信息转换为HTML
    // / </summary>
    public static String ConvertTextToHtml(String content)
    {
        String sb = content;
        // Spaces must be replaced before newlines. The other order would turn the space inside
        // "<br />" into "&nbsp;".
        sb = sb.replace(" ", "&nbsp;");
        sb = sb.replace("\n", "<br />");
        // Spaces become &nbsp; and newlines become <br />, then one trailing space is always
        // appended.
        sb = sb + " ";
        return sb;
    }
    
    /**
     * Returns the content as given, or "" when it is null or empty; no markup is converted.
     */
    public static String ConvertXamlToHtml(String content)
    {
    	String result = "";
    	if(!StringUtils.isEmpty(content)) {
    		result = content;
    	}
    	
    	return result;
    }
}
