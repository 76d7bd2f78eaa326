/*
 * Computes working-time arithmetic from a seven-entry weekday pattern of day parts, holiday
 * periods and workday overrides. It answers two questions: how many working seconds lie between
 * two dates, and which date lies a given number of working seconds before or after another. Both
 * public entry points first move a CalendarContext cursor onto a working day part. They then walk
 * part by part, asking each DayPart how many seconds it holds from the cursor and moving
 * CurrentTime by that amount. Holidays are skipped before a Day is chosen, and a matching Workday
 * replaces the normal weekday; searches throw once they step past MAXCOUNT days.
 */
package cn.fenrovex.agpflow.engine.model.calender;

import cn.fenrovex.agp.platform.utils.GeneralUtil;

import java.util.Calendar;
import java.util.Date;

public class BusinessCalendar
{
	// Singleton模式
	private static BusinessCalendar instance;

	// 星期日、一、二、三、四、五、六
	private Day[] days;

	/// <summary>
	/// 节假日列表
	/// </summary>
	private Holiday[] holidays;

	/// <summary>
	/// 工作日列表
	/// </summary>
	private Workday[] workdays;

	/// <summary>
	/// 每天小时数
	/// </summary>
	private double HoursPerDay;

	/**
	 * 分钟秒数
	 */
	private final long minuteInSeconds;

	/// <summary>
	/// 小时秒数
	/// </summary>
	private final long hourInSeconds;

	/// <summary>
	/// 天秒数
	/// </summary>
	private final long dayInSeconds;

	/**
	 * 星期秒数
	 */
	private final long weekInSeconds;

	/**
	 * 月秒数
	 */
	private final long monthInSeconds;

	/**
	 * 年秒数
	 */
	private final long yearInSeconds;
	
	/**
	 * Upper bound on day steps in one search for a next or previous part; a calendar with no
	 * reachable part would otherwise loop forever, so the searches throw once the count passes
	 * 1200.
	 */
	private static final int MAXCOUNT=1200;

	/**
	 * Fixed business units, independent of HoursPerDay: a minute is 60 s, an hour 3600 s, a day 8
	 * hours (28800 s), a week 5 days (144000 s), a month 21 days (604800 s) and a year 220 days
	 * (6336000 s).
	 */
	public BusinessCalendar()
	{
		this.minuteInSeconds = 1 * 60;
		this.hourInSeconds   = this.minuteInSeconds * 60;
		this.dayInSeconds    = this.hourInSeconds * 8;
		this.weekInSeconds   = this.dayInSeconds * 5;
		this.monthInSeconds  = this.dayInSeconds * 21;
		this.yearInSeconds   = this.dayInSeconds * 220;
	}

	/**
	 * Lazily creates one shared instance on first call; its arrays stay null until the setters are
	 * called.
	 */
	public static BusinessCalendar getInstance()
	{
		if (instance == null)
		{
			instance = new BusinessCalendar();
		}

		return instance;
	}

	public Day[] getDays()
	{
		return days;
	}

	public void setDays(Day[] days)
	{
		this.days = days;
	}

	public Holiday[] getHolidays()
	{
		return holidays;
	}

	public void setHolidays(Holiday[] holidays)
	{
		this.holidays = holidays;
	}

	public Workday[] getWorkdays()
	{
		return workdays;
	}

	public void setWorkdays(Workday[] workdays)
	{
		this.workdays = workdays;
	}

	public double getHoursPerDay()
	{
		return HoursPerDay;
	}

	public void setHoursPerDay(double hoursPerDay)
	{
		HoursPerDay = hoursPerDay;
	}

	public long CalculateDuration(Date start, Date end) throws Exception
	{
		// An end at or before the start yields zero rather than a negative duration.
		if (end.getTime() <= start.getTime())
		{
			return 0;
		}

		// The start is moved onto the working part containing it or the next one, and that part is
		// handed on so the loop need not search for it again.
		CalendarContext context = new CalendarContext(start);
		DayPart firstDayPart = MoveToFirstDayPart(context);

		// The end is moved the same way on a separate context, so an end outside working time
		// counts as the start of the following part and adds no seconds for the gap.
		CalendarContext tempContext = new CalendarContext(end);
		MoveToFirstDayPart(tempContext);
		end = tempContext.CurrentTime;

		long duration = CalculateDuration(firstDayPart, end, context);
		return duration;
	}

	/**
	 * The seconds from the end to the part's end are subtracted at the end. For example, in
	 * 13:30-18:00 a start at 14:00 gives 14400 and an end at 16:00 gives 7200, adding 7200.
	 */
	private long CalculateDuration(DayPart startDayPart, Date end, CalendarContext context) throws Exception
	{
		long totalSeconds = 0;
		DayPart currentDayPart = startDayPart;

		while (true)
		{
			// After the first pass, each pass searches from CurrentTime, which was left at the end
			// of the previous part.
			if (currentDayPart == null)
			{
				currentDayPart = FindNextDayPartStart(context);
			}

			Date startTime = context.CurrentTime;
			long seconds = currentDayPart.GetSecondsInDayPart(startTime);
			Date dayPartEnd = currentDayPart.GetEndTime(startTime);

			// The part reaching the end is the last one; only its seconds up to end are counted.
			if (dayPartEnd.getTime() >= end.getTime())
			{
				long lastSeconds = (dayPartEnd.getTime() - end.getTime()) / 1000;
				totalSeconds += seconds - lastSeconds;
				break;
			}

			totalSeconds += seconds;
			// Moving CurrentTime to the part's end and clearing currentDayPart makes the next pass
			// search onward from there.
			context.CurrentTime = GeneralUtil.addSeconds(startTime, seconds);

			currentDayPart = null;
		}

		return totalSeconds;
	}

