/*
 * Keeps the Spring ApplicationContext in static fields once Spring hands it over, so code without
 * injection can look beans up by name, type or annotation, scan classpath packages for classes,
 * unwrap AOP proxies to their targets, and add or remove bean definitions at runtime.
 * setApplicationContext must run before any static method: lookups that call straight into the
 * context throw NullPointerException until then, while getBean(Class) and the package scans
 * swallow the error and return null. The package scans and getResource share one resolver and one
 * metadata reader factory, created by whichever of them runs first and reused afterwards.
 */
package cn.fenrovex.agpflow.api.cfg;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.aop.framework.AdvisedSupport;
import org.springframework.aop.framework.AopProxy;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

@Component
public class AgpflowSpringUtil implements ApplicationContextAware {
	private static Logger log =LoggerFactory.getLogger(AgpflowSpringUtil.class);
	/**
	 * Set once by the first setApplicationContext call; later calls with another context leave it
	 * unchanged.
	 */
	private static ApplicationContext applicationContext;
	/**
	 * Created lazily together with metadataReaderFactory by the first scan or getResource call,
	 * then reused by all of them.
	 */
	static ResourcePatternResolver resourcePatternResolver;
	static MetadataReaderFactory metadataReaderFactory;
	private  static ConfigurableApplicationContext configurableContext;
	/**
	 * Target of registerBean and unregisterBean; null until the context has been set.
	 */
	private  static  BeanDefinitionRegistry beanDefinitionRegistry;

