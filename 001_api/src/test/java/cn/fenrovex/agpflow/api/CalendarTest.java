/*
 * Checks a business calendar parsed from XML in two ways: Add moves a time forward by working
 * seconds, or back for a negative span, and CalculateDuration counts the working seconds between
 * two times. assertSpan runs both on the same pair of times, so each case also checks that the two
 * methods agree.
 */
package cn.fenrovex.agpflow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.fenrovex.agpflow.engine.core.BusinessCalendarParser;
import cn.fenrovex.agpflow.engine.model.calender.BusinessCalendar;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The business calendar rules that due times (Add) and durations (CalculateDuration) rest on. */
class CalendarTest {
    /**
     * Hours attribute that also closes each day element: 9:00 to 12:00 and 13:00 to 18:00, which
     * makes 8 working hours.
     */
    static final String WEEKDAY = "hours=\"9:00 - 12:00 and 13:00 - 18:00\"/>";
    /** Working Monday to Friday with a lunch break; Wed 2026-12-16 a holiday, Sat 2026-12-19 a make-up workday. */
    static final BusinessCalendar OFFICE = new BusinessCalendarParser().Parse("<business-calendar hoursperday=\"8\">"
        + "<monday " + WEEKDAY + "<tuesday " + WEEKDAY + "<wednesday " + WEEKDAY + "<thursday " + WEEKDAY + "<friday " + WEEKDAY
        + "<holiday period=\"12/16/2026\"/><workday period=\"12/19/2026\" " + WEEKDAY + "</business-calendar>");
    /**
     * 7200 seconds, because Add and CalculateDuration both count in seconds.
     */
    static final long TWO_HOURS = 2 * 3600;

    static Date at(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
    }

    /**
     * Checks both directions: from plus seconds must land on to, and the span from..to must
     * measure exactly seconds.
     */
    static void assertSpan(BusinessCalendar calendar, String from, long seconds, String to) throws Exception {
        assertEquals(at(to), calendar.Add(at(from), seconds), from + " + " + seconds + "s");
        assertEquals(seconds, calendar.CalculateDuration(at(from), at(to)), from + " .. " + to);
    }

    @Test
    void lunchBreakAndWeekendAreNotWorkingTime() throws Exception {
        // Monday 11:00: one hour runs to 12:00, the lunch break is skipped, and the second hour
        // runs from 13:00 to 14:00.
        assertSpan(OFFICE, "2026-12-14 11:00", TWO_HOURS, "2026-12-14 14:00");
        // Friday 17:00: one hour runs to 18:00, the weekend is skipped, and Monday 9:00 to 10:00
        // gives the second hour.
        assertSpan(OFFICE, "2026-12-25 17:00", TWO_HOURS, "2026-12-28 10:00");
        // A negative span walks back over the same gap to Friday 17:00.
        assertEquals(at("2026-12-25 17:00"), OFFICE.Add(at("2026-12-28 10:00"), -TWO_HOURS));
    }

    @Test
    void holidayIsSkippedAndMakeUpWorkdayIsWorked() throws Exception {
        // Tuesday 17:00 to 18:00 is one hour, Wednesday's holiday is skipped, and Thursday 9:00 to
        // 10:00 is the second hour.
        assertSpan(OFFICE, "2026-12-15 17:00", TWO_HOURS, "2026-12-17 10:00");
        // Friday's last hour, then the first hour of the Saturday make-up workday.
        assertSpan(OFFICE, "2026-12-18 17:00", TWO_HOURS, "2026-12-19 10:00");
    }

    @Test
    void durationUpToMidnightOnARoundTheClockCalendar() throws Exception {
        StringBuilder xml = new StringBuilder("<business-calendar hoursperday=\"24\">");
        for (String day : new String[]{"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"})
            xml.append('<').append(day).append(" hours=\"0:00 - 24:00\"/>");
        // 22:00 plus two hours ends exactly at 00:00 the next day, and measuring back from that
        // midnight still counts both hours.
        assertSpan(new BusinessCalendarParser().Parse(xml + "</business-calendar>"), "2026-12-14 22:00", TWO_HOURS, "2026-12-15 00:00");
    }
}
