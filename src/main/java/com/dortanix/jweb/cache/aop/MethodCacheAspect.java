/*
 * Intercepts calls as AOP advice. executeMethod sends methods marked @Cacheable through a
 * MethodCacheHandler with the shared cache, and flushMethodCache lets the handler clear entries
 * for methods marked @CacheFlush. Both wrap the resolved method in InnerMethodInvoker so the
 * handler can read the arguments and run the call. initialize must run before any advice fires,
 * since it supplies a SimpleCache and a DefaultMethodCacheHandler when none was set.
 */
package com.dortanix.jweb.cache.aop;

import com.dortanix.jweb.cache.Cache;
import com.dortanix.jweb.cache.annotation.CacheFlush;
import com.dortanix.jweb.cache.annotation.Cacheable;
import com.dortanix.jweb.cache.provider.MemcachedCache;
import com.dortanix.jweb.cache.provider.SimpleCache;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 方法级的缓存(AOP).
 * 
 * 
 */
public class MethodCacheAspect {

	private static final Logger logger = LoggerFactory
			.getLogger(MethodCacheAspect.class);

	private Cache cache;
	private MethodCacheHandler methodCacheHandler;

	/**
	 * 初始化.
	 */
	public void initialize() {
		if (cache == null) {
			cache = new SimpleCache();
		}

		if (methodCacheHandler == null) {
			methodCacheHandler = new DefaultMethodCacheHandler();
		}

		// A memcached-backed cache has its client started here; any other Cache is used as it was
		// set.
		if (cache instanceof MemcachedCache) {
			MemcachedCache memcachedCache = (MemcachedCache) cache;
			memcachedCache.initialize();
		}

		logger.info("{} initialized", getClass());
	}

	/**
	 * 销毁.
	 */
	public void destroy() {
		logger.info("{} destroyed", getClass());
	}

	/**
	 * 为标注了{@link Cacheable}注解的方法添加缓存.
	 * 
	 * @param pjp
	 * @return
	 * @throws Throwable
	 */
	public Object executeMethod(ProceedingJoinPoint pjp) throws Throwable {

		Method method = ((MethodSignature) pjp.getSignature()).getMethod();
		// The method is looked up again on the target's runtime class, so annotations on the
		// implementing class are seen, not only those on the declaring interface. getMethod finds
		// public methods only and throws NoSuchMethodException for any other.
		Method implMethod = pjp.getTarget().getClass()
				.getMethod(method.getName(), method.getParameterTypes());

		// 如果方法没有@Cacheable注释，则直接执行方法
		if (!implMethod.isAnnotationPresent(Cacheable.class)) {
			return pjp.proceed();
		}

		// 方法存在@Cacheable注释，则执行带缓存的方法

		return methodCacheHandler.handleExecute(cache, new InnerMethodInvoker(
				implMethod, pjp));
	}

	/**
	 * 清除方法级别的缓存.
	 * 
	 * @param pjp
	 * @throws Throwable
	 */
	public void flushMethodCache(JoinPoint pjp) throws Throwable {

		Method method = ((MethodSignature) pjp.getSignature()).getMethod();
		Method implMethod = pjp.getTarget().getClass()
				.getMethod(method.getName(), method.getParameterTypes());

		// 如果方法没有@CacheFlush注释，则直接返回(不清除缓存)
		if (!implMethod.isAnnotationPresent(CacheFlush.class)) {
			return;
		}

		// 方法有@CacheFlush注释，清除缓存
		methodCacheHandler.handleFlush(cache, new InnerMethodInvoker(
				implMethod, null));
	}

	public void setCache(Cache cache) {
		this.cache = cache;
	}

	public void setMethodCacheHandler(MethodCacheHandler methodCacheHandler) {
		this.methodCacheHandler = methodCacheHandler;
	}

	/**
	 * 内部方法调用.
	 * 
	 * 
	 */
	private class InnerMethodInvoker implements MethodInvoker {

		private Method method;
		private ProceedingJoinPoint pjp;

		/**
		 * pjp is null for flush invokers, so getArgs and invoke then return null and nothing is
		 * run.
		 */
		public InnerMethodInvoker(Method method, ProceedingJoinPoint pjp) {
			this.method = method;
			this.pjp = pjp;
		}

		@Override
		public Object[] getArgs() {
			if (pjp == null) {
				return null;
			}
			return pjp.getArgs();
		}

		@Override
		public Method getMethod() {
			return method;
		}

		@Override
		public Object invoke() throws Throwable {
			if (pjp == null) {
				return null;
			}
			return pjp.proceed();
		}

	}
}
