// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.log;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A logger over slf4j. Messages with arguments take either "{0}" placeholders (MessageFormat
 * style, filled with the arguments' text) or String.format patterns such as "%1$s". A Throwable
 * given as the message, or as the last argument, is logged with its stack trace. Formatting never
 * throws.
 */
public class Logger {
    private static final Pattern INDEXED = Pattern.compile("\\{(\\d+)\\}");

    private final org.slf4j.Logger log;

    Logger(org.slf4j.Logger log) {
        this.log = log;
    }

    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }

    public void debug(String fmt, Object... args) {
        if (log.isDebugEnabled()) {
            log.debug(format(fmt, args), lastThrowable(args));
        }
    }

    public void info(Object msg) {
        if (log.isInfoEnabled()) {
            log.info(text(msg), msg instanceof Throwable ? (Throwable) msg : null);
        }
    }

    public void info(String fmt, Object... args) {
        if (log.isInfoEnabled()) {
            log.info(format(fmt, args), lastThrowable(args));
        }
    }

    public void warn(Object msg) {
        if (log.isWarnEnabled()) {
            log.warn(text(msg), msg instanceof Throwable ? (Throwable) msg : null);
        }
    }

    public void warn(String fmt, Object... args) {
        if (log.isWarnEnabled()) {
            log.warn(format(fmt, args), lastThrowable(args));
        }
    }

    public void error(Object msg) {
        log.error(text(msg), msg instanceof Throwable ? (Throwable) msg : null);
    }

    public void error(String msg, Throwable t) {
        log.error(msg, t);
    }

    /** Logs the error, with its stack trace, under the given class's logger. */
    public static void error(Class<?> cls, Throwable t) {
        org.slf4j.LoggerFactory.getLogger(cls).error(String.valueOf(t), t);
    }

    private static String text(Object msg) {
        return String.valueOf(msg);
    }

    private static Throwable lastThrowable(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    static String format(String fmt, Object[] args) {
        if (fmt == null || args == null || args.length == 0) {
            return fmt;
        }
        try {
            Matcher m = INDEXED.matcher(fmt);
            if (m.find()) {
                StringBuffer sb = new StringBuffer();
                do {
                    int i = Integer.parseInt(m.group(1));
                    String value = i < args.length ? String.valueOf(args[i]) : m.group();
                    m.appendReplacement(sb, Matcher.quoteReplacement(value));
                } while (m.find());
                m.appendTail(sb);
                return sb.toString();
            }
            if (fmt.indexOf('%') >= 0) {
                return String.format(fmt, args);
            }
        } catch (RuntimeException e) {
            // fall through to the plain form below
        }
        return fmt + " " + Arrays.toString(args);
    }
}
