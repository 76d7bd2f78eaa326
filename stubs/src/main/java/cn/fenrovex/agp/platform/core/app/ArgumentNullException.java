// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.app;

/** Unchecked: a required argument was null. */
public class ArgumentNullException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public ArgumentNullException(String paramName) {
        super("Value cannot be null. Parameter name: " + paramName);
    }
}
