package cn.fenrovex.agpflow.engine.model.calender;

import java.util.Calendar;
import java.util.Date;

/**
 * One working period of a day, such as 9:00 - 12:00. The times apply to whatever date is passed
 * in: only the date of the argument is used, at FromHour:FromMinute and ToHour:ToMinute. An end
 * of 24:00 is the following midnight. A part includes its start and excludes its end.
 */
public class DayPart {
    /**
     * 所在的天
     */
    public Day Day;

    private int index;

    private int fromHour;

    private int fromMinute;

    private int toHour;

    private int toMinute;

    public DayPart() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getFromHour() {
        return fromHour;
    }

    public void setFromHour(int fromHour) {
        this.fromHour = fromHour;
    }

    public int getFromMinute() {
        return fromMinute;
    }

    public void setFromMinute(int fromMinute) {
        this.fromMinute = fromMinute;
    }

    public int getToHour() {
        return toHour;
    }

    public void setToHour(int toHour) {
        this.toHour = toHour;
    }

    public int getToMinute() {
        return toMinute;
    }

    public void setToMinute(int toMinute) {
        this.toMinute = toMinute;
    }

    /**
     * 时段在指定日期的开始时间
     */
    public Date GetStartTime(Date day) {
        return getTimeOfDay(day, fromHour, fromMinute);
    }

    /**
     * 时段在指定日期的结束时间
     */
    public Date GetEndTime(Date day) {
        return getTimeOfDay(day, toHour, toMinute);
    }

    /**
     * 从指定时间到时段结束的秒数。For example, in 13:30-18:00 a time of 14:00 gives 14400.
     */
    public long GetSecondsInDayPart(Date time) {
        return (GetEndTime(time).getTime() - time.getTime()) / 1000;
    }

    /**
     * 从时段开始到指定时间的秒数。For example, in 13:30-18:00 a time of 14:00 gives 1800.
     */
    public long GetPreviousSecondsInDayPart(Date time) {
        return (time.getTime() - GetStartTime(time).getTime()) / 1000;
    }

    /**
     * 指定时间是否在时段内：开始 <= time < 结束
     */
    public boolean Includes(Date time) {
        return GetStartTime(time).getTime() <= time.getTime() && time.getTime() < GetEndTime(time).getTime();
    }

    /**
     * 时段开始时间是否不早于指定时间（同一天）
     */
    public boolean IsFromPartAfterTime(Date time) {
        return GetStartTime(time).getTime() >= time.getTime();
    }

    /**
     * 时段结束时间是否不晚于指定时间（同一天）
     */
    public boolean IsToPartBeforeTime(Date time) {
        return GetEndTime(time).getTime() <= time.getTime();
    }

    /**
     * The date of day at hour:minute:00.000 in the default time zone. Hour 24 rolls over to the
     * next midnight.
     */
    private static Date getTimeOfDay(Date day, int hour, int minute) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(day);
        int year = ca.get(Calendar.YEAR), month = ca.get(Calendar.MONTH), date = ca.get(Calendar.DATE);

        ca.clear();
        ca.set(year, month, date, hour, minute, 0);
        return ca.getTime();
    }
}
