/*
 * Work calendar record holding an id, organisation, code, name, system flag, creator, XML body,
 * creation time and hours per day. It has public fields and one-line accessors. The table name is
 * given only as the DbTableName constant, not as an annotation. The underscore constants repeat
 * the column names. CalendarInfo is one of the entity types that SaveHistoryData accepts, so its
 * save operations travel in that message.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;

public class CalendarInfo extends PropertyEntity {

	private static final long serialVersionUID = 1L;
	/**
	 * Primary key of the calendar row.
	 */
	@Id
	@Column(name = "CALENDARID")
	public String CalendarId;
	@Column(name = "ORGANIZATIONID")
	public String OrganizationId;
	@Column(name = "CALENDARCODE")
	public String CalendarCode;
	@Column(name = "CALENDARNAME")
	public String CalendarName;
	/**
	 * Integer flag that starts at 0 for a new instance.
	 */
	@Column(name = "ISSYSTEM")
	public Integer IsSystem = 0;
	@Column(name = "CREATEDBY")
	public String CreatedBy;
	/**
	 * Stored as text in the CALENDARXML column.
	 */
	@Column(name = "CALENDARXML")
	public String CalendarXml;
	@Column(name = "CREATEDON")
	public Date CreatedOn;
	@Column(name = "HOURSPERDAY")
	public Double HoursPerDay = Double.valueOf(0d);

	public static final String DbTableName = "SYS_WFCALENDAR";

	/**
	 * Same name as DbTableName, in different casing.
	 */
	public static final String DbResId = "SYS_WFCalendar";

	public static final String _CalendarId = "CALENDARID";
	public static final String _OrganizationId = "ORGANIZATIONID";
	public static final String _CalendarCode = "CALENDARCODE";
	public static final String _CalendarName = "CALENDARNAME";
	public static final String _IsSystem = "ISSYSTEM";
	public static final String _CalendarXml = "CALENDARXML";
	public static final String _CreatedBy = "CREATEDBY";
	public static final String _CreatedOn = "CREATEDON";
	public static final String _HoursPerDay = "HOURSPERDAY";

	public String getCalendarId() { return CalendarId; }
	public String getOrganizationId() { return OrganizationId; }
	public String getCalendarCode() { return CalendarCode; }
	public String getCalendarName() { return CalendarName; }
	public Integer getIsSystem() { return IsSystem; }
	public String getCreatedBy() { return CreatedBy; }
	public String getCalendarXml() { return CalendarXml; }
	public Date getCreatedOn() { return CreatedOn; }
	public Double getHoursPerDay() { return HoursPerDay; }

	public void setCalendarId(String CalendarId) { this.CalendarId = CalendarId; }
	public void setOrganizationId(String OrganizationId) { this.OrganizationId = OrganizationId; }
	public void setCalendarCode(String CalendarCode) { this.CalendarCode = CalendarCode; }
	public void setCalendarName(String CalendarName) { this.CalendarName = CalendarName; }
	/**
	 * Stores any Integer, including null, because the setter does no checking.
	 */
	public void setIsSystem(Integer IsSystem) { this.IsSystem = IsSystem; }
	public void setCreatedBy(String CreatedBy) { this.CreatedBy = CreatedBy; }
	public void setCalendarXml(String CalendarXml) { this.CalendarXml = CalendarXml; }
	public void setCreatedOn(Date CreatedOn) { this.CreatedOn = CreatedOn; }
	public void setHoursPerDay(Double HoursPerDay) { this.HoursPerDay = HoursPerDay; }
}
