/*
 * Parses date and time strings by choosing a SimpleDateFormat pattern from the string's shape, and
 * reads hour, minute and second fields from the result. The map pairs five regular expressions
 * with five format constants. parse(String) picks the pattern whose regex matches the whole
 * string, turns '/' into '-', and then delegates to parse(String, String). The get* methods return
 * 0 when parsing yields null.
 */
package cn.fenrovex.agpflow.engine.util;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateTimeUtils {

    private static Logger log = LoggerFactory.getLogger(DateTimeUtils.class);

    public static final String yyyy_MM_dd = "yyyy-MM-dd";
    public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
    public static final String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
    public static final String HH_mm_ss = "HH:mm:ss";
    public static final String HH_mm = "HH:mm";

    private static final String REGEX1 = "\\d{4}[\\-/]\\d{1,2}[\\-/]\\d{1,2}";
    private static final String REGEX2 = "\\d{4}[\\-/]\\d{1,2}[\\-/]\\d{1,2}\\s+?\\d{1,2}\\:\\d{1,2}\\:\\d{1,2}";
    private static final String REGEX3 = "\\d{4}[\\-/]\\d{1,2}[\\-/]\\d{1,2}\\s+?\\d{1,2}\\:\\d{1,2}";
    private static final String REGEX4 = "\\d{1,2}\\:\\d{1,2}\\:\\d{1,2}";
    private static final String REGEX5 = "\\d{1,2}\\:\\d{1,2}";

    /**
     * Maps each shape regex to its format. Because matches() needs the whole string to fit, at
     * most one regex fits a given input, so HashMap iteration order does not change the result.
     */
    private static Map<String, String> mapping = new HashMap<>();

    static {
        mapping.put(REGEX1, yyyy_MM_dd);
        mapping.put(REGEX2, yyyy_MM_dd_HH_mm_ss);
        mapping.put(REGEX3, yyyy_MM_dd_HH_mm);
        mapping.put(REGEX4, HH_mm_ss);
        mapping.put(REGEX5, HH_mm);
    }

    /**
     * Compiles each regex on every call. Returns null and logs a warning when none fits, for
     * example "01-05-2018".
     */
    private static String getMatchFormat(String datetime) {
        Set<String> keySet = mapping.keySet();
        for(String key : keySet) {
            Matcher match = Pattern.compile(key).matcher(datetime);
            if(match.matches()) {
                return mapping.get(key);
            }
        }
        log.warn("无法解析日期时间字符串：" + datetime + ", 没有找到对应格式！");
        return null;
    }

    public static Date parse(String datetime) {
        if(StringUtils.isBlank(datetime)) {
            return null;
        }

        // Example: "2018/1/5 8:30" fits REGEX3, giving "yyyy-MM-dd HH:mm". The string then becomes
        // "2018-1-5 8:30" and parses with the one-digit fields accepted.
        String format = getMatchFormat(datetime);
        if(format == null) {
            return null;
        }
        // The slash is swapped only after matching, because the chosen formats all use '-' while
        // the regexes accept either separator.
        datetime = datetime.replaceAll("/", "-");
        return parse(datetime, format);
    }

    /**
     * Blank input gives null, but text that does not fit the format throws a RuntimeException
     * wrapping the ParseException.
     */
    public static Date parse(String datetime, String format) {
        if(StringUtils.isBlank(datetime)) {
            return null;
        }
        // A new formatter is made per call.
        SimpleDateFormat sft = new SimpleDateFormat(format);
        try {
            return sft.parse(datetime);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns 0 for blank or unrecognised strings, which cannot be told apart from a real midnight
     * hour.
     */
    public static int getHours(String datetime) {
        Date date = parse(datetime);
        return getHours(date);
    }

    /**
     * Reads HOUR_OF_DAY (0–23) in the default time zone. For "08:30", parsed as HH:mm, this gives
     * 8.
     */
    public static int getHours(Date date) {
        if(date == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(String datetime) {
        Date date = parse(datetime);
        return getMinute(date);
    }

    /**
     * Also returns 0 for a null date.
     */
    public static int getMinute(Date date) {
        if(date == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MINUTE);
    }

    public static int getSecond(String datetime) {
        Date date = parse(datetime);
        return getSecond(date);
    }

    /**
     * Also returns 0 for a null date.
     */
    public static int getSecond(Date date) {
        if(date == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.SECOND);
    }

    public static String formatDate(Date date, String format) {
        SimpleDateFormat sft = new SimpleDateFormat(format);
        return sft.format(date);
    }

    public static void main(String[] args) {
        System.out.println(parse("2018-01-01"));
    }

}
