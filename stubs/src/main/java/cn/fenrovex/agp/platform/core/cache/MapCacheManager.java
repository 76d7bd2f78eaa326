// Stand-in for the maker's platform (cn.fenrovex.agp.*): the cache server is replaced by
// in-process ConcurrentHashMaps.
package cn.fenrovex.agp.platform.core.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MapCacheManager implements ICacheManager {
    static final MapCacheManager DEFAULT = new MapCacheManager();

    private final Map<String, MapCache> caches = new ConcurrentHashMap<>();

    @Override
    public ISimpleCache getSimpleCache(String cacheName, String region) {
        return caches.computeIfAbsent(cacheName + "|" + region, k -> new MapCache());
    }

    /** Empties every cache; the cache objects stay registered, so holders of one see it emptied. */
    @Override
    public void destroy() {
        for (MapCache cache : caches.values()) {
            cache.clear();
        }
    }

    static class MapCache implements ISimpleCache {
        private final Map<Object, Object> map = new ConcurrentHashMap<>();

        @Override
        public void put(String key, Object value) {
            if (key == null) {
                return;
            }
            if (value == null) {
                map.remove(key);
            } else {
                map.put(key, value);
            }
        }

        @Override
        public Object get(Object key) {
            return key == null ? null : map.get(key);
        }

        @Override
        public <T> T get(Object key, Class<T> type) {
            return type.cast(get(key));
        }

        @Override
        public boolean containsKey(Object key) {
            return key != null && map.containsKey(key);
        }

        @Override
        public void remove(Object key) {
            if (key != null) {
                map.remove(key);
            }
        }

        @Override
        public int size() {
            return map.size();
        }

        @Override
        public void clear() {
            map.clear();
        }

        /** A snapshot, so callers may remove while iterating it. */
        @Override
        public Collection<?> cacheKeys() {
            return new ArrayList<>(map.keySet());
        }

        @Override
        public void removeAll(Collection<?> keys) {
            if (keys != null) {
                for (Object key : keys) {
                    remove(key);
                }
            }
        }
    }
}
