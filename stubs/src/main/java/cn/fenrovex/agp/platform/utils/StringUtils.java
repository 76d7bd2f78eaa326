// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.platform.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * Compares the string forms, so Integer 1 equals "1". Two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        return Convert.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.equalsIgnoreCase(b);
    }

    /**
     * Splits on sep and keeps empty pieces; null or empty input gives an empty list.
     */
    public static List<String> stringToList(String s, char sep) {
        return stringToList(s, sep, false);
    }

    /**
     * Splits on sep; with removeEmpty, blank pieces are dropped. Pieces are not trimmed.
     */
    public static List<String> stringToList(String s, char sep, boolean removeEmpty) {
        return split(s, String.valueOf(sep), removeEmpty);
    }

    public static String toString(Object obj) {
        return Convert.toString(obj);
    }

    public static String toString(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    /**
     * SimpleDateFormat text of the date; null gives null.
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Joins the items with the separator, which comes first; null items give "".
     */
    public static String join(String separator, Iterable<?> items) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                sb.append(separator);
            }
            first = false;
            if (item != null) {
                sb.append(Convert.toString(item));
            }
        }
        return sb.toString();
    }

    public static String join(String separator, Object[] items) {
        return items == null ? "" : join(separator, Arrays.asList(items));
    }

    /**
     * Removes every trailing occurrence of c.
     */
    public static String trimEnd(String s, char c) {
        return trimEnd(s, new char[]{c});
    }

    public static String trimEnd(String s, char[] chars) {
        if (s == null) {
            return null;
        }
        int end = s.length();
        while (end > 0 && contains(chars, s.charAt(end - 1))) {
            end--;
        }
        return s.substring(0, end);
    }

    /**
     * Removes every leading and trailing occurrence of c: "@@K@@" gives "K".
     */
    public static String trimStartAndEnd(String s, char c) {
        if (s == null) {
            return null;
        }
        int start = 0;
        while (start < s.length() && s.charAt(start) == c) {
            start++;
        }
        return trimEnd(s.substring(start), c);
    }

    /**
     * Splits on the literal separator and drops blank pieces; null gives an empty array.
     */
    public static String[] splitRemoveEmpty(String s, String sep) {
        return split(s, sep, true).toArray(new String[0]);
    }

    /** Splits on the literal separator; null or empty input gives an empty list. */
    private static List<String> split(String s, String sep, boolean removeEmpty) {
        List<String> result = new ArrayList<>();
        if (isEmpty(s)) {
            return result;
        }
        int from = 0;
        while (true) {
            int pos = s.indexOf(sep, from);
            String piece = pos < 0 ? s.substring(from) : s.substring(from, pos);
            if (!removeEmpty || !isBlank(piece)) {
                result.add(piece);
            }
            if (pos < 0) {
                break;
            }
            from = pos + sep.length();
        }
        return result;
    }

    /**
     * Index of the first character of s that is one of anyOf, or -1.
     */
    public static int indexOf(String s, char[] anyOf) {
        if (s == null || anyOf == null) {
            return -1;
        }
        for (int i = 0; i < s.length(); i++) {
            if (contains(anyOf, s.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Joins the texts that toText gives for the items.
     */
    public static <T> String contact(List<T> items, String sep, Function<T, String> toText) {
        if (items == null) {
            return "";
        }
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            texts.add(toText.apply(item));
        }
        return join(sep, texts);
    }

    /**
     * "{0}" style formatting, see FormatNet.
     */
    public static String Format(String fmt, Object... args) {
        return FormatNet(fmt, args);
    }

    /**
     * .NET composite formatting: "{i}" and "{i:spec}". For numbers the spec is D/X/F/N with an
     * optional width or precision, or a DecimalFormat pattern; for dates it is a date pattern.
     * Single quotes quote literal text as in MessageFormat, and "''" is one quote.
     */
    public static String FormatNet(String fmt, Object... args) {
        if (fmt == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        int i = 0;
        while (i < fmt.length()) {
            char c = fmt.charAt(i);
            if (c == '\'') {
                if (i + 1 < fmt.length() && fmt.charAt(i + 1) == '\'') {
                    sb.append('\'');
                    i += 2;
                } else {
                    quoted = !quoted;
                    i++;
                }
            } else if (c == '{' && !quoted) {
                int close = fmt.indexOf('}', i);
                if (close < 0) {
                    throw new IllegalArgumentException("unmatched brace in format: " + fmt);
                }
                String item = fmt.substring(i + 1, close);
                String spec = null;
                int colon = item.indexOf(':');
                if (colon >= 0) {
                    spec = item.substring(colon + 1);
                    item = item.substring(0, colon);
                }
                int comma = item.indexOf(',');
                if (comma >= 0) {
                    item = item.substring(0, comma);
                }
                int index = Integer.parseInt(item.trim());
                Object arg = args != null && index < args.length ? args[index] : null;
                sb.append(formatItem(arg, spec));
                i = close + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static String formatItem(Object arg, String spec) {
        if (arg == null) {
            return "";
        }
        if (isEmpty(spec)) {
            return Convert.toString(arg);
        }
        if (arg instanceof Date) {
            return new SimpleDateFormat(spec).format((Date) arg);
        }
        if (arg instanceof Number) {
            return formatNumber((Number) arg, spec);
        }
        return Convert.toString(arg);
    }

    private static String formatNumber(Number n, String spec) {
        char kind = Character.toUpperCase(spec.charAt(0));
        String rest = spec.substring(1);
        boolean standard = "DXFN".indexOf(kind) >= 0 && rest.chars().allMatch(Character::isDigit);
        if (!standard) {
            return new DecimalFormat(spec).format(n);
        }
        Integer digits = rest.isEmpty() ? null : Integer.valueOf(rest);
        switch (kind) {
            case 'D': {
                String text = String.valueOf(Math.abs(n.longValue()));
                while (digits != null && text.length() < digits) {
                    text = "0" + text;
                }
                return n.longValue() < 0 ? "-" + text : text;
            }
            case 'X': {
                String text = Long.toHexString(n.longValue());
                while (digits != null && text.length() < digits) {
                    text = "0" + text;
                }
                return Character.isUpperCase(spec.charAt(0)) ? text.toUpperCase() : text;
            }
            case 'F':
                return String.format("%." + (digits == null ? 2 : digits) + "f", n.doubleValue());
            default:
                return String.format("%,." + (digits == null ? 2 : digits) + "f", n.doubleValue());
        }
    }

    private static boolean contains(char[] chars, char c) {
        for (char x : chars) {
            if (x == c) {
                return true;
            }
        }
        return false;
    }
}
