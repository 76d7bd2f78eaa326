// Stand-in for the maker's platform (cn.fenrovex.agp): a name/value dictionary bound from request
// bodies.
package cn.fenrovex.agp.platform.core.data;

import java.util.LinkedHashMap;

public class MobileDictionary extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public MobileDictionary() {
    }
}
