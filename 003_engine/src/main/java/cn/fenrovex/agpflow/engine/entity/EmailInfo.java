/*
 * Persistent record of one outgoing email tied to a process instance, activity and resource,
 * holding recipients, subject, content, attachments, sender mailbox details, creation and send
 * times and a send status. Fields map to SYS_WFEMAIL columns through the string constants below,
 * and the accessors only copy values in and out.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 邮件发送记录表，用于保存邮件发送记录
 */
@Table(name=EmailInfo.DbTableName)
public class EmailInfo extends PropertyEntity {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 邮件编号
	 */
	@Id
	@Column(name=EmailInfo.ColumnEmailId )
	private String emailId;
	
	/**
	 * 发送状态
	 */
	@Column(name="STATUSID")  
	public int statusId;
	
	/**
	 * 实例编码
	 */
	@Column(name=EmailInfo.ColumnInstanceId )
	private String instanceId;
	
	/**
	 * 流程记录编码
	 */
	@Column(name=EmailInfo.ColumnProcessId )
	private String processId;
	
	/**
	 * 执行体记录编码
	 */
	@Column(name=EmailInfo.ColumnActivityId )
	private String activityId;
	
	/**
	 * 资源编号
	 */
	@Column(name=EmailInfo.ColumnResId )
	private String resId;
	
	/**
	 * 资源实例编号
	 */
	@Column(name=EmailInfo.ColumnResInsId )
	private String ResInsId;
	
	/**
	 * 发送目标地址
	 */
	@Column(name=EmailInfo.ColumnToUsers )
	private String toUsers;
	
	/**
	 * 抄送地址
	 */
	@Column(name=EmailInfo.ColumnCcUsers)
	private String ccUsers;
	
	/**
	 * 邮件主题.
	 */
	@Column(name=EmailInfo.ColumnSubject )
	private String subject;
	
	/**
	 * 邮件内容.
	 */
	@Column(name=EmailInfo.ColumnContent )
	private String content;
	
	/**
	 * 附件
	 */
	@Column(name=EmailInfo.ColumnAttachments )
	private String attachments;
	
	/**
	 * 源邮箱地址
	 */
	@Column(name=EmailInfo.ColumnFromEmail )
	private String fromEmail;
	
	/**
	 * 源邮箱地址登录账号
	 */
	@Column(name=EmailInfo.ColumnFromAccount)
	private String fromAccount;

	/**
	 * 源邮箱地址登录密码
	 */
	@Column(name=EmailInfo.ColumnFromPassword )
	private String fromPassword;

	/**
	 * 创建者
	 */
	@Column(name=EmailInfo.ColumnCreatedBy )
	private String createdBy;
	
	/**
	 * 创建时间
	 */
	@Column(name=EmailInfo.ColumnCreatedOn )
	private Date createdOn;
	
	/**
	 * 备注信息
	 */
	@Column(name=EmailInfo.ColumnNote )
	private String note;
	
	/**
	 * 发送时间
	 */
	@Column(name=EmailInfo.ColumnSendOn )
	private Date sendOn;
	
	/**
	 * 版本号
	 */
	@Column(name=EmailInfo.ColumnDataVersion )
	private String dataVersion;
	/**
	 * Table holding one row per email, keyed by EMAILID.
	 */
	public static final String DbTableName = "SYS_WFEMAIL";

