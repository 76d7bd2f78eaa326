/*
 * Cache-backed variant of the business data service. It exposes per-class caches from the cache
 * manager and lets callers put, remove and test entries. Callers can clear a whole named cache or
 * only the keys a predicate matches.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agp.platform.core.cache.CacheManagerAware;
import cn.fenrovex.agp.platform.core.cache.ICacheManager;
import cn.fenrovex.agp.platform.core.cache.ISimpleCache;

import java.util.List;
import java.util.function.Predicate;

public interface IBussCacheDataService extends IBussDataService.IDataService, CacheManagerAware {
    <T> ISimpleCache getCache(Class<T> clazz);

    void clear(String cacheName);

    <T> void clear(String cacheName, Predicate<T> keyMatcher);

    int putCache(List obj);

    int removeCache(List obj);

    int removeCache(String cacheName, List keys);

    boolean containsCache(Object key);

    IAgpflowEngine getEngine();

    ICacheManager getCacheManager();
}
