// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.platform.utils;

import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Null-safe value conversions.
 */
public class Convert {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", DATE_TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Null gives null; dates give "yyyy-MM-dd HH:mm:ss"; numbers give plain text.
     */
    public static String toString(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        if (obj instanceof Date) {
            return new SimpleDateFormat(DATE_TIME).format((Date) obj);
        }
        if (obj instanceof BigDecimal) {
            return ((BigDecimal) obj).toPlainString();
        }
        if (obj instanceof Double || obj instanceof Float) {
            double d = ((Number) obj).doubleValue();
            if (!Double.isNaN(d) && !Double.isInfinite(d)) {
                return BigDecimal.valueOf(d).toPlainString();
            }
        }
        return obj.toString();
    }

    /**
     * A Number is true when not 0, a String when "true" or "1"; null is false.
     */
    public static boolean toBoolean(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue() != 0;
        }
        String s = obj.toString().trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    /**
     * Null or blank gives null.
     */
    public static Integer toInteger(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        if (obj instanceof Boolean) {
            return (Boolean) obj ? 1 : 0;
        }
        String s = obj.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return new BigDecimal(s).intValue();
        }
    }

    /**
     * Null or blank gives 0.
     */
    public static int toInt(Object obj) {
        Integer i = toInteger(obj);
        return i == null ? 0 : i;
    }

    public static Double toDouble(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        return Double.valueOf(s.trim());
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (also with milliseconds, without seconds or date only).
     */
    public static Date toDate(Object obj) {
        if (obj == null || obj instanceof Date) {
            return (Date) obj;
        }
        String s = obj.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(s);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("not a date: " + s);
    }

    /**
     * Lenient parse in the default time zone, so "24:00" with "HH:mm" gives the next midnight.
     */
    public static Date toDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(true);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /**
     * Equal when a.equals(b) or the string forms are equal.
     */
    public static boolean equals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.equals(b) || toString(a).equals(toString(b));
    }

    /**
     * Converts text to a field type (String, Integer, Boolean, Long, Double, Date).
     */
    public static Object toObject(String text, Class<?> type) {
        if (type == String.class || type == Object.class) {
            return text;
        }
        if (type == Integer.class || type == int.class) {
            Integer i = toInteger(text);
            return i == null && type.isPrimitive() ? 0 : i;
        }
        if (type == Boolean.class || type == boolean.class) {
            return toBoolean(text);
        }
        if (type == Long.class || type == long.class) {
            return text == null || text.trim().isEmpty() ? (type.isPrimitive() ? 0L : null) : Long.valueOf(text.trim());
        }
        if (type == Double.class || type == double.class) {
            Double d = toDouble(text);
            return d == null && type.isPrimitive() ? 0d : d;
        }
        if (Date.class.isAssignableFrom(type)) {
            return toDate(text);
        }
        throw new IllegalArgumentException("can not convert text to " + type.getName());
    }

    public static <T> T clone(Object src, Class<T> target) {
        return SerializeFactory.clone(src, target);
    }
}
