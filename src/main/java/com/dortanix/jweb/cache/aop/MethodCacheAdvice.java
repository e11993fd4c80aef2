/*
 * Intercepts AOP method calls and routes them to a MethodCacheHandler: Cacheable methods go to
 * handleExecute, CacheFlush methods to handleFlush, and others proceed unchanged. Annotations are
 * read from the target class's own public method, found by name and parameter types, since the
 * invoked method may be an interface method without them. initialize must run before invoke, to
 * supply a SimpleCache and a DefaultMethodCacheHandler when none were set.
 */
package com.dortanix.jweb.cache.aop;

import com.dortanix.jweb.cache.Cache;
import com.dortanix.jweb.cache.annotation.CacheFlush;
import com.dortanix.jweb.cache.annotation.Cacheable;
import com.dortanix.jweb.cache.provider.MemcachedCache;
import com.dortanix.jweb.cache.provider.SimpleCache;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Description:</b><br>
 * 方法缓存处理器
 */
public class MethodCacheAdvice implements MethodInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(MethodCacheAdvice.class);

    private Cache cache;
    private MethodCacheHandler methodCacheHandler;
    /**
     * Maps each invoked method to its resolved implementation. Only annotated methods are stored,
     * so unannotated ones are resolved again on every call.
     */
    private ConcurrentMap<Method, Method> methodMap;

    public MethodCacheAdvice() {
        methodMap = new ConcurrentHashMap<Method, Method>();
    }

    /**
     * Setters must be called before this to take effect. Only a MemcachedCache gets its initialize
     * called here; other caches are used as given.
     */
    public void initialize() {
        if (cache == null) {
            cache = new SimpleCache();
        }

        if (methodCacheHandler == null) {
            methodCacheHandler = new DefaultMethodCacheHandler();
        }

        if (cache instanceof MemcachedCache) {
            MemcachedCache memcachedCache = (MemcachedCache) cache;
            memcachedCache.initialize();
        }
        logger.info("{} initialized", this.getClass());
    }

    /**
     * Clears only the method map. The cache and the handler are not destroyed here.
     */
    public void destroy() {
        methodMap.clear();
        logger.info("{} destroyed", this.getClass());
    }

    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        Method method = methodInvocation.getMethod();
        // Keyed by the invoked method alone, so different targets reached through one interface
        // method share whichever implementation was stored first.
        Method implMethod = methodMap.get(method);
        if (implMethod == null) {
            //执行类实现的方法，而不是执行接口的方法
            // The target's own class, whatever its toString() gives and whichever loader loaded it.
            Class<?> targetClass = methodInvocation.getThis().getClass();
            //使用缓存的方式执行类的方法
            implMethod = targetClass.getMethod(method.getName(), method.getParameterTypes());
        }

        if (implMethod.isAnnotationPresent(Cacheable.class)) {
            if (methodMap.get(method) == null) {
                // On a race, the mapping stored first wins and is used for this call too.
                Method preImplMethod = methodMap.putIfAbsent(method, implMethod);
                if (preImplMethod != null) {
                    implMethod = preImplMethod;
                }
                logger.trace("Put method-implMethod into methodMap:\nmethod={}\nimplMethod={}", method, implMethod);
            }
            // A new InnerMethodInvoker per call carries the resolved method for annotations and
            // key building, plus the live invocation for proceeding.
            return methodCacheHandler.handleExecute(cache, new InnerMethodInvoker(implMethod, methodInvocation));
        } else if (implMethod.isAnnotationPresent(CacheFlush.class)) {
            if (methodMap.get(method) == null) {
                Method preImplMethod = methodMap.putIfAbsent(method, implMethod);
                if (preImplMethod != null) {
                    implMethod = preImplMethod;
                }
                logger.trace("Put method-implMethod into methodMap:\nmethod={}\nimplMethod={}", method, implMethod);
            }
            return methodCacheHandler.handleFlush(cache, new InnerMethodInvoker(implMethod, methodInvocation));
        } else {
            return methodInvocation.proceed();
        }
    }

    public void setCache(Cache cache) {
        this.cache = cache;
    }

    public void setMethodCacheHandler(MethodCacheHandler methodCacheHandler) {
        this.methodCacheHandler = methodCacheHandler;
    }

    /**
     * getMethod returns the implementation method, while getArgs and invoke use the original AOP
     * invocation.
     */
    private class InnerMethodInvoker implements MethodInvoker {

        private Method method;
        private MethodInvocation invocation;

        public InnerMethodInvoker(Method method, MethodInvocation invocation) {
            this.method = method;
            this.invocation = invocation;
        }

        public Object[] getArgs() {
            return invocation.getArguments();
        }

        public Method getMethod() {
            return method;
        }

        /**
         * Proceeds down the interceptor chain. The handlers call it to run the real method on a
         * miss, a reload or a flush.
         */
        public Object invoke() throws Throwable {
            return invocation.proceed();
        }
    }

}
