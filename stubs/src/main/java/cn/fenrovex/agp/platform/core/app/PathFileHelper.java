// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.app;

import cn.fenrovex.agp.platform.core.config.ConfigManager;

import java.io.File;

/**
 * Where the application lives. This stand-in hosts a single application, so every app id maps to
 * the same place: the servlet context path (setting server.servlet.context-path, "" when unset)
 * as the virtual path, the working directory as the physical one.
 */
public class PathFileHelper {

    public static String getApplicationPath(String appId, boolean virtual) {
        if (virtual) {
            String path = ConfigManager.getProperty("server.servlet.context-path");
            return path == null ? "" : path;
        }
        return new File("").getAbsolutePath();
    }
}
