/*
 * Backs the workflow engine's business-time arithmetic with the stored system calendar, parsed
 * once and cached in a field until the next save. addDurationToTime and calculateDuration trim
 * seconds and then convert between minutes and the calendar's second-based results. saveCalendar
 * writes the calendar header, deletes and rewrites the per-day and per-part detail rows, then
 * drops both the cached calendar and the CalendarInfo data cache. getInitialHoliday proposes a
 * year's default holiday list, using lunar conversion and a formula for the Tomb-Sweeping day.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.ICalendarServiceCore;
import cn.fenrovex.agpflow.engine.ICalendarService;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.CalendarInfo;
import cn.fenrovex.agpflow.engine.entity.DayInfo;
import cn.fenrovex.agpflow.engine.entity.DayPartInfo;
import cn.fenrovex.agpflow.engine.model.DayOfWeek;
import cn.fenrovex.agpflow.engine.model.calender.BusinessCalendar;
import cn.fenrovex.agpflow.engine.model.calender.BusinessCalendarDTO;
import cn.fenrovex.agpflow.engine.model.calender.Day;
import cn.fenrovex.agpflow.engine.model.calender.DayPart;
import cn.fenrovex.agpflow.engine.model.calender.Holiday;
import cn.fenrovex.agpflow.engine.model.calender.Workday;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 工作日历服务实现
 */
@Service("defaultCalendarService")
public class CalendarService extends BaseService implements ICalendarService ,ICalendarServiceCore {
    /**
     * Parsed on first use and kept until a calendar is saved.
     */
    private BusinessCalendar calendar;

    /**
     * Synchronized on the service, the same lock clearCache uses, so a save cannot interleave with
     * a lazy load. If parsing returns null, the field stays null and the next call tries again.
     */
    public synchronized BusinessCalendar getCalendar() {
        if (calendar == null) {
            initialCalendar();
        }
        return calendar;
    }

    private void initialCalendar() {

        // Missing calendar info or XML throws WorkflowException instead of leaving the calendar
        // empty.
        CalendarInfo calendarInfo = getEngine().bussDataService().managerData().getSystemCalendar();

        if (calendarInfo != null && calendarInfo.getCalendarXml() != null) {
            BusinessCalendarParser cfg = new BusinessCalendarParser();
            calendar = cfg.Parse(new String(calendarInfo.getCalendarXml()));
        } else {
            throw new WorkflowException("系统工作日历没有设置");
        }
    }


    /**
     * 时间增加（时间去除秒）
     */
    @Override
    public Date addDurationToTime(Date time, int minutes) throws Exception {
        // 传入得时间（去除秒）
        time = cutTimeToMinutes(time);

        // The calendar works in seconds, so 90 minutes is passed as 5400.
        Date end = getCalendar().Add(time, (minutes * 60));

        return end;
    }

    /**
     * （把时间只保留时和分钟，后面的秒去除）
     */
    private Date cutTimeToMinutes(Date time) {
        // Only seconds and milliseconds are zeroed; the date and the minutes are kept.
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }


    /**
     * 计算两个时间之间的实际工作时间（分钟）
     */
    @Override
    public int calculateDuration(Date start, Date end) throws Exception {

        start = cutTimeToMinutes(start);
        end = cutTimeToMinutes(end);


        // Integer division drops any partial minute: 5399 seconds becomes 89 minutes.
        long seconds = getCalendar().CalculateDuration(start, end);

        int minutes = (int) (seconds / 60);


        return minutes;


    }


    /**
     * Parses the stored XML again on every call instead of using the cached calendar, and returns
     * null when no XML is stored.
     */
    @Override
    public BusinessCalendarDTO getBusinessCalendar() {

        CalendarInfo calendarInfo = getEngine().bussDataService().managerData().getSystemCalendar();
        if (calendarInfo != null && StringUtils.isEmpty(calendarInfo.CalendarXml) == false) {
            BusinessCalendarParser cfg = new BusinessCalendarParser();
            BusinessCalendar c = cfg.Parse(calendarInfo.CalendarXml);
            BusinessCalendarDTO dto = BusinessCalendarDTO.fromCalendar(c);
            return dto;
        }
        return null;
    }