	/**
	 * Called by Spring because this class is a component implementing ApplicationContextAware;
	 * only the first context is kept.
	 */
	@Override
	public void setApplicationContext(ApplicationContext ac) throws BeansException {
		// 当项目启动时该方法被自动调用 ac即为spring上下文对象
		if (AgpflowSpringUtil.applicationContext == null) {

			AgpflowSpringUtil.applicationContext = ac;
			// These casts require a ConfigurableApplicationContext backed by a
			// DefaultListableBeanFactory, otherwise startup fails with ClassCastException.
			configurableContext=(ConfigurableApplicationContext)ac;
			beanDefinitionRegistry=(DefaultListableBeanFactory) configurableContext.getBeanFactory();
		}
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	// 按名称获取Bean对象
	public static  Object getBean(String name) {
		// Checking containsBean first turns an unknown name into null instead of a
		// NoSuchBeanDefinitionException.
		if (getApplicationContext().containsBean(name))
			return getApplicationContext().getBean(name);
		else
			return null;
	}
	public static boolean containsBean(String name)
	{
		return getApplicationContext().containsBean(name);
	}
	/**
	 * The class argument is not consulted; the answer depends on the name alone.
	 */
	public static boolean containsBean(Class cl,String name)
	{
		return getApplicationContext().containsBean(name);
	}
	/**
	 * True only when getBean(Class) resolves a single bean; no match or several candidates both
	 * end in null and so false.
	 */
	public static boolean containsBean(Class cl)
	{
		return getBean(cl)!=null;
	}
	// 获取指定类型的Bean对象
	@SuppressWarnings("unchecked")
    public static <T>  T getBean(Class<T> clazz) {
		// Any failure, including a missing or ambiguous bean, is logged as a warning and reported
		// as null.
		try{
			return (T) getApplicationContext().getBean(clazz);
		}
		catch(Exception ee)
		{
			log.warn(ee);
			return null;
		}
	}

	/**
	 * 获取某种类型的Bean的名称和内容的映射
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	 public static <T> Map<String, T> getBeansOfType(Class<T> clazz)
	{
		return getApplicationContext().getBeansOfType(clazz);
	}

	public static Map<String, Object> getBeansWithAnnotation(Class<? extends Annotation> annotationType)
	{
		return getApplicationContext().getBeansWithAnnotation(annotationType);
	}

	public static String[] getBeanNamesForAnnotation(Class<? extends Annotation> annotationType)
	{
		return getApplicationContext().getBeanNamesForAnnotation(annotationType);
	}

	public static String[] getBeanNamesForType(Class<?> type)
	{
		return getApplicationContext().getBeanNamesForType(type);
	}

    /**
     * Returns null before the context is set and an empty array when nothing matches; each slot
     * holds the type for the name at the same index and can be null if Spring cannot determine it.
     */
    public static Class[] getBeanClassForType(Class<?> type)
    {
        if(getApplicationContext()==null)
            return null;
        String[] names=getApplicationContext().getBeanNamesForType(type);
        Class[] clss=new Class[names.length];
        for(int i=0;i<names.length;i++)
        {
            clss[i]=getApplicationContext().getType(names[i]);
        }
        return clss;
    }

	// 通过name,以及Clazz返回指定的Bean
	@SuppressWarnings("unchecked")
    public static <T> T getBean(String name, Class<T> clazz) {
		// A bean that exists under this name but is not a clazz still makes Spring throw.
		if (getApplicationContext().containsBean(name))
			return getApplicationContext().getBean(name, clazz);
		else
			return null;
	}
	@SuppressWarnings("unchecked")
	public static <T> T getBean(String name, Class<T> clazz, Object...objects) {
		// clazz only drives the cast; objects are handed to Spring as explicit arguments for
		// creating the instance.
		if (getApplicationContext().containsBean(name))
			return (T) getApplicationContext().getBean(name, objects);
		else
			return null;
	}
	public static List<Class<?>> getClassByType(String basePackage, Class c) {
		try {
			if (resourcePatternResolver == null) {
				resourcePatternResolver = new PathMatchingResourcePatternResolver();
				metadataReaderFactory = new CachingMetadataReaderFactory(resourcePatternResolver);
			}
			String packageSerchPath = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX + ClassUtils
					.convertClassNameToResourcePath(applicationContext.getEnvironment().resolveRequiredPlaceholders(basePackage)) + '/' + "**/*.class";
			Resource[] resources = resourcePatternResolver.getResources(packageSerchPath);
			List<Class<?>> list = new ArrayList<Class<?>>();
			for (Resource r : resources) {
				if(!r.exists())
					continue;
				MetadataReader metadataReader = metadataReaderFactory.getMetadataReader(r);
				Class<?> clazz = Class.forName(metadataReader.getClassMetadata().getClassName());
				if (c.isAssignableFrom(clazz))
					list.add(clazz);
			}
			return list;
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * The path is used as given, with no placeholder resolution or added prefix; an IOException
	 * prints its stack trace and yields null.
	 */
	public static Resource[] getResource(String path) {
		if (resourcePatternResolver == null) {
			resourcePatternResolver = new PathMatchingResourcePatternResolver();
			metadataReaderFactory = new CachingMetadataReaderFactory(resourcePatternResolver);
		}
		try {
			Resource[] rss=resourcePatternResolver.getResources(path);
			return rss;
		}
		catch (IOException e)
		{
			e.printStackTrace();;
			return null;
		}
	}
	public static List<Class<?>> getClassByAnnotation(String basePackage, Class c) {
		try {
			if (resourcePatternResolver == null) {
				resourcePatternResolver = new PathMatchingResourcePatternResolver();
				metadataReaderFactory = new CachingMetadataReaderFactory(resourcePatternResolver);
			}
			String packageSerchPath = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX + ClassUtils
					.convertClassNameToResourcePath(applicationContext.getEnvironment().resolveRequiredPlaceholders(basePackage)) + '/' + "**/*.class";
			Resource[] resources = resourcePatternResolver.getResources(packageSerchPath);
			List<Class<?>> list = new ArrayList<Class<?>>();
			for (Resource r : resources) {
				MetadataReader metadataReader = metadataReaderFactory.getMetadataReader(r);
				Class<?> clazz = Class.forName(metadataReader.getClassMetadata().getClassName());
				if (clazz.getAnnotation(c)!=null)
				{
					list.add(clazz);
				}
			}
			return list;
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Non-proxies come back unchanged; only one proxy layer is removed, so the result can itself
	 * be a proxy.
	 */
	public static Object getTarget(Object proxy) throws Exception {
		if (!AopUtils.isAopProxy(proxy)) {
			return proxy;
		}

		if (AopUtils.isJdkDynamicProxy(proxy)) {
			return getJdkDynamicProxyTargetObject(proxy);
		} else {
			return getCglibProxyTargetObject(proxy);
		}
	}

	/**
	 * Reads the proxy's CGLIB$CALLBACK_0 field and then that interceptor's advised field; if
	 * either name is absent, getDeclaredField throws NoSuchFieldException to the caller.
	 */
	private static Object getCglibProxyTargetObject(Object proxy) throws Exception {
		Field h = proxy.getClass().getDeclaredField("CGLIB$CALLBACK_0");
		h.setAccessible(true);
		Object dynamicAdvisedInterceptor = h.get(proxy);
		Field advised = dynamicAdvisedInterceptor.getClass().getDeclaredField("advised");
		advised.setAccessible(true);

		Object target = ((AdvisedSupport)advised
				.get(dynamicAdvisedInterceptor)).getTargetSource().getTarget();
		return target;
	}

	private static Object getJdkDynamicProxyTargetObject(Object proxy) throws Exception {
		// A JDK proxy class extends java.lang.reflect.Proxy, whose field h holds the invocation
		// handler, here cast to Spring's AopProxy.
		Field h =proxy.getClass().getSuperclass().getDeclaredField("h");
		h.setAccessible(true);
		AopProxy aopProxy = (AopProxy) h.get(proxy);

		Field advised = aopProxy.getClass().getDeclaredField("advised");

		advised.setAccessible(true);

		// The target comes from the proxy's TargetSource at call time, not from a cached
		// reference.
		Object target = ((AdvisedSupport) advised.get(aopProxy)).getTargetSource().getTarget();

		return target;
	}

	/**
	 * Builds a generic definition from the class name alone, with no properties or constructor
	 * arguments; whether an existing beanId may be replaced depends on the factory's override
	 * setting.
	 */
	public static void registerBean(String beanId,String className)
	{
		BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(className);
		BeanDefinition beanDefinition = beanDefinitionBuilder.getBeanDefinition();
		beanDefinitionRegistry.registerBeanDefinition(beanId, beanDefinition);
	}

	public static void registerBean(String beanId,BeanDefinition beanDefinition)
	{
		beanDefinitionRegistry.registerBeanDefinition(beanId, beanDefinition);
	}

	/**
	 * The factory throws NoSuchBeanDefinitionException when no definition has this id.
	 */
	public static void unregisterBean(String beanId)
	{
		beanDefinitionRegistry.removeBeanDefinition(beanId);
	}


}
