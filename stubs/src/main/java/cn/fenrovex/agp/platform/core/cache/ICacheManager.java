// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
// The cache server is replaced by in-process maps (MapCacheManager).
package cn.fenrovex.agp.platform.core.cache;

public interface ICacheManager {

    /** The program's default manager. */
    static ICacheManager instance() {
        return MapCacheManager.DEFAULT;
    }

    /** The cache for (cacheName, region), created on first use. */
    ISimpleCache getSimpleCache(String cacheName, String region);

    /** Drops every cached value; the manager stays usable. */
    void destroy();
}
