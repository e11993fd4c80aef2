/*
 * Serves calls to Cacheable methods from a Cache and drops their entries when a CacheFlush method
 * runs. handleExecute hashes the cacheId or signature plus arguments into a cache key and records
 * that key under the declaring class and cacheId in namespace2CacheIdMap. It then returns the
 * cached value or invokes the method and stores the result. Plain values are filled under a
 * striped read-write lock, while expired CacheObject wrappers are still served as one thread,
 * picked by adding a mutex key to the cache, refreshes them on a background pool. handleFlush
 * invokes its method first and then removes only keys recorded in the shared map.
 */
package com.dortanix.jweb.cache.aop;

import com.dortanix.jweb.cache.Cache;
import com.dortanix.jweb.cache.CacheObject;
import com.dortanix.jweb.cache.annotation.CacheFlush;
import com.dortanix.jweb.cache.annotation.Cacheable;
import com.dortanix.jweb.cache.annotation.ExtId;
import com.dortanix.jweb.utils.SecurityUtils;
import com.dortanix.jweb.utils.concurrent.NamedThreadFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认的方法缓存处理器.
 */
public class DefaultMethodCacheHandler implements MethodCacheHandler {

    private static final Logger logger = LoggerFactory.getLogger(DefaultMethodCacheHandler.class);

    /**
     * Prepended to a cache key to form the mutex key whose successful add decides which caller
     * refreshes an expired wrapper.
     */
    private static final String MUTEX_KEY_PREFIX = DefaultMethodCacheHandler.class.getName() + ".mutex.key.";
    /**
     * A cacheIds entry equal to this clears every recorded cacheId of the class. It is also the
     * only entry used when the annotation lists none.
     */
    private static final String ALL_CACHE_IDS = "*";


    /**
     * 用于更新过期缓存的线程池信息
     */
    private static final int EXECUTOR_CORE_POOL_SIZE = Math.min(10, Runtime.getRuntime().availableProcessors());
    /**
     * Core and max sizes are equal: 4 on a four-processor host, and 10 on a sixteen-processor one,
     * since min(10, 16) = 10.
     */
    private static final int EXECUTOR_MAX_POOL_SIZE = Math.min(10, Runtime.getRuntime().availableProcessors());
    /**
     * In seconds. It also applies to core threads because allowCoreThreadTimeOut is set in the
     * constructor.
     */
    private static final int EXECUTOR_KEEP_ALIVE_TIME = 60;

    /**
     * 空间路径 与 缓存ID 的映射关系
     */
    private ConcurrentMap<String, ConcurrentMap<String, Set<String>>> namespace2CacheIdMap;
    /**
     * Lock pairs picked by the cache key's hash, so a miss holds up only the calls whose keys share
     * its pair, not every other cached call.
     */
    private static final int LOCK_STRIPES = 256;
    /**
     * One ReentrantReadWriteLock per stripe, all built in the constructor. handleDirectValue picks
     * a stripe from the cache key's hash.
     */
    private ReadWriteLock[] readWriteLocks;
    /**
     * Runs the background reloads of expired CacheObject entries submitted by handleWrapperValue.
     * destroy shuts it down.
     */
    private ExecutorService cacheFlushThreadPool;

