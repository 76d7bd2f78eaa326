// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.platform.utils;

import org.springframework.util.LinkedCaseInsensitiveMap;

import java.util.Locale;

/**
 * A map whose String keys are case-insensitive and which keeps insertion order (Spring's
 * LinkedCaseInsensitiveMap). K is always String in use.
 */
public class CaseMap<K, V> extends LinkedCaseInsensitiveMap<V> {

    public CaseMap() {
        super(Locale.ROOT);
    }
}
