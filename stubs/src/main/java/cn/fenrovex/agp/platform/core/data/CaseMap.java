// Stand-in for the maker's platform (cn.fenrovex.agp): a map with case-insensitive String keys
// that keeps insertion order (Spring's LinkedCaseInsensitiveMap).
package cn.fenrovex.agp.platform.core.data;

import org.springframework.util.LinkedCaseInsensitiveMap;

import java.util.Map;

public class CaseMap<V> extends LinkedCaseInsensitiveMap<V> {
    private static final long serialVersionUID = 1L;

    public CaseMap() {
    }

    public CaseMap(Map<String, ? extends V> map) {
        if (map != null)
            putAll(map);
    }
}
