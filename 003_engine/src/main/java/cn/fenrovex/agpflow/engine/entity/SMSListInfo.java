package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 短信待发送记录（短信发件箱）。The engine only inserts rows; an SMS gateway sends them.
 */
@Table(name = SMSListInfo.DbTableName)
public class SMSListInfo extends PropertyEntity {
	private static final long serialVersionUID = 1L;

	@Id
	public String RecId;

	public String UserName;

	public String userId;

	/**
	 * 手机号
	 */
	public String Mobile;

	/**
	 * 短信内容
	 */
	public String Contents;

	/**
	 * 资源编号
	 */
	public String ResId;

	/**
	 * 资源实例编号
	 */
	public String ResInstId;

	public Date RecDate;

	/**
	 * 允许发送的时段，如 "0:00-23:59"
	 */
	public String SendTimeSpan;

	/**
	 * 附件Id，以逗号分隔
	 */
	public String AttachIds;

	public static final String DbTableName = "SYS_WFSMSLIST";
}
