package com.dortanix.jweb.cache.aop;

import com.dortanix.jweb.cache.Cache;

/**
 * 用来处理方法级的缓存.
 * 
 * 
 */
public interface MethodCacheHandler {

	/**
	 * 处理执行方法(需要缓存).
	 * 
	 * @param cache
	 * @param invoker
	 * @return
	 * @throws Throwable
	 */
	public Object handleExecute(Cache cache, MethodInvoker invoker)
			throws Throwable;

	/**
	 * 清除缓存(需要缓存).
	 * 
	 * @param cache
	 * @param invoker
	 * @return
	 * @throws Throwable
	 */
	public Object handleFlush(Cache cache, MethodInvoker invoker)
			throws Throwable;

}
