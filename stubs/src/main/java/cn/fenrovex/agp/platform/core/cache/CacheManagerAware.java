// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.cache;

/** A service that is handed the program's cache manager. */
public interface CacheManagerAware {
    void setCacheManager(ICacheManager cacheManager);
}
