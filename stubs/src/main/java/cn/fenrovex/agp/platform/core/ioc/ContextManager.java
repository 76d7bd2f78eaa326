// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.ioc;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the program's current Context. In the running program this is SpringContext,
 * installed while Spring builds its context; lookups before that give null.
 */
public class ContextManager {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static <T> T find(Class<T> cls) {
        Context c = context;
        return c == null ? null : c.find(cls);
    }

    public static Object find(String name) {
        Context c = context;
        return c == null ? null : c.find(name);
    }

    public static <T> T find(String name, Class<T> cls) {
        Context c = context;
        return c == null ? null : c.find(name, cls);
    }

    public static <T> List<T> findList(Class<T> cls) {
        Context c = context;
        return c == null ? new ArrayList<>() : c.findList(cls);
    }

    public static <T> T findService(Class<T> cls) {
        Context c = context;
        return c == null ? null : c.findService(cls);
    }

    public static boolean exist(String name) {
        Context c = context;
        return c != null && c.exist(name);
    }

    public static void put(String name, Object obj) {
        current().put(name, obj);
    }

    public static void put(String name, Class<?> cls) {
        current().put(name, cls);
    }

    private static synchronized Context current() {
        if (context == null) {
            context = new SimpleContext();
        }
        return context;
    }
}
