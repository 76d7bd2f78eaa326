// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.ioc;

import java.util.List;

/** An object registry. Lookups give null (or an empty list) when nothing matches. */
public interface Context {
    <T> T find(Class<T> cls);

    Object find(String name);

    <T> T find(String name, Class<T> cls);

    <T> List<T> findList(Class<T> cls);

    <T> T findService(Class<T> cls);

    boolean exist(String name);

    void put(String name, Object obj);

    void put(String name, Class<?> cls);
}
