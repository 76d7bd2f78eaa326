/*
 * Persistent record of one time segment inside a day of a work calendar, mapped to the columns
 * named by its string constants. Each segment belongs to a calendar and a day through calendarId
 * and dayId, is ordered by partIndex, and runs from fromHour:fromMinute to toHour:toMinute. The
 * accessors only read and write the fields, and nothing here checks ranges or ordering.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import javax.persistence.Column;
import javax.persistence.Id;

/**
 * 以天为周期的时间分割类。
 */
public class DayPartInfo extends PropertyEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 天区段Id
	 */
	@Id
	@Column(name=DayPartInfo.ColumnDayPartId )
	private String dayPartId;
	
	/**
	 * 工作日历Id
	 */
	@Column(name=DayPartInfo.ColumnCalendarId )
	private String calendarId;
	
	/**
	 * 日期Id
	 */
	@Column(name=DayPartInfo.ColumnDayId )
	private String dayId;
	
	/**
	 * 时间类别Id
	 */
	@Column(name=DayPartInfo.ColumnDayTypeId )
	private int dayTypeId;
	
	/**
	 * 区序号。 表示划分时间区域的序号，按照顺序，从1开始增长
	 */
	@Column(name=DayPartInfo.ColumnPartIndex )
	private int partIndex;
	
	/**
	 * 时间段开始的小时值 0-23
	 */
	@Column(name=DayPartInfo.ColumnFromHour )
	private int fromHour;
	
	/**
	 * 时间段开始的分钟值 0-60
	 */
	@Column(name=DayPartInfo.ColumnFromMinute )
	private int fromMinute;
	
	/**
	 * 结束的小时值  0-23
	 */
	@Column(name=DayPartInfo.ColumnToHour )
	private int toHour;
	
	/**
	 * 结束分钟值  0-60
	 */
	@Column(name=DayPartInfo.ColumnToMinute )
	private int toMinute;
	/**
	 * 描述
	 */
	@Column(name=DayPartInfo.ColumnDescription )
	private String description;

	public static final String DbTableName = "SYS_WFDAYPART";

	public static final String ColumnDayPartId = "DAYPARTID";
	public static final String ColumnCalendarId = "CALENDARID";
	public static final String ColumnDayId = "DAYID";
	public static final String ColumnDayTypeId = "DAYTYPEID";
	/**
	 * partIndex numbers the segments of a day in order starting at 1, so a day split into a
	 * morning and an afternoon segment has parts 1 and 2.
	 */
	public static final String ColumnPartIndex = "PARTINDEX";
	public static final String ColumnFromHour = "FROMHOUR";
	public static final String ColumnFromMinute = "FROMMINUTE";
	public static final String ColumnToHour = "TOHOUR";
	public static final String ColumnToMinute = "TOMINUTE";
	public static final String ColumnDescription = "DESCRIPTION";

	
		
	// getter
	/**
	 * @return 天区段Id
	 */
	public String getDayPartId() {
		return dayPartId;
	}
	/**
	 * @return 工作日历Id
	 */
	public String getCalendarId() {
		return calendarId;
	}
	/**
	 * @return 日期Id
	 */
	public String getDayId() {
		return dayId;
	}
	/**
	 * @return 时间类别Id
	 */
	public int getDayTypeId() {
		// dayTypeId is a plain int, so an unset row reads as 0 rather than null, unlike the String
		// ids.
		return dayTypeId;
	}
	/**
	 * @return 区序号。 表示划分时间区域的序号，按照顺序，从1开始增长
	 */
	public int getPartIndex() {
		return partIndex;
	}
	/**
	 * @return 时间段开始的小时值 0-23
	 */
	public int getFromHour() {
		// A segment from 08:30 to 12:00 is held as fromHour 8, fromMinute 30, toHour 12, toMinute
		// 0.
		return fromHour;
	}
	/**
	 * @return 时间段开始的分钟值 0-60
	 */
	public int getFromMinute() {
		return fromMinute;
	}
	/**
	 * @return 结束的小时值  0-23
	 */
	public int getToHour() {
		return toHour;
	}
	/**
	 * @return 结束的分钟值  0-60
	 */
	public int getToMinute() {
		return toMinute;
	}
	/**
	 * @return 描述
	 */
	public String getDescription() {
		return description;
	}

	//setter
	/**
	 * @param dayPartId 天区段Id
	 */
	public void setDayPartId(String dayPartId) {
		this.dayPartId = dayPartId;
	}
	/**
	 * @param calendarId 工作日历Id
	 */
	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}
	/**
	 * @param dayId 日期Id
	 */
	public void setDayId(String dayId) {
		this.dayId = dayId;
	}
	/**
	 * @param dayTypeId 时间类别Id
	 */
	public void setDayTypeId(int dayTypeId) {
		this.dayTypeId = dayTypeId;
	}
	/**
	 * @param partIndex 区序号。 表示划分时间区域的序号，按照顺序，从1开始增长
	 */
	public void setPartIndex(int partIndex) {
		this.partIndex = partIndex;
	}
	/**
	 * @param fromHour 时间段开始的小时值 0-23 
	 */
	public void setFromHour(int fromHour) {
		// The setters store any int as given; keeping hours within 0-23 and minutes within range
		// is left to the caller.
		this.fromHour = fromHour;
	}
	/**
	 * @param fromMinute 时间段开始的分钟值 0-60 
	 */
	public void setFromMinute(int fromMinute) {
		this.fromMinute = fromMinute;
	}
	/**
	 * @param toHour 结束的小时值  0-23 
	 */
	public void setToHour(int toHour) {
		this.toHour = toHour;
	}
	/**
	 * @param toMinute 结束分钟值  0-60  
	 */
	public void setToMinute(int toMinute) {
		this.toMinute = toMinute;
	}
	/**
	 * @param description 描述
	 */
	public void setDescription(String description) {
		this.description = description;
	}

}
