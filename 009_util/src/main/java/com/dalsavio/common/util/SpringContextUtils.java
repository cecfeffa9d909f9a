/*
 * Keeps the Spring ApplicationContext in a static field so that code outside the container can
 * look up beans. Spring creates this component and calls setApplicationContext. Before that
 * happens, every lookup returns null instead of throwing.
 */
package com.dalsavio.common.util;

import java.lang.annotation.Annotation;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SpringContextUtils implements ApplicationContextAware {

    /**
     * Static, so it is shared by the whole class loader. A later injection replaces an earlier
     * context.
     */
    private static ApplicationContext applicationContext = null;

    private static final Logger logger = LoggerFactory.getLogger(SpringContextUtils.class);

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        SpringContextUtils.applicationContext = applicationContext;

        if (isAvailable()) {
            logger.info("Spring上下文注入完成");
        }
    }

    public static final boolean isAvailable() {
        return getContext() != null;
    }

    public static final ApplicationContext getContext() {
        return applicationContext;
    }

    /**
     * Returns null only while no context is set. Once a context exists, an unknown bean name makes
     * Spring throw NoSuchBeanDefinitionException rather than return null.
     */
    public static Object getBean(String name) {
        Object object = null;
        if (isAvailable()) {
            object = getContext().getBean(name);
        }
        return object;
    }

    public static <T> T getBean(Class<T> type) {
        T t = null;
        if (isAvailable()) {
            t = getContext().getBean(type);
        }
        return t;
    }

    /**
     * A null result means no context yet. An empty map means a context exists but holds no bean of
     * that type.
     */
    public static <T> Map<String, T> getBeansOfType(Class<T> type) {
        Map<String, T> map = null;
        if (isAvailable()) {
            map = getContext().getBeansOfType(type);
        }
        return map;
    }

    public static Map<String, Object> getBeansWithAnnotation(
            Class<? extends Annotation> type) {
        Map<String, Object> map = null;
        if (isAvailable()) {
            map = getContext().getBeansWithAnnotation(type);
        }
        return map;
    }

}
