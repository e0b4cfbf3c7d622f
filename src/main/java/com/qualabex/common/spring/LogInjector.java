package com.qualabex.common.spring;

import com.qualabex.common.spring.annotations.Log;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ReflectionUtils;

/**
 * Sets every field annotated with @Log in a bean, its superclasses' fields included, to the
 * slf4j logger of the bean's class.
 */
public class LogInjector implements BeanPostProcessor {
    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) {
        ReflectionUtils.doWithFields(bean.getClass(), field -> {
            ReflectionUtils.makeAccessible(field);
            field.set(bean, LoggerFactory.getLogger(bean.getClass()));
        }, field -> field.isAnnotationPresent(Log.class));
        return bean;
    }
}
