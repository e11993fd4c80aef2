/*
 * Gives each SelfBeanAware bean a reference to itself once it is initialized. The container
 * supplies the context through setApplicationContext, and postProcessAfterInitialization uses that
 * context to look the bean up by name when the bean is not already an AOP proxy.
 */
package com.dortanix.jweb.spring;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SelfBeanPostProcessor implements BeanPostProcessor, ApplicationContextAware {

    private ApplicationContext context;

    //关键点：把 beanfactory 当作上下文
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        if (!(bean instanceof SelfBeanAware)) {
            return bean;
        }
        // A proxy is already the outward-facing object, so it is passed as-is; a plain instance
        // instead gets whatever the context returns for its bean name.
        if (AopUtils.isAopProxy(bean)) {
            ((SelfBeanAware) bean).setSelfBean(bean);
        } else {
            ((SelfBeanAware) bean).setSelfBean(context.getBean(beanName));
        }
        return bean;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }
}
