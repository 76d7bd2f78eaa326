/*
 * SMTP and proxy settings for sending mail, filled from application settings by reflection.
 * newInstance looks up one setting per declared field, under the key "smtp." plus the field name.
 * It converts the text to the field's type and writes it straight into the field, bypassing the
 * setters. A field whose setting is absent keeps its initial value: smtpValidate true, every other
 * field null.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agpflow.engine.IThreePartyService;

import java.lang.reflect.Field;

public class SmtpConfig {
    private final static String PROX="smtp.";
    private String smtpServer;                      // Smtp服务器地址
    private Integer smtpPort;                       // Smtp服务器端口
    private String smtpLoginName;                   // Smtp登陆用户名
    private String smtpPassword;                    // Smtp登陆口令
    private Boolean smtpValidate = true;            // Smtp服务器是否需要用户认证(可选)
    private String smtpFromEmail;                   // 指定邮件来自哪个邮箱(可选)
    private Boolean isSmtpUseProxyServer;           // 发送邮件时是否使用代理服务器
    private String smtpProxyServer;                 // 代理服务器地址
    private Integer smtpProxyPort;                  // 代理服务器端口
    private String smtpProxyUserId;                 // 代理服务器用户名
    private String smtpProxyPassword;               // 代理服务器密码

    /**
     * Returns an all-default instance when appSetting is null. Because keys come from field names,
     * renaming a field changes its key and stops it loading under the old one. Example: a setting
     * smtp.smtpPort = "25" is converted by Convert.toObject to the Integer 25 and stored in
     * smtpPort.
     */
    public static SmtpConfig newInstance(IThreePartyService.IAppSetting appSetting){
        SmtpConfig temp=new SmtpConfig();
        if(appSetting==null)
            return temp;
        // getDeclaredFields also lists private fields, which is why setAccessible is called before
        // set.
        for(Field f:SmtpConfig.class.getDeclaredFields()){
            String str=appSetting.getSettingValue(PROX+f.getName());
            // A missing setting is skipped, leaving the field at its initial value.
            if(str==null)continue;
            Object set;
            try {
                set= Convert.toObject(str,f.getType());
                f.setAccessible(true);
                f.set(temp,set);
            }catch (Exception e){
                throw new IllegalArgumentException("Invalid value for setting " + PROX + f.getName(), e);
            }

        }
        return temp;
    }

    public void setSmtpServer(String smtpServer){
        this.smtpServer=smtpServer;
    }
    public void setSmtpPort(Integer smtpPort){
        this.smtpPort=smtpPort;
    }
    public void setSmtpLoginName(String smtpLoginName){
        this.smtpLoginName=smtpLoginName;
    }
    public void setSmtpPassword(String smtpPassword){
        this.smtpPassword=smtpPassword;
    }
    public void setSmtpValidate(Boolean smtpValidate){
        this.smtpValidate=smtpValidate;
    }
    public void setSmtpFromEmail(String smtpFromEmail){
        this.smtpFromEmail=smtpFromEmail;
    }
    public void setIsSmtpUseProxyServer(Boolean isSmtpUseProxyServer){
        this.isSmtpUseProxyServer=isSmtpUseProxyServer;
    }
    public void setSmtpProxyServer(String smtpProxyServer){
        this.smtpProxyServer=smtpProxyServer;
    }
    public void setSmtpProxyPort(Integer smtpProxyPort){
        this.smtpProxyPort=smtpProxyPort;
    }
    public void setSmtpProxyUserId(String smtpProxyUserId){
        this.smtpProxyUserId=smtpProxyUserId;
    }
    public void setSmtpProxyPassword(String smtpProxyPassword){
        this.smtpProxyPassword=smtpProxyPassword;
    }

    public String getSmtpServer(){
        return smtpServer;
    }
    public Integer getSmtpPort(){
        return smtpPort;
    }
    public String getSmtpLoginName(){
        return smtpLoginName;
    }
    public String getSmtpPassword(){
        return smtpPassword;
    }
    public Boolean getSmtpValidate(){
        return smtpValidate;
    }
    public String getSmtpFromEmail(){
        return smtpFromEmail;
    }
    public Boolean getIsSmtpUseProxyServer(){
        return isSmtpUseProxyServer;
    }
    public String getSmtpProxyServer(){
        return smtpProxyServer;
    }
    public Integer getSmtpProxyPort(){
        return smtpProxyPort;
    }
    public String getSmtpProxyUserId(){
        return smtpProxyUserId;
    }
    public String getSmtpProxyPassword(){
        return smtpProxyPassword;
    }

}
