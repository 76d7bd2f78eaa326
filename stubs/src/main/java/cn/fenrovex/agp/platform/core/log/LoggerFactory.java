// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.log;

/** Loggers over slf4j. */
public class LoggerFactory {

    public static Logger getLogger(Class<?> cls) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(cls));
    }
}
