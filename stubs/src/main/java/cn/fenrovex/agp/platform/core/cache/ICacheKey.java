// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.cache;

public interface ICacheKey {

    /** Region name "appId:module:key", or "module:key" when there is no app id. */
    static String createCacheKey(String appId, String module, Object key) {
        String prefix = (appId == null || appId.isEmpty()) ? "" : appId + ":";
        return prefix + module + ":" + key;
    }
}
