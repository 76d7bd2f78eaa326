// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.platform.utils;

import com.ibm.icu.util.ChineseCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Calendar dates, including Chinese lunar dates (through ICU4J).
 */
public class DateUtil {

    /**
     * Local midnight of year-month-day, month counted from 1.
     */
    public static Date createDate(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    /**
     * The Gregorian date (local midnight) of a day in the Chinese lunar year that starts in the
     * given Gregorian year; lunarMonth counts from 1 (1/1 is the Spring Festival) and leap months
     * are not addressed.
     */
    public static Date lunarToSolarDate(int year, int lunarMonth, int day) {
        ChineseCalendar lunar = new ChineseCalendar();
        // Mid-year always lies in the lunar year that began in this Gregorian year.
        lunar.setTime(createDate(year, 7, 1));
        int lunarYear = lunar.get(ChineseCalendar.EXTENDED_YEAR);
        lunar.clear();
        lunar.set(ChineseCalendar.EXTENDED_YEAR, lunarYear);
        lunar.set(ChineseCalendar.MONTH, lunarMonth - 1);
        lunar.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        lunar.set(ChineseCalendar.DAY_OF_MONTH, 1);
        lunar.add(ChineseCalendar.DAY_OF_MONTH, day - 1);
        Calendar solar = Calendar.getInstance();
        solar.setTime(lunar.getTime());
        return createDate(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * ISO-8601 text with offset, which a browser's new Date(text) parses; null gives null.
     */
    public static String formatJsDateTime(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(date);
    }
}
