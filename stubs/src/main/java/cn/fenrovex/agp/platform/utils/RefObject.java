// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.platform.utils;

/**
 * A by-reference holder handed to methods that fill it. The project reads no member of it.
 */
public class RefObject<T> {
}
