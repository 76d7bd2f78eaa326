// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.ioc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A standalone registry for use without Spring: named objects, and named classes that are
 * instantiated (no-arg constructor) on first lookup and kept.
 */
public class SimpleContext implements Context {
    private final Map<String, Object> objects = new LinkedHashMap<>();
    private final Map<String, Class<?>> classes = new LinkedHashMap<>();

    public SimpleContext() {
    }

    @Override
    public synchronized <T> T find(Class<T> cls) {
        for (String name : names()) {
            Object obj = find(name);
            if (cls.isInstance(obj)) {
                return cls.cast(obj);
            }
        }
        return null;
    }

    @Override
    public synchronized Object find(String name) {
        Object obj = objects.get(name);
        if (obj == null && classes.containsKey(name)) {
            try {
                obj = classes.get(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + classes.get(name).getName(), e);
            }
            objects.put(name, obj);
        }
        return obj;
    }

    @Override
    public synchronized <T> T find(String name, Class<T> cls) {
        Object obj = find(name);
        return cls.isInstance(obj) ? cls.cast(obj) : null;
    }

    @Override
    public synchronized <T> List<T> findList(Class<T> cls) {
        List<T> list = new ArrayList<>();
        for (String name : names()) {
            Object obj = find(name);
            if (cls.isInstance(obj)) {
                list.add(cls.cast(obj));
            }
        }
        return list;
    }

    @Override
    public <T> T findService(Class<T> cls) {
        return find(cls);
    }

    @Override
    public synchronized boolean exist(String name) {
        return objects.containsKey(name) || classes.containsKey(name);
    }

    @Override
    public synchronized void put(String name, Object obj) {
        classes.remove(name);
        objects.put(name, obj);
    }

    @Override
    public synchronized void put(String name, Class<?> cls) {
        objects.remove(name);
        classes.put(name, cls);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>(objects.keySet());
        for (String name : classes.keySet()) {
            if (!objects.containsKey(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
