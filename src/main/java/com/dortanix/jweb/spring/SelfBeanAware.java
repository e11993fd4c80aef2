/*
 * Lets an object receive a reference of type T to its own bean.
 */
package com.dortanix.jweb.spring;

public interface SelfBeanAware<T> {
    public void setSelfBean(T selfBean);
}
