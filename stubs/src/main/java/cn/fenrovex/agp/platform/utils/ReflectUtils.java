// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.platform.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates objects by class or class name.
 */
public class ReflectUtils {

    public static Object newInstance(String className) {
        try {
            return newInstance(Class.forName(className, true, Thread.currentThread().getContextClassLoader()));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("class not found: " + className, e);
        }
    }

    public static Object newInstance(Class<?> type) {
        return newInstance(type, new Object[0]);
    }

    /**
     * Calls the first constructor whose parameter types accept the runtime arguments.
     */
    public static Object newInstance(Class<?> type, Object[] args) {
        Object[] actual = args == null ? new Object[0] : args;
        for (Constructor<?> ctor : type.getDeclaredConstructors()) {
            if (accepts(ctor.getParameterTypes(), actual)) {
                try {
                    ctor.setAccessible(true);
                    return ctor.newInstance(actual);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getTargetException();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new IllegalStateException(cause);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("can not create " + type.getName(), e);
                }
            }
        }
        throw new IllegalArgumentException("no matching constructor in " + type.getName());
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (args[i] == null) {
                if (t.isPrimitive()) {
                    return false;
                }
            } else if (!box(t).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) {
            return t;
        }
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == boolean.class) return Boolean.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        return Character.class;
    }
}
