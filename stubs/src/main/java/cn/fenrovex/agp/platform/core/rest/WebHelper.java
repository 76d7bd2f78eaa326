// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.rest;

import java.lang.reflect.InvocationTargetException;

public class WebHelper {

    /** The message of the exception, looking through reflection wrappers to the original one. */
    public static String getExceptionMessage(Exception ex) {
        Throwable t = ex;
        while (t instanceof InvocationTargetException && ((InvocationTargetException) t).getTargetException() != null) {
            t = ((InvocationTargetException) t).getTargetException();
        }
        return t == null ? null : t.getMessage();
    }
}
