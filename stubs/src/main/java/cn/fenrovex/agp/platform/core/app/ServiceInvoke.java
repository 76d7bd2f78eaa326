// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.app;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a named platform service operation on a bean of the running program. The service name is
 * tried as a bean name, then its last segment after '_' or '.' ("Platform_Services_DataSourceService"
 * gives "DataSourceService", then "dataSourceService"). The operation is the public method whose name
 * equals the given one ignoring case and whose parameter count matches; a String argument for a
 * non-String parameter is read as JSON.
 */
public class ServiceInvoke {

    public static Object invoke(String serviceName, String methodName, Object... args) throws Exception {
        Object service = findService(serviceName);
        if (service == null) {
            throw new AppException("service not found: " + serviceName);
        }
        Object[] params = args == null ? new Object[0] : args;
        for (Method m : service.getClass().getMethods()) {
            if (!m.getName().equalsIgnoreCase(methodName) || m.getParameterCount() != params.length) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                Object v = params[i];
                if (v instanceof String && !types[i].isAssignableFrom(String.class)) {
                    v = SerializeFactory.parseJson((String) v, types[i]);
                }
                values[i] = v;
            }
            try {
                return m.invoke(service, values);
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                if (t instanceof Exception) {
                    throw (Exception) t;
                }
                throw e;
            }
        }
        throw new AppException(String.format("operation not found: %s.%s", serviceName, methodName));
    }

    private static Object findService(String serviceName) {
        if (serviceName == null) {
            return null;
        }
        Object service = ContextManager.find(serviceName);
        if (service == null) {
            String last = serviceName.substring(Math.max(serviceName.lastIndexOf('_'), serviceName.lastIndexOf('.')) + 1);
            service = ContextManager.find(last);
            if (service == null && !last.isEmpty()) {
                service = ContextManager.find(Character.toLowerCase(last.charAt(0)) + last.substring(1));
            }
        }
        return service;
    }
}
