// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.config;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.core.AgpModelService;

import org.springframework.core.env.Environment;

/**
 * Program settings, read from Spring's Environment (application.properties, command line,
 * environment variables). Without a Spring context, Java system properties are read.
 */
public class ConfigManager {
    /** The setting that switches release mode on. */
    public static final String RELEASE_KEY = "agp.release";

    /** The setting's value, or null when it is not set. */
    public static String getProperty(String key) {
        if (key == null) {
            return null;
        }
        Environment env = ContextManager.find(Environment.class);
        return env != null ? env.getProperty(key) : System.getProperty(key);
    }

    /**
     * Release mode: setting agp.release, false unless it is "true". A thread publishing models
     * (AgpModelService) reads as the designer side does, with release mode off.
     */
    public static boolean isRelease() {
        return Boolean.parseBoolean(getProperty(RELEASE_KEY)) && !AgpModelService.isPublishing();
    }
}