    /**
     * Every handler instance builds its own key map, locks and pool, so keys recorded by one
     * instance can be flushed only through that same instance.
     */
    public DefaultMethodCacheHandler() {
        // Keyed by Class.toString() of the declaring class, e.g. "class a.b.Foo". Each value maps
        // a cacheId to the MD5 cache keys seen on reads since they were last flushed, which is all
        // handleFlush can remove.
        namespace2CacheIdMap = new ConcurrentHashMap<String, ConcurrentMap<String, Set<String>>>();
        readWriteLocks = new ReadWriteLock[LOCK_STRIPES];
        for (int i = 0; i < LOCK_STRIPES; i++) {
            readWriteLocks[i] = new ReentrantReadWriteLock();
        }
        //线程池不空闲时，最多只有10个线程满负荷运行
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
                //LinkedBlockingQueue无界队列只会用到core大小的线程，所以core与max相同，空闲的core线程也会超时退出
                EXECUTOR_CORE_POOL_SIZE, EXECUTOR_MAX_POOL_SIZE, //核心线程数、最大线程数
                EXECUTOR_KEEP_ALIVE_TIME, TimeUnit.SECONDS, //线程空闲时间
                new LinkedBlockingQueue<Runnable>(), //待运行的任务管理队列
                new NamedThreadFactory("MethodCacheFlushService"));
        // Idle core threads exit after the keep-alive, so a handler with no pending refreshes
        // holds no pool threads.
        threadPool.allowCoreThreadTimeOut(true);
        cacheFlushThreadPool = threadPool;
    }

    /**
     * Forgets every recorded key without removing the entries from the Cache, so later flushes
     * find nothing until reads record keys again. shutdown lets queued refresh tasks finish but
     * accepts no new ones.
     */
    public void destroy() {
        namespace2CacheIdMap.clear();
        cacheFlushThreadPool.shutdown();
        logger.info("{} destroyed", getClass());
    }

    @Override
    public Object handleExecute(final Cache cache, final MethodInvoker methodInvoker) throws Throwable {
        // Used only to report elapsed milliseconds in the log helpers.
        final long startTime = System.currentTimeMillis();

        final Method method = methodInvoker.getMethod();
        logger.trace("Cacheable method[{}]", method);

        ConcurrentMap<String, Set<String>> cacheIdMap = getCacheIdMapFromNamespace(method);

        Cacheable cacheable = method.getAnnotation(Cacheable.class);
        // Without an id, the generic signature is the cacheId, e.g. "public java.lang.String
        // a.b.Foo.find(int)". A flush must then name that exact string.
        final String cacheId = StringUtils.isEmpty(cacheable.id()) ? method.toGenericString() : cacheable.id();
        Set<String> cacheKeySet = cacheIdMap.get(cacheId);
        // On a race, putIfAbsent keeps one set and the loser adopts it, so no key is recorded into
        // a set the map doesn't hold.
        if (cacheKeySet == null) {
            cacheKeySet = new ConcurrentSkipListSet<String>();
            Set<String> previous = cacheIdMap.putIfAbsent(cacheId, cacheKeySet);
            if (previous != null) {
                cacheKeySet = previous;
            }
        }
        final String cacheKey = generateCacheKey(method, methodInvoker.getArgs());
        // The key is recorded before the lookup, even if nothing ends up cached, and again after
        // the call, in case a flush took it out of this set meanwhile. Flushing takes out the keys
        // it removes.
        cacheKeySet.add(cacheKey);
        // null means either a miss or a provider error, and both lead to the method being invoked.
        Object cacheValue = getCacheValue(method, cacheKey, cache);
        try {
            // A CacheObject shows the entry was stored with updateAsync true. A null or any other
            // value takes the plain path.
            if (cacheValue instanceof CacheObject) {
                return handleWrapperValue(startTime, methodInvoker, cacheable, cacheKey, (CacheObject) cacheValue, cache);
            } else {
                return handleDirectValue(startTime, methodInvoker, cacheable, cacheKey, cacheValue, cache);
            }
        } finally {
            cacheKeySet.add(cacheKey);
        }
    }

    @Override
    public Object handleFlush(Cache cache, MethodInvoker methodInvoker) throws Throwable {
        final long startTime = System.currentTimeMillis();

        Method method = methodInvoker.getMethod();
        logger.trace("CacheFlush method[{}]", method);

        // An empty cacheIds array is replaced by the single wildcard, so a bare CacheFlush clears
        // the whole class.
        CacheFlush cacheFlush = method.getAnnotation(CacheFlush.class);
        String[] cacheIds = cacheFlush.cacheIds();
        if (cacheIds == null || cacheIds.length == 0) {
            cacheIds = new String[]{ALL_CACHE_IDS};
        }
        // The method runs before any removal. If it throws, the exception propagates and nothing
        // is flushed.
        Object retVal = methodInvoker.invoke();

        // Uses the same Class.toString() key as handleExecute, so only cacheIds recorded for the
        // flush method's own declaring class can be reached.
        ConcurrentMap<String, Set<String>> cacheIdMap = namespace2CacheIdMap.get(method.getDeclaringClass().toString());
        if (cacheIdMap == null || cacheIdMap.isEmpty()) {
            long elapsed = System.currentTimeMillis() - startTime;
            logger.debug("Execute flush method[{}] elapsed {} ms with no cache flushed", method.getName(), elapsed);
            return retVal;
        }

        // Built with no cacheId prefix; each listed cacheId is prepended to it below.
        String extId = checkMethodArgsExtIdToStringWhenFlush(method, methodInvoker.getArgs());

        for (String cacheId : cacheIds) {
            // The wildcard empties every recorded set of the class and then breaks, so any
            // cacheIds listed after it are not looked at.
            if (ALL_CACHE_IDS.equals(cacheId)) {
                for (Map.Entry<String, Set<String>> entry : cacheIdMap.entrySet()) {
                    Set<String> cacheKeySet = entry.getValue();
                    if (cacheKeySet != null) {
                        // ConcurrentSkipListSet iterators tolerate removal during iteration. A key
                        // added by a concurrent read may or may not be visited.
                        for (String cacheKey : cacheKeySet) {
                            cacheKeySet.remove(cacheKey);
                            cache.remove(cacheKey);
                        }
                    }
                }
                logFlushMethodCache(startTime, method, cacheId, cacheIdMap.values(), cache);
                break;
            }
            // An id with no recorded set was never read through handleExecute since the last
            // reset, so there is nothing to remove and only a debug line is written.
            Set<String> cacheKeySet = cacheIdMap.get(cacheId);
            if (cacheKeySet == null) {
                logFlushMethodCache(startTime, method, cacheId, cache);
                continue;
            }
            // With ExtId values, only MD5(cacheId + extId) is removed, e.g. id "user" and arg "42"
            // give MD5("user2:42"). This matches a key from generateCacheKey only when the
            // @Cacheable's cacheId equals this cacheId and the ExtId values appear in the same
            // order. Keys built from the full signature and all arguments are not reached here.
            if (!StringUtils.isEmpty(extId)) {
                String cacheKey = SecurityUtils.encodeByMD5(cacheId + extId);
                cacheKeySet.remove(cacheKey);
                cache.remove(cacheKey);
            } else {
                for (String cacheKey : cacheKeySet) {
                    cacheKeySet.remove(cacheKey);
                    cache.remove(cacheKey);
                }
            }
            // Logs the set after removal, so it shows what remains, e.g. keys added concurrently.
            logFlushMethodCache(startTime, method, cacheId, cacheKeySet, cache);
        }
        return retVal;
    }

    /**
     * With usable ExtId args the key is the cacheId (the Cacheable id, or the generic signature when
     * the id is empty) followed by those values. Otherwise it is the generic signature plus every
     * argument. Each value is written after its length, e.g. "2:ab1:c", so ("ab","c") and
     * ("a","bc") give different keys.
     */
    private String generateCacheKey(Method method, Object[] args) {
        String key = checkMethodArgsExtIdToString(method, args);
        if (StringUtils.isEmpty(key)) {
            StringBuilder methodWithArgs = new StringBuilder(method.toGenericString());
            methodWithArgs.append(methodArgsToString(args));
            key = methodWithArgs.toString();
        }
        // The readable key is passed through SecurityUtils.encodeByMD5, and only the result is
        // stored in the recorded sets and the Cache.
        String cacheKey = SecurityUtils.encodeByMD5(key);
        logger.info("Generate cacheKey: MD5({}) -> {}", key, cacheKey);
        return cacheKey;
    }

    /**
     * Returns the per-class map for the method's declaring class. putIfAbsent makes concurrent
     * first calls for one class share a single map.
     */
    private ConcurrentMap<String, Set<String>> getCacheIdMapFromNamespace(Method method) {
        String cachedClass = method.getDeclaringClass().toString();
        ConcurrentMap<String, Set<String>> cacheIdMap = namespace2CacheIdMap.get(cachedClass);
        if (cacheIdMap == null) {
            cacheIdMap = new ConcurrentHashMap<String, Set<String>>();
            ConcurrentMap<String, Set<String>> previous = namespace2CacheIdMap.putIfAbsent(cachedClass, cacheIdMap);
            if (previous != null) {
                cacheIdMap = previous;
            }
        }
        return cacheIdMap;
    }

    /**
     * Provider exceptions are logged and turned into null, so a failing cache falls back to
     * invoking the method instead of failing the call.
     */
    private Object getCacheValue(Method method, String cacheKey, Cache cache) {
        Object retVal = null;
        try {
            retVal = cache.get(cacheKey);
        } catch (Exception e) {
            logger.error("Get returnValue from cache error[method=" + method.toGenericString() + ", provider=" + cache
                    + "]", e);
        }
        return retVal;
    }

    /**
     * Returns the cached value on a hit, or loads it on a miss. Threads waiting on the write lock
     * re-read the cache first, so a value the previous holder stored is returned without invoking
     * the method again.
     */
    private Object handleDirectValue(final long startTime, final MethodInvoker methodInvoker, final Cacheable cacheable,
                                     final String cacheKey, Object cacheValue, final Cache cache) throws Throwable {
        final Method method = methodInvoker.getMethod();
        // Hits are read under the read lock of the key's pair. Misses load under its write lock so
        // only one thread at a time invokes a method to fill that key.
        ReadWriteLock readWriteLock = readWriteLocks[(cacheKey.hashCode() & Integer.MAX_VALUE) % LOCK_STRIPES];
        Lock readLock = readWriteLock.readLock(), writeLock = readWriteLock.writeLock();
        readLock.lock();
        try {
            if (cacheValue == null) {//获取不到缓存内容
                // A ReentrantReadWriteLock cannot upgrade read to write, so the read lock is
                // dropped first. Another thread may fill the key in that gap, which the re-read
                // below catches.
                readLock.unlock();
                writeLock.lock();
                try {
                    cacheValue = getCacheValue(method, cacheKey, cache);
                    if (cacheValue == null) {
                        cacheValue = invokeMethodAndCache(startTime, methodInvoker, method, cacheable, cacheKey, cache);
                    } else {
                        logGetValueFromCache(startTime, method, cacheKey, cache);
                    }
                } finally {
                    // Taking the read lock before releasing the write lock is a permitted
                    // downgrade. It leaves the outer finally a read lock to release even when the
                    // invoke threw.
                    try {
                        readLock.lock();
                    } finally {
                        writeLock.unlock();
                    }
                }
            } else {
                logGetValueFromCache(startTime, method, cacheKey, cache);
            }
        } finally {
            readLock.unlock();
        }
        // A value re-read under the write lock may be a wrapper stored by another caller, so it is
        // unwrapped here too.
        return cacheValue instanceof CacheObject ? ((CacheObject) cacheValue).getValue() : cacheValue;
    }

    /**
     * Returns the wrapped value, even when expired. Only a caller that wins the mutex add re-reads
     * the entry and, if it is still expired, hands the reload to the pool; the others return the
     * stale value at once.
     */
    private Object handleWrapperValue(final long startTime, final MethodInvoker methodInvoker, final Cacheable cacheable, final String cacheKey,
                                      CacheObject cacheObject, final Cache cache) throws Throwable {
        final Method method = methodInvoker.getMethod();
        if (cacheObject.isExpired()) {
            logger.trace("Cache(key={}) is expired", cacheKey);
            final String mutexKey = MUTEX_KEY_PREFIX + cacheKey;
            /**
             * 利用add获取FlushCache的独占锁
             */
            boolean isAdded = cache.add(mutexKey, "", 30, TimeUnit.SECONDS);
            if (isAdded) {//只有一个线程会获得锁，其他线程直接返回过期值
                logger.trace("CacheFlushLock is got");
                /**
                 * 获取FlushCache的独占锁之后，再次检测缓存值是否过期
                 */
                Object cacheValue = getCacheValue(method, cacheKey, cache);
                cacheObject = (CacheObject) cacheValue;
                // The entry vanished, e.g. through a flush, so loading falls to the synchronous
                // path. The mutex key is left to its 30-second timeout here.
                if (cacheObject == null) {
                    return handleDirectValue(startTime, methodInvoker, cacheable, cacheKey, cacheObject, cache);
                } else if (cacheObject.isExpired()) {
                    /**
                     * 再次获得已过期的缓存值，那么就执行FlushTask
                     */
                    cacheFlushThreadPool.submit(new Runnable() {
                        public void run() {
                            try {
                                invokeMethodAndCache(startTime, methodInvoker, method, cacheable, cacheKey, cache);
                            } catch (Throwable e) {
                                logger.error("invokeMethodAndCache error[method=" + method.toGenericString() + ", provider=" + cache
                                        + "]", e);
                            } finally {
                                cache.remove(mutexKey);
                                logger.trace("CacheFlushLock is released");
                            }
                        }
                    });
                    logger.trace("CacheFlushTask is submitted");
                } else {
                    // Another caller already refreshed the entry, so the mutex is released and the
                    // fresh wrapper's value is returned below.
                    cache.remove(mutexKey);
                    logger.trace("Cache is already updated by another thread");
                    logger.trace("CacheFlushLock is released");
                }
            }
        }
        logGetValueFromCache(startTime, method, cacheKey, cache);
        // The value of the wrapper read last, which is stale when a refresh was just submitted.
        return cacheObject.getValue();
    }

    /**
     * Exceptions from the method itself propagate, and nothing is stored. Failures while storing
     * are only logged, so the caller still gets the result.
     */
    private Object invokeMethodAndCache(long startTime, MethodInvoker methodInvoker, Method method, Cacheable cacheable,
                                        String cacheKey, Cache cache) throws Throwable {
        Object retVal = methodInvoker.invoke();
        try {
            long cacheExpiry = cacheable.expiry();
            Object cacheValue = null;
            // With updateAsync, the provider entry gets timeout 0 and the real lifetime lives in
            // the wrapper as milliseconds. The default 43200 seconds becomes 43,200,000 ms, which
            // isExpired is then checked against.
            if (cacheable.updateAsync()) {//异步更新缓存内容
                //原先有效期设置给封装对象，在无需封装对象时，有效期设置为不过期
                cacheExpiry = 0;
                CacheObject cacheObject = new CacheObject();
                //封装对象的创建时间
                cacheObject.setCreationTime(System.currentTimeMillis());
                cacheObject.setExpiryTime(cacheable.timeUnit().toMillis(cacheable.expiry()));
                cacheObject.setValue(retVal);
                cacheValue = cacheObject;
            } else {//同步更新缓存内容或缓存永不过期
                cacheValue = retVal;
            }
            // cacheExpiry is 0 for wrappers, so the annotation's unit matters only on the plain
            // path, e.g. 30 MINUTES.
            cache.put(cacheKey, cacheValue, cacheExpiry, cacheable.timeUnit());
            logPutMethodCache(startTime, method, cacheKey, cache);
        } catch (Exception e) {
            logger.error("Put returnValue into cache error[method=" + method.toGenericString() + ", provider=" + cache
                    + "]", e);
        }
        return retVal;
    }

    /**
     * 打印缓存无法刷新的日志信息
     *
     * @param startTime
     * @param method
     * @param cacheId
     * @param cache
     */
    private void logFlushMethodCache(long startTime, Method method, String cacheId, Cache cache) {
        // The log text and elapsed time are built only when debug logging is enabled.
        if (logger.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - startTime;

            StringBuilder debugLog = new StringBuilder();
            debugLog.append("! Method cache can't be flushed, because the cacheKeys doesn't exist\n");
            debugLog.append("--------------------------------------------------------------------\n");
            debugLog.append("flushMethod: " + method.toGenericString() + "\n");
            debugLog.append("cacheId: " + cacheId + "\n");
            debugLog.append("cacheProvider: " + cache + "\n");

            logger.debug("Execute flush method[{}] elapsed {} ms.\n{}", new Object[]{method.getName(), elapsed, debugLog});
        }
    }

    private void logFlushMethodCache(long startTime, Method method, String cacheId, Object cacheKeys, Cache cache) {
        if (logger.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - startTime;

            StringBuilder debugLog = new StringBuilder();
            debugLog.append("* Method cache is flushed\n");
            debugLog.append("-------------------------\n");
            debugLog.append("flushMethod: " + method.toGenericString() + "\n");
            debugLog.append("cacheId: " + cacheId + "\n");
            debugLog.append("cacheKeys: " + cacheKeys + "\n");
            debugLog.append("cacheProvider: " + cache + "\n");

            logger.debug("Execute flush method[{}] elapsed {} ms.\n{}", new Object[]{method.getName(), elapsed, debugLog});
        }
    }

    /**
     * 打印从缓存中取值的日志信息
     *
     * @param startTime
     * @param method
     * @param cacheKey
     * @param cache
     */
    private void logGetValueFromCache(long startTime, Method method, String cacheKey, Cache cache) {
        // Guarded on debug but written at trace level, so the message appears only when trace is
        // enabled.
        if (logger.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - startTime;

            StringBuilder debugLog = new StringBuilder();
            debugLog.append("- Get method returnValue from cache\n");
            debugLog.append("-----------------------------------\n");
            debugLog.append("cachedMethod: " + method.toGenericString() + "\n");
            debugLog.append("cacheKey: " + cacheKey + "\n");
            debugLog.append("cacheProvider: " + cache + "\n");

            logger.trace("Execute method[{}] elapsed {} ms.\n{}", new Object[]{method.getName(), elapsed, debugLog});
        }
    }

    /**
     * 打印放入缓存中的日志信息
     *
     * @param startTime
     * @param method
     * @param cacheKey
     * @param cache
     */
    private void logPutMethodCache(long startTime, Method method, String cacheKey, Cache cache) {
        if (logger.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - startTime;
            StringBuilder debugLog = new StringBuilder();
            debugLog.append("+ Put method returnValue into Cache\n");
            debugLog.append("-----------------------------------\n");
            debugLog.append("cachedMethod: " + method.toGenericString() + "\n");
            debugLog.append("cacheKey: " + cacheKey + "\n");
            debugLog.append("cacheProvider: " + cache + "\n");

            logger.debug("Execute method[{}] elapsed {} ms.\n{}", new Object[]{method.getName(), elapsed, debugLog});
        }
    }

    /**
     * 方法参数的字符串化
     *
     * @param args
     * @return 返回方法参数的字符串形式
     */
    private String methodArgsToString(Object[] args) {
        // Null arguments and empty arrays are written as "-", and each other value after its
        // length, so f(null, "a") and f("a", null) differ. Non-text arguments are rendered from
        // their field values by reflection.
        if (null == args) {
            // null args add an empty suffix, so the key is the generic signature alone.
            return "";
        }
        StringBuilder methodArgs = new StringBuilder();
        for (Object object : args) {
            if (null == object
                    || (object.getClass().isArray() && Array.getLength(object) == 0)) {
                methodArgs.append('-');
                continue;
            }
            // CharSequence arguments are used as-is. Other arguments go through reflectionToString
            // in SIMPLE_STYLE, which lists field values without field names.
            String value = (object instanceof CharSequence) ? object.toString()
                    : ToStringBuilder.reflectionToString(object, ToStringStyle.SIMPLE_STYLE);
            methodArgs.append(value.length()).append(':').append(value);
        }
        return methodArgs.toString();
    }

    /**
     * 将在方法参数中明确指明的 扩展ID 用于最终CacheKey
     *
     * @param args
     * @return
     */
    private String checkMethodArgsExtIdToString(Method method, Object[] args) {
        // One entry per declared parameter, so index i pairs each parameter's annotations with
        // args[i].
        Annotation[][] pAnnotations = method.getParameterAnnotations();
        if (pAnnotations == null || pAnnotations.length == 0) {
            return "";
        }
        if (null == args) {
            return "";
        }
        StringBuilder methodArgs = new StringBuilder();
        for (int i = 0; i < pAnnotations.length; i++) {
            for (int j = 0; j < pAnnotations[i].length; j++) {
                if (pAnnotations[i][j].annotationType() == ExtId.class) {
                    Object object = args[i];
                    if (null == object
                            || (object.getClass().isArray() && Array.getLength(object) == 0)) {
                        // Null or empty-array ExtId arguments are left out. A call whose ExtId
                        // arguments are all null therefore falls back to the full-signature key.
                        continue;
                    }
                    // Written after its length, as in methodArgsToString.
                    String value = (object instanceof CharSequence) ? object.toString()
                            : ToStringBuilder.reflectionToString(object, ToStringStyle.SIMPLE_STYLE);
                    methodArgs.append(value.length()).append(':').append(value);
                }
            }
        }
        // The cacheId (the Cacheable id, or the generic signature when it is empty) is prefixed only
        // when some ExtId value was found. An empty result makes generateCacheKey fall back to the
        // full signature.
        if (!StringUtils.isEmpty(methodArgs.toString())) {
            Cacheable cacheable = method.getAnnotation(Cacheable.class);
            methodArgs.insert(0, StringUtils.isEmpty(cacheable.id()) ? method.toGenericString() : cacheable.id());
        }
        return methodArgs.toString();
    }

    /**
     * 将在方法参数中明确指明的 扩展ID 用于最终CacheKey
     *
     * @param args
     * @return
     */
    private String checkMethodArgsExtIdToStringWhenFlush(Method method, Object[] args) {
        // Builds the same length-prefixed ExtId string as checkMethodArgsExtIdToString, but from
        // the flush method's own parameters and with no cacheId in front.
        Annotation[][] pAnnotations = method.getParameterAnnotations();
        if (pAnnotations == null || pAnnotations.length == 0) {
            return "";
        }
        if (null == args) {
            return "";
        }
        StringBuilder methodArgs = new StringBuilder();
        for (int i = 0; i < pAnnotations.length; i++) {
            for (int j = 0; j < pAnnotations[i].length; j++) {
                if (pAnnotations[i][j].annotationType() == ExtId.class) {
                    Object object = args[i];
                    if (null == object
                            || (object.getClass().isArray() && Array.getLength(object) == 0)) {
                        continue;
                    }
                    // Written after its length, as in methodArgsToString.
                    String value = (object instanceof CharSequence) ? object.toString()
                            : ToStringBuilder.reflectionToString(object, ToStringStyle.SIMPLE_STYLE);
                    methodArgs.append(value.length()).append(':').append(value);
                }
            }
        }
        // An empty result, e.g. no ExtId parameters or all of them null, makes handleFlush remove
        // every key recorded under each listed cacheId.
        return methodArgs.toString();
    }
}
