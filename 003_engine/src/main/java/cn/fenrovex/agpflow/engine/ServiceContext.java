package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agp.platform.core.ioc.Context;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;

import java.util.List;

/**
 * 服务上下文
 */
public class ServiceContext
{
    /**
     * Set by the first lookup in getEngine that finds an engine, and reused from then on.
     */
    private static IAgpflowEngine engine;

	/**
	 * @return the context
	 */
	public static Context getContext()
	{
		return ContextManager.getContext();
	}

	/**
	 * 设置上下文
	 * 
	 * @param context
	 */
	public static void setContext(Context context)
	{
		ContextManager.setContext(context);
	}

	/**
	 * Get workflow engine, initializing it on each call
	 * @return engine object
	 */
	public static IAgpflowEngine getEngine(boolean initTimer)
	{
        // If the lookup finds nothing, the field stays null, getEngine returns null, and the next
        // call looks up again.
        if (engine == null) {
            engine = ContextManager.find(IAgpflowEngine.class);
        }
        if (engine != null)
            engine.init(initTimer);
		return engine;
	}
	
	public static IAgpflowEngine getEngine()
	{
		// The no-argument form always asks for timers to be initialized.
		return getEngine(true);
	}

	/**
	 * Put object to context
	 * @param name object name
	 * @param obj object
	 */
	public static void put(String name, Object obj)
	{
		ContextManager.put(name, obj);
	}

	/**
	 * Put class to context
	 * @param name object name
	 * @param cls object class
	 */
	public static void put(String name, Class<?> cls)
	{
		ContextManager.put(name, cls);
	}

	/**
	 * Is exist a object of name
	 * @param name object name
	 * @return result
	 */
	public static boolean exist(String name)
	{
		return ContextManager.exist(name);
	}

	/**
	 * Find object by interface class
	 * @param cls interface class
	 * @return instance object
	 */
	public static <T> T find(Class<T> cls)
	{
		return ContextManager.find(cls);
	}

	/**
	 * Find objects by interface class (List)
	 * @param cls interface class
	 * @return instance object
	 */
	public static <T> List<T> findList(Class<T> cls)
	{
		return ContextManager.findList(cls);
	}

	/**
	 * Find object by name and interface class
	 * @param name object name,
	 * @param cls interface class
	 * @return instance object
	 */
	public static <T> T find(String name, Class<T> cls)
	{
		return ContextManager.find(name, cls);
	}
	
    public static <T> T findService(Class<T> cls) {
		return ContextManager.findService(cls);
    }
}
