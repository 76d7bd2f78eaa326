// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.util;

/** Receives one (prefix, key, value) item; key may be null. */
public interface CallBack {
    void call(String prefix, String key, Object value);
}
