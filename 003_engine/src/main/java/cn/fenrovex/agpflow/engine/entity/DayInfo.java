/*
 * Maps one row of the work-calendar day table. Each field's @Column names one of the column
 * constants below, so a column name is set in one place. The setters fill every field, but only
 * dayId, dayTypeId and description have getters.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;

/**
 * 工作日历中的一天（SYS_WFDAY）。Its time parts are DayPartInfo rows with the same dayId.
 */
public class DayInfo extends PropertyEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 日期Id
	 */
	@Id
	@Column(name=DayInfo.ColumnDayId )
	private String dayId;

	/**
	 * 工作日历Id
	 */
	@Column(name=DayInfo.ColumnCalendarId )
	private String calendarId;

	/**
	 * 时间类别Id：0-6 为周日到周六，7 为调整的工作日，8 为假日
	 */
	@Column(name=DayInfo.ColumnDayTypeId )
	private int dayTypeId;

	/**
	 * 开始日期（工作日、假日）
	 */
	@Column(name=DayInfo.ColumnFromDate )
	private Date fromDate;

	/**
	 * 结束日期（工作日、假日）
	 */
	@Column(name=DayInfo.ColumnToDate )
	private Date toDate;

	/**
	 * 描述
	 */
	@Column(name=DayInfo.ColumnDescription )
	private String description;

	public static final String DbTableName = "SYS_WFDAY";

	public static final String ColumnDayId = "DAYID";
	public static final String ColumnCalendarId = "CALENDARID";
	public static final String ColumnDayTypeId = "DAYTYPEID";
	public static final String ColumnFromDate = "FROMDATE";
	public static final String ColumnToDate = "TODATE";
	public static final String ColumnDescription = "DESCRIPTION";

	public String getDayId() {
		return dayId;
	}

	/**
	 * Returns the raw code, for example 3 for Wednesday when counting from 0 for Sunday.
	 */
	public int getDayTypeId() {
		return dayTypeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDayId(String dayId) {
		this.dayId = dayId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

	/**
	 * Any int is stored; nothing here limits it to 0-8.
	 */
	public void setDayTypeId(int dayTypeId) {
		this.dayTypeId = dayTypeId;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