	public static final String ColumnEmailId = "EMAILID";
	/**
	 * The statusId field names its column with the literal "STATUSID" rather than this constant,
	 * so a change to the column name has to be made in both places.
	 */
	public static final String ColumnStatusId = "STATUSID"; 
	public static final String ColumnInstanceId = "INSTANCEID";
	public static final String ColumnProcessId = "PROCESSID";
	public static final String ColumnActivityId = "ACTIVITYID";
	public static final String ColumnResId = "RESID";
	/**
	 * The field behind this column is spelled ResInsId, though its accessors follow the usual
	 * getResInsId and setResInsId naming.
	 */
	public static final String ColumnResInsId = "RESINSID";
	/**
	 * toUsers and ccUsers are single Strings; this class neither splits nor checks them, so any
	 * list of addresses is stored as one value.
	 */
	public static final String ColumnToUsers = "TOUSERS";
	public static final String ColumnCcUsers = "CCUSERS";
	public static final String ColumnSubject = "SUBJECT";
	public static final String ColumnContent = "CONTENT";
	/**
	 * Attachments likewise live in one String column, stored as given.
	 */
	public static final String ColumnAttachments = "ATTACHMENTS";
	public static final String ColumnFromEmail = "FROMEMAIL";
	public static final String ColumnFromAccount ="FROMACCOUNT";
	public static final String ColumnFromPassword ="FROMPASSWORD";
	public static final String ColumnCreatedBy = "CREATEDBY";
	public static final String ColumnCreatedOn = "CREATEDON";
	public static final String ColumnNote = "NOTE";
	public static final String ColumnSendOn = "SENDON";
	public static final String ColumnDataVersion = "DATAVERSION";
	
	
	//Get
	/**
	 * @return 邮件编号
	 */
	public String getEmailId() {
		// emailId is the @Id key; it starts null, and nothing in this class generates it.
		return emailId;
	}
	/**
	 * @return 发送状态 1:待发送,2:发送中,3:发送成功,4:发送失败
	 */
	public int getStatusId() {
		// statusId is a public int, so it reads 0 on a new object and can also be written directly
		// without setStatusId.
		return statusId;
	}
	/**
	 * @return 实例编号
	 */
	public String getInstanceId() {
		// instanceId, processId and activityId link the email to workflow records by id only; no
		// object references are held.
		return instanceId;
	}
	/**
	 * @return 流程记录编号
	 */
	public String getProcessId() {
		return processId;
	}
	/**
	 * @return 执行体编号
	 */
	public String getActivityId() {
		return activityId;
	}
	/**
	 * @return 资源编号
	 */
	public String getResId() {
		// resId and ResInsId identify the business resource and its instance the email concerns,
		// again as plain ids.
		return resId;
	}
	/**
	 * @return 资源实例编号
	 */
	public String getResInsId() {
		return ResInsId;
	}
	/**
	 * @return 发送目标地址
	 */
	public String getToUsers() {
		return toUsers;
	}
	/**
	 * @return 抄送目标地址
	 */
	public String getCcUsers() {
		return ccUsers;
	}
	/**
	 * @return 邮件主题
	 */
	public String getSubject() {
		return subject;
	}
	/**
	 * @return 邮件内容
	 */
	public String getContent() {
		// content is held whole in one String; any length limit comes from the column, not this
		// class.
		return content;
	}
	/**
	 * @return 附件
	 */
	public String getAttachments() {
		return attachments;
	}
	/**
	 * @return 源邮箱地址
	 */
	public String getFromEmail() {
		return fromEmail;
	}
	/**
	 * @return 源邮箱地址登录账号
	 */
	public String getFromAccount() {
		return fromAccount;
	}
	/**
	 * @return 源邮箱地址登录密码
	 */
	public String getFromPassword() {
		return fromPassword;
	}
	/**
	 * @return 创建者
	 */
	public String getCreatedBy() {
		return createdBy;
	}
	/**
	 * @return 创建时间
	 */
	public Date getCreatedOn() {
		// createdOn and sendOn return the stored Date objects themselves; a caller changing the
		// returned Date changes this record too.
		return createdOn;
	}
	/**
	 * @return 备注信息
	 */
	public String getNote() {
		return note;
	}
	/**
	 * @return 发送时间
	 */
	public Date getSendOn() {
		return sendOn;
	}
	/**
	 * @return 版本号
	 */
	public String getDataVersion() {
		// dataVersion is a String, not a number; this class does not increment or compare it.
		return dataVersion;
	}
	
	
	//set
	/**
	 * @param emailId 邮件编号
	 */
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
	/**
	 * @param statusId 发送状态 1:待发送,2:发送中,3:发送成功,4:发送失败
	 */
	public void setStatusId(int statusId) {
		// Stores any int; nothing here limits it to the values the getter's comment lists.
		this.statusId = statusId;
	}
	/**
	 * @param instanceId 实例编号
	 */
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
	/**
	 * @param processId 流程记录编号
	 */
	public void setProcessId(String processId) {
		this.processId = processId;
	}
	/**
	 * @param activityId 执行体编号
	 */
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	/**
	 * @param resId 资源编号
	 */
	public void setResId(String resId) {
		this.resId = resId;
	}
	/**
	 * @param resInsId 资源实例编号
	 */
	public void setResInsId(String resInsId) {
		this.ResInsId = resInsId;
	}
	/**
	 * @param toUsers 发送目标地址
	 */
	public void setToUsers(String toUsers) {
		this.toUsers = toUsers;
	}
	/**
	 * @param ccUsers 抄送目标地址
	 */
	public void setCcUsers(String ccUsers) {
		this.ccUsers = ccUsers;
	}
	/**
	 * @param subject 邮件主题
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * @param content 邮件内容
	 */
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * @param attachments 附件
	 */
	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}
	/**
	 * @param fromEmail 源邮箱地址
	 */
	public void setFromEmail(String fromEmail) {
		this.fromEmail = fromEmail;
	}
	/**
	 * @param fromAccount 源邮箱地址登录账号
	 */
	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
	}
	/**
	 * @param fromPassword 源邮箱地址登录密码
	 */
	public void setFromPassword(String fromPassword) {
		this.fromPassword = fromPassword;
	}
	/**
	 * @param createdBy 创建者
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	/**
	 * @param createdOn 创建时间
	 */
	public void setCreatedOn(Date createdOn) {
		// Keeps the caller's Date reference rather than a copy, the same as setSendOn.
		this.createdOn = createdOn;
	}
	/**
	 * @param note 备注信息
	 */
	public void setNote(String note) {
		this.note = note;
	}
	/**
	 * @param sendOn 发送时间
	 */
	public void setSendOn(Date sendOn) {
		this.sendOn = sendOn;
	}
	/**
	 * @param dataVersion 版本号
	 */
	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}
}
