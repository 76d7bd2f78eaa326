// Stand-in for the maker's platform (cn.fenrovex.agp): wraps a String result; written to JSON as
// the bare string.
package cn.fenrovex.agp.platform.core.data;

import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public class MobileString implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String value;

    public MobileString(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