	/**
	 * Returns the first part, in array order, that IsFromPartAfterTime accepts for the current
	 * time, and sets CurrentTime to that part's GetStartTime.
	 */
	private DayPart FindNextDayPartStart(CalendarContext context) throws Exception
	{
		DayPart dayPart = null;
		// One counter covers both holiday skipping and whole-day skipping, so the 1200 limit
		// bounds the total days stepped in this search.
		int c = 0;

		while (dayPart == null)
		{
			Date startTime = context.CurrentTime;
			Date date = GeneralUtil.getDateNoTime(startTime);

			// Holiday periods are passed one day at a time, each step landing at midnight of the
			// following day.
			while (IsHoliday(startTime))
			{
				startTime = GeneralUtil.addDay(date, 1);
				date = GeneralUtil.getDateNoTime(startTime);

				if(++c>MAXCOUNT)
				{
					throw new Exception("日历配置错误!请更新 sys_wfcalendar 表");
				}
			}

			// The day is looked up only after the time leaves any holiday, so a holiday outranks a
			// workday override.
			Day day = FindDay(startTime);

			if (day.DayParts != null && day.DayParts.length > 0)
			{
				for (DayPart item : day.DayParts)
				{
					DayPart part = item;

					if (part.IsFromPartAfterTime(startTime))
					{
						dayPart = part;
						break;
					}
				}
			}

			if (dayPart != null)
			{
				context.CurrentTime = dayPart.GetStartTime(startTime);
			}
			else
			{
				// No part remains today, so the search restarts at midnight of the next day; a day
				// with no parts is passed over this way.
				context.CurrentTime = GeneralUtil.addDay(date, 1);
			}
			
			if(++c>MAXCOUNT)
			{
				throw new Exception("日历配置错误!请更新 sys_wfcalendar 表");
			}
		}

		return dayPart;
	}

	/**
	 * A Workday containing the date takes precedence over the weekday pattern.
	 */
	private Day FindDay(Date value)
	{
		Calendar ca = Calendar.getInstance();
		ca.setTime(value);

		Workday workday = GetWorkDay(value);

		if (workday != null)
		{
			return workday.Day;
		}

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Tuesday (3) reads days[2] and
		// days needs seven entries with Sunday first.
		int weekDayIndex = ca.get(Calendar.DAY_OF_WEEK);
		return this.days[weekDayIndex - 1];
	}

	/**
	 * Returns the first workday, in array order, whose Includes accepts the date, or null when
	 * none does or the array is unset.
	 */
	private Workday GetWorkDay(Date date)
	{
		if (this.workdays != null)
		{
			for(Workday workday:this.workdays)
			{
				if (workday.Includes(date))
					return workday;
			}
		}

		return null;
	}

	/**
	 * A null holidays array means no date is a holiday.
	 */
	private boolean IsHoliday(Date date)
	{
		if (this.holidays != null)
		{
			for(Holiday holiday : this.holidays)
			{
				if (holiday.Includes(date))
					return true;
			}
		}

		return false;
	}

	/**
	 * Prefers the part containing the time and then leaves CurrentTime unchanged; otherwise
	 * searches forward, which moves CurrentTime to the next part's start.
	 */
	private DayPart MoveToFirstDayPart(CalendarContext context) throws Exception
	{
		DayPart firstDayPart = FindDayPartContainDateTime(context.CurrentTime);

		if (firstDayPart == null)
		{
			firstDayPart = FindNextDayPartStart(context);
		}

		return firstDayPart;
	}

	/**
	 * Returns null on a holiday or when no part of that day includes the date; if several include
	 * it, the first in array order wins.
	 */
	private DayPart FindDayPartContainDateTime(Date date)
	{
		DayPart dayPart = null;

		if (!IsHoliday(date))
		{
			Day day = FindDay(date);
			DayPart[] dayparts = day.DayParts;

			if (dayparts != null)
			{
				for (int i = 0; i < dayparts.length && dayPart == null; i++)
				{
					DayPart item = dayparts[i];

					if (item.Includes(date))
					{
						dayPart = item;
					}
				}
			}
		}

		return dayPart;
	}

