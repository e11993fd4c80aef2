/*
 * Gives a cache handler a method, its arguments and a way to run it.
 */
package com.dortanix.jweb.cache.aop;

import java.lang.reflect.Method;

/**
 * 方法调用者.
 * 
 * 
 */
public interface MethodInvoker {

	public Object[] getArgs();

	public Method getMethod();

	public Object invoke() throws Throwable;
}