    @Override
    public void saveCalendar(String calendarXml) throws Exception {
        //1. 获取系统日历，不存在则新建
        CalendarInfo calendarInfo = getEngine().bussDataService().managerData().getSystemCalendar();

        // When no system calendar exists yet, a new record is flagged as added, given a fresh id
        // and marked as the system calendar.
        if (calendarInfo == null) {
            calendarInfo = new CalendarInfo();
            calendarInfo.setObjectFlag(StructalEntity.StructObjectFlag.OperAdded);
            calendarInfo.CalendarId = GeneralUtil.UUID();
            calendarInfo.CalendarCode = "SystemCalendar";
            calendarInfo.CalendarName = "系统日历";
            calendarInfo.IsSystem = 1;
            calendarInfo.CreatedOn = GeneralUtil.Now();
        }

        calendarInfo.CalendarXml = calendarXml;
        // The XML is parsed before anything is saved, so the stored HoursPerDay comes from its
        // hoursperday attribute.
        BusinessCalendar c = parseCalendar(calendarInfo.CalendarXml);
        calendarInfo.HoursPerDay = c.getHoursPerDay();
        getEngine().bussDataService().managerData().saveCalendar(calendarInfo);

        //重新插入明细
        saveCalendarDetail(calendarInfo, c);

        // Runs only after the header and detail rows are written, so the next getCalendar call
        // reads the new XML.
        clearCache();
    }

    /**
     * Nulling the field under the same lock as getCalendar forces a fresh parse on next use.
     */
    private void clearCache() {
        synchronized (this) {
            calendar = null;
        }
        getEngine().bussDataService().cacheDataService().clear(CalendarInfo.class.getSimpleName());
    }

    /**
     * All detail rows for the calendar are deleted first, so saving repeatedly does not pile up
     * duplicates. Weekday rows use their array position as the day type, workday rows use type 7
     * and holiday rows type 8. Only weekdays and workdays get part rows.
     */
    private void saveCalendarDetail(CalendarInfo calendarInfo, BusinessCalendar c) throws Exception {
        //1.先删除
        getEngine().bussDataService().managerData().deleteCalendarDetail(calendarInfo.CalendarId);

        //2. 保存周日到周六
        int index = -1;
        // The index counts every slot, including null ones, so it stays equal to the array
        // position and therefore to the DayOfWeek ordinal the parser used.
        for (Day weekDay : c.getDays()) {
            index++;
            if (weekDay != null) {
                DayInfo day = new DayInfo();
                day.setCalendarId(calendarInfo.CalendarId);
                day.setDayId(GeneralUtil.UUID());
                day.setDayTypeId(index);
                day.setDescription(String.format("%s %s", DayOfWeek.valueOf(index), index));

                //保存天
                getEngine().bussDataService().managerData().insertCalendarDay(day);

                //保存时段
                saveDayPart(calendarInfo, day, weekDay);
            }

        }


        //3. 保存工作日(workday)
        if (c.getWorkdays() != null) {
            for (Workday workDay : c.getWorkdays()) {
                DayInfo day = new DayInfo();
                day.setCalendarId(calendarInfo.CalendarId);
                day.setDayId(GeneralUtil.UUID());
                day.setDayTypeId(7);
                day.setFromDate(workDay.getFromDay());
                day.setToDate(workDay.getToDay());
                // Without a note, the description is built from the workday's from and to dates.
                day.setDescription(workDay.Note == null ? String.format("Workday 7(%s - %s)", workDay.getFromDay(), workDay.getToDay()) : workDay.Note);
                //保存天
                getEngine().bussDataService().managerData().insertCalendarDay(day);

                //保存时段
                saveDayPart(calendarInfo, day, workDay.Day);
            }
        }

        //4. 保存节假日（holiday）
        if (c.getHolidays() != null) {
            for (Holiday holiday : c.getHolidays()) {
                DayInfo day = new DayInfo();
                day.setCalendarId(calendarInfo.CalendarId);
                day.setDayId(GeneralUtil.UUID());
                day.setDayTypeId(8);
                day.setFromDate(holiday.getFromDay());
                day.setToDate(holiday.getToDay());
                day.setDescription(holiday.Note == null ? "Holiday 8" : holiday.Note);
                //保存天
                getEngine().bussDataService().managerData().insertCalendarDay(day);
            }

        }


    }