	/**
	 * Negative seconds move backward through working time; zero only moves the date onto a working
	 * part, since neither loop runs with nothing remaining.
	 */
	public Date Add(Date date, long seconds) throws Exception
	{
		// The context holds the amount as a positive count; the sign alone picks the direction
		// below.
		CalendarContext context = new CalendarContext(
			date, seconds > 0 ? seconds : -1 * seconds);
		DayPart firstDayPart = MoveToFirstDayPart(context);

		if (seconds >= 0)
		{
			CalculateEndTime(context, firstDayPart);
		}
		else
		{
			CalculatePreviousTime(context, firstDayPart);
		}

		return context.CurrentTime;
	}

	/**
	 * Mirrors CalculateEndTime backward: each pass takes the seconds GetPreviousSecondsInDayPart
	 * reports before CurrentTime and steps back by them until the remainder fits in one part.
	 */
	private void CalculatePreviousTime(CalendarContext context, DayPart firstDayPart) throws Exception
	{
		DayPart currentDayPart = firstDayPart;

		while (context.RemainSeconds > 0)
		{
			if (currentDayPart == null)
			{
				currentDayPart = FindPreviousDayPartEnd(context);
			}

			Date startTime = context.CurrentTime;

			long seconds = currentDayPart.GetPreviousSecondsInDayPart(startTime);

			// The remainder fits inside this part, so the result lies within it and the walk
			// stops.
			if (context.RemainSeconds <= seconds)
			{
				context.CurrentTime = GeneralUtil.addSeconds(startTime,-1 * context.RemainSeconds);

				break;
			}

			context.RemainSeconds -= seconds;
			context.CurrentTime = GeneralUtil.addSeconds(startTime,-1 * seconds);

			currentDayPart = null;
		}
	}

	/**
	 * Scans a day's parts from last to first so the latest part that IsToPartBeforeTime accepts is
	 * found, then moves CurrentTime to that part's end.
	 */
	private DayPart FindPreviousDayPartEnd(CalendarContext context) throws Exception
	{
		DayPart dayPart = null;
		int c= 0;

		while (dayPart == null)
		{
			Date currentTime = context.CurrentTime;
			Date date = GeneralUtil.getDateNoTime(currentTime);

			// Holidays are stepped over backward, landing at 23:59 of the previous day each time.
			while (IsHoliday(currentTime))
			{
				currentTime = GetDateEnd(GeneralUtil.addDay(date, -1));

				date = GeneralUtil.getDateNoTime(currentTime);

				if(++c>MAXCOUNT)
				{
					throw new Exception("日历配置错误!请更新 sys_wfcalendar 表");
				}
			}

			Day day = FindDay(currentTime);

			if (day.DayParts != null && day.DayParts.length > 0)
			{
				for (int i = day.DayParts.length - 1; i >= 0; i--)
				{
					DayPart part = day.DayParts[i];

					if (part.IsToPartBeforeTime(currentTime))
					{
						dayPart = part;
						break;
					}
				}
			}

			if (dayPart != null)
			{
				context.CurrentTime = dayPart.GetEndTime(currentTime);
			}
			else
			{
				// With no earlier part on this day, the search continues from 23:59 of the
				// previous day.
				context.CurrentTime = GetDateEnd(GeneralUtil.addDay(date, -1));
			}
			
			if(++c>MAXCOUNT)
			{
				throw new Exception("日历配置错误!请更新 sys_wfcalendar 表");
			}
		}

		return dayPart;
	}

	/**
	 * Returns 23:59:00 of the given date with zero milliseconds, because clear() resets every
	 * field before set.
	 */
	private Date GetDateEnd(Date date)
	{
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		int  year = ca.get(Calendar.YEAR), month = ca.get(Calendar.MONTH), day = ca.get(Calendar.DATE);

		ca.clear();
		ca.set(year, month, day, 23, 59, 0);
		return ca.getTime();
	}

	/**
	 * Walks forward part by part; for example, 10000 seconds from 14:00 in a 13:30-18:00 part
	 * holding 14400 seconds fit at once and end at 16:46:40.
	 */
	private void CalculateEndTime(CalendarContext context, DayPart firstDayPart) throws Exception
	{
		DayPart currentDayPart = firstDayPart;

		while (context.RemainSeconds > 0)
		{
			if (currentDayPart == null)
			{
				currentDayPart = FindNextDayPartStart(context);
			}

			Date startTime = context.CurrentTime;
			long seconds = currentDayPart.GetSecondsInDayPart(startTime);

			if (context.RemainSeconds <= seconds)
			{
				context.CurrentTime = GeneralUtil.addSeconds(startTime, context.RemainSeconds);
				break;
			}

			// Otherwise the rest of the part is used up and the next pass searches from its end.
			context.RemainSeconds -= seconds;
			context.CurrentTime = GeneralUtil.addSeconds(startTime, seconds);

			currentDayPart = null;
		}
	}

	public long getMinuteInSeconds()
	{
		return minuteInSeconds;
	}

	public long getHourInSeconds()
	{
		return hourInSeconds;
	}

	public long getDayInSeconds()
	{
		return dayInSeconds;
	}

	public long getWeekInSeconds()
	{
		return weekInSeconds;
	}

	public long getMonthInSeconds()
	{
		return monthInSeconds;
	}

	public long getYearInSeconds()
	{
		return yearInSeconds;
	}
}
