// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
// Host stand-in for the platform's app configuration store: an app's parameters are the settings
// "app.<appId>.<name>" (ConfigManager), and "app.<appId>.parent" names its parent app.
package cn.fenrovex.agp.service.model.sys;

import cn.fenrovex.agp.platform.core.config.ConfigManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SysAppCfg {
    private static final Map<String, SysAppCfg> CACHE = new ConcurrentHashMap<>();

    private final String appId;

    private SysAppCfg(String appId) {
        this.appId = appId;
    }

    /**
     * The configuration of the app; null for a blank app id.
     */
    public static SysAppCfg getSysAppCfg(String appId, boolean useCache) {
        if (appId == null || appId.trim().isEmpty()) {
            return null;
        }
        return useCache ? CACHE.computeIfAbsent(appId, SysAppCfg::new) : new SysAppCfg(appId);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The setting "app.<appId>.<name>", or null.
     */
    public String getParameterValue(String name) {
        return ConfigManager.getProperty("app." + appId + "." + name);
    }

    /**
     * The app named by "app.<appId>.parent", or null.
     */
    public SysAppCfg getParentAppCfg() {
        return getSysAppCfg(getParameterValue("parent"), true);
    }
}