    /**
     * Each part row copies the day's id, type and description along with its own index and hours;
     * a null day or null parts writes nothing.
     */
    private void saveDayPart(CalendarInfo calendarInfo, DayInfo day, Day calendarDay) throws Exception {

        if (calendarDay != null) {
            if (calendarDay.DayParts != null) {
                for (DayPart part : calendarDay.DayParts) {
                    DayPartInfo dayPart = new DayPartInfo();
                    dayPart.setDayPartId(GeneralUtil.UUID());
                    dayPart.setCalendarId(calendarInfo.CalendarId);
                    dayPart.setDayId(day.getDayId());
                    dayPart.setDayTypeId(day.getDayTypeId());
                    dayPart.setDescription(day.getDescription());
                    dayPart.setPartIndex(part.getIndex());
                    dayPart.setFromHour(part.getFromHour());
                    dayPart.setFromMinute(part.getFromMinute());
                    dayPart.setToHour(part.getToHour());
                    dayPart.setToMinute(part.getToMinute());
                    //保存时段
                    getEngine().bussDataService().managerData().insertCalendarDayPart(dayPart);
                }
            }

        }

    }

    private BusinessCalendar parseCalendar(String calendarXml) {

        BusinessCalendarParser cfg = new BusinessCalendarParser();

        BusinessCalendar calendar = cfg.Parse(calendarXml);
        return calendar;
    }

    /**
     * Returns seven entries, all of day type 8. Spring Festival spans lunar 1/1 to 1/3 and
     * National Day spans October 1 to 7; the other five are single days, with the Dragon Boat and
     * Mid-Autumn dates converted from the lunar calendar.
     */
    @Override
    public List<BusinessCalendarDTO.CalendarDay> getInitialHoliday(Integer year) {
        List<BusinessCalendarDTO.CalendarDay> lstHoliday = new ArrayList<>();

        int dayType = 8;
        // 元旦节
        lstHoliday.add(new BusinessCalendarDTO.CalendarDay(dayType, DateUtil.createDate(year, 1, 1), year + "年元旦"));

        // 春节
        lstHoliday.add(new BusinessCalendarDTO.CalendarDay(dayType, getLunarDate(year, 1, 1), getLunarDate(year, 1, 3), year + "年春节"));

        // 清明节
        lstHoliday.add(new BusinessCalendarDTO.CalendarDay(dayType, getTombSweepingDay(year), year + "年清明"));

        // 劳动节
        lstHoliday.add(new BusinessCalendarDTO.CalendarDay(dayType, DateUtil.createDate(year, 5, 1), year + "年劳动节"));


        // 端午节
        lstHoliday.add(new BusinessCalendarDTO.CalendarDay(dayType, getLunarDate(year, 5, 5), year + "年端午"));

        // 中秋节
        lstHoliday.add(new BusinessCalendarDTO.CalendarDay(dayType, getLunarDate(year, 8, 15), year + "年中秋"));


        // 国庆节

        lstHoliday.add(new BusinessCalendarDTO.CalendarDay(dayType, DateUtil.createDate(year, 10, 1), DateUtil.createDate(year, 10, 7), year + "年国庆"));

        return lstHoliday;
    }

    /**
     * 获取清明节日期
     */
    private Date getTombSweepingDay(Integer year) {
        // Uses day = int(Y * 0.2422 + C - int(Y / 4)), where Y is the last two digits of the year
        // and C is 4.81 from 2000 on, otherwise 5.59. For 2024 that is 24 * 0.2422 + 4.81 - 6 =
        // 4.62, which truncates to April 4.
        int y = year % 100;
        double d = 0.2422;
        double c = (year >= 2000) ? 4.81 : 5.59;

        int l = (int) (y / 4);
        int day = (int) (y * d + c - l);

        return DateUtil.createDate(year, 4, day);
    }


    private static Date getLunarDate(int year, int month, int day) {
        return DateUtil.lunarToSolarDate(year, month, day);
    }

}
