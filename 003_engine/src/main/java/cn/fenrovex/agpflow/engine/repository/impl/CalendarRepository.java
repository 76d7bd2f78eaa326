/*
 * Reads and writes workflow calendars in SYS_WFCALENDAR and their day and day-part details in
 * SYS_WFDAY and SYS_WFDAYPART, all through the shared db handle. A department lookup falls back to
 * the system calendar. Detail rows are removed per calendar before being inserted again one at a
 * time.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.CalendarInfo;
import cn.fenrovex.agpflow.engine.entity.DayInfo;
import cn.fenrovex.agpflow.engine.entity.DayPartInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.HashMap;
import java.util.Map;

/**
 * 工作流日历DAL
 */
public class CalendarRepository extends BaseRepository<CalendarInfo> {

	public CalendarRepository(IDB db) {
		super(db);
	}

	/** 获取系统缺省工作流日历 **/
	public CalendarInfo getSystemCalendar() throws Exception {
		Map<String, Object> arg = new HashMap<>();
		arg.put("ISSYSTEM", 1);
		CalendarInfo ci = executeSelect(CalendarInfo.class, "SYS_WFCALENDAR", arg);
		return ci;
	}

	/** 根据部门Id获取对应工作流日历信息 **/
	public CalendarInfo GetCalendarByOrganizationId(String organizationId) throws Exception {
		Map<String, Object> arg = new HashMap<>();
		arg.put("ORGANIZATIONID", organizationId);

		// Only when no calendar row matches the department does the call fall through to the
		// system calendar, marked by ISSYSTEM = 1.
		CalendarInfo ci = executeSelect(CalendarInfo.class, "SYS_WFCALENDAR", arg);
		if (ci != null)
			return ci;

		ci = getSystemCalendar();
		return ci;
	}

	/** 删除日历明细 **/
	public void deleteCalendarDetail(String calendarId) throws Exception {
		Map<String, Object> arg = new HashMap<>();
		arg.put("CALENDARID", calendarId);
		// Day parts are deleted before days, so children go first under the same CALENDARID
		// condition.
		db.delete("SYS_WFDAYPART", arg);

		// The map is cleared and filled again, so the second delete gets exactly one condition.
		arg.clear();
		arg.put("CALENDARID", calendarId);
		db.delete("SYS_WFDAY", arg);
	}

	/** 添加日历天信息 **/
	public void insertCalendarDay(DayInfo day) throws Exception {
		db.insert(day, "SYS_WFDAY");
	}

	/** 添加日历小时段信息 **/
	public void insertCalendarDayPart(DayPartInfo dayPart) throws Exception {
		db.insert(dayPart, "SYS_WFDAYPART");
	}

}
