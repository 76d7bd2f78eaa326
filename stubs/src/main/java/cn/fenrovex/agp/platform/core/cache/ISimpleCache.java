// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.cache;

import java.util.Collection;

/** One cache region; values are held by reference. */
public interface ISimpleCache {
    void put(String key, Object value);

    /** The value, or null when absent. */
    Object get(Object key);

    /** The value cast to the given type, or null when absent. */
    <T> T get(Object key, Class<T> type);

    boolean containsKey(Object key);

    void remove(Object key);

    int size();

    void clear();

    Collection<?> cacheKeys();

    void removeAll(Collection<?> keys);
}
