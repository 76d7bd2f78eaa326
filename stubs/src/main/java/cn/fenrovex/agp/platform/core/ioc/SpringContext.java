// Stand-in for the maker's platform (cn.fenrovex.agp.*): the platform's object container is
// replaced by the program's Spring ApplicationContext.
package cn.fenrovex.agp.platform.core.ioc;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

/**
 * The Context over Spring's ApplicationContext. It installs itself in ContextManager when Spring
 * hands it the context. Being a BeanFactoryPostProcessor, Spring creates it before any ordinary
 * bean, so lookups already work while the other beans are built and when SmartLifecycle beans
 * start. Lookups give null when no bean matches (or, for a type, when several do).
 */
@Component
public class SpringContext implements Context, ApplicationContextAware, BeanFactoryPostProcessor {
    private static final Logger log = LoggerFactory.getLogger(SpringContext.class);

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
        ContextManager.setContext(this);
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
        // Nothing to change; see the class comment.
    }

    @Override
    public <T> T find(Class<T> cls) {
        try {
            return applicationContext.getBean(cls);
        } catch (NoUniqueBeanDefinitionException e) {
            log.warn(e.getMessage());
            return null;
        } catch (NoSuchBeanDefinitionException e) {
            return null;
        }
    }

    @Override
    public Object find(String name) {
        return exist(name) ? applicationContext.getBean(name) : null;
    }

    @Override
    public <T> T find(String name, Class<T> cls) {
        if (!exist(name) || !applicationContext.isTypeMatch(name, cls)) {
            return null;
        }
        return applicationContext.getBean(name, cls);
    }

    @Override
    public <T> List<T> findList(Class<T> cls) {
        return new ArrayList<>(applicationContext.getBeansOfType(cls).values());
    }

    @Override
    public <T> T findService(Class<T> cls) {
        return find(cls);
    }

    @Override
    public boolean exist(String name) {
        return name != null && applicationContext.containsBean(name);
    }

    @Override
    public void put(String name, Object obj) {
        ((ConfigurableApplicationContext) applicationContext).getBeanFactory().registerSingleton(name, obj);
    }

    @Override
    public void put(String name, Class<?> cls) {
        ConfigurableListableBeanFactory factory = ((ConfigurableApplicationContext) applicationContext).getBeanFactory();
        if (factory instanceof BeanDefinitionRegistry) {
            ((BeanDefinitionRegistry) factory).registerBeanDefinition(name, new RootBeanDefinition(cls));
        } else {
            factory.registerSingleton(name, BeanUtils.instantiateClass(cls));
        }
    }
}
