/*
 * Persistent record that links an event source to its handling, mapped to table SRV_EVENTDEALER
 * through the JPA Table annotation and carried as a PropertyEntity. Plain fields hold the source
 * identity (id, sub id and type), the event id, the app id, a date, a remark and an order number,
 * and each is reached only through its own getter and setter. The execIf column holds a SQL id,
 * and allSqlIds exposes it so callers can collect the SQL this record depends on.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.CollectionUtil;

import java.util.Date;
import java.util.Set;

@javax.persistence.Table(name = "SRV_EVENTDEALER")
public class EventDealer extends PropertyEntity {

	private static final long		serialVersionUID	= 1L;

	public static final String		_OwnerStorageView	= "SRV_EVENTDEALER";

	/**
	 * Primary key. The other fields carry no Column annotation, so their column names fall back to
	 * the mapping's default for the field name.
	 */
	@javax.persistence.Id
	private String dealerid;
	private String eventsrcid;
	private String eventsrcsubid;
	private String eventid;
	private String exeactinsid;
	/**
	 * An explicit name maps the camel-case field execIf to the underscored column EXEC_IF.
	 */
	@javax.persistence.Column(name = "EXEC_IF")
	private String execIf;
	private String eventsrctype;
	private String appid;
	private Date markday;
	private String remark;
	/**
	 * Boxed Integer, so an unset order is null rather than 0, and anything that compares or
	 * unboxes it must handle null.
	 */
	private Integer eventOrder;

	public static final String DBTableName = "SRV_EVENTDEALER";

	/**
	 * Builds a set from the single execIf value through CollectionUtil.toSet; this is the only SQL
	 * id this record reports.
	 */
	public Set<String> allSqlIds() {
		return CollectionUtil.toSet(new String[]{execIf});
	}

	/**
	 * 处理ID
	 */
	public static final String _DEALERID = "DEALERID";

	/**
	 * 事件源ID
	 */
	public static final String _EVENTSRCID = "EVENTSRCID";

	/**
	 * 事件源子ID
	 */
	public static final String _EVENTSRCSUBID = "EVENTSRCSUBID";

	/**
	 * 应用ID
	 */
	public static final String _APPID = "APPID";

	/**
	 * 事件源类型,eventsrctype=FlowService表示从工作流事件列表里选择; eventsrctype=ServiceTask表示从服务列表里选择；eventsrctype=AppEvent表示从应用事件列表里选择；
	 * eventsrctype=Table表示从表列表里选择，然后再从对表的插入、删除、更新中选择一个事件；
	 */
	public static final String _EVENTSRCTYPE = "EVENTSRCTYPE";

	/**
	 * 当eventsrctype等于FlowService时，EVENTSRCID为固定的字符串FlowService
	 */
	public static final String FLOW_EVENT_TYPE = "FlowService";

	public String getDealerid() {
		return dealerid;
	}

	public String getEventsrcid() {
		return eventsrcid;
	}

	public String getEventsrcsubid() {
		return eventsrcsubid;
	}

	public String getEventid() {
		return eventid;
	}

	public String getExeactinsid() {
		return exeactinsid;
	}

	public String getExecIf() {
		return execIf;
	}

	public String getEventsrctype() {
		return eventsrctype;
	}

	public String getAppid() {
		return appid;
	}

	public Date getMarkday() {
		return markday;
	}

	public String getRemark() {
		return remark;
	}

	public Integer getEventOrder() {
		return eventOrder;
	}

	public void setDealerid(String dealerid) {
		this.dealerid = dealerid;
	}

	public void setEventsrcid(String eventsrcid) {
		this.eventsrcid = eventsrcid;
	}

	public void setEventsrcsubid(String eventsrcsubid) {
		this.eventsrcsubid = eventsrcsubid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	public void setExeactinsid(String exeactinsid) {
		this.exeactinsid = exeactinsid;
	}

	public void setExecIf(String execIf) {
		this.execIf = execIf;
	}

	public void setEventsrctype(String eventsrctype) {
		this.eventsrctype = eventsrctype;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setMarkday(Date markday) {
		this.markday = markday;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setEventOrder(Integer eventOrder) {
		this.eventOrder = eventOrder;
	}

}
