package com.dortanix.jweb.cache;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 缓存接口或API.
 */
public interface Cache {

    /**
     * 获取指定 Key 对应的 Value.
     *
     * @param key 指定的 Key
     * @return key对应的 Value， 或者 null
     */
    Object get(String key);

    /**
     * 如果 Key 不存在则 Add 成功，并且将其 Value 设置为指定值.
     *
     * @param key    缓存的 Key
     * @param object 缓存的 Value
     * @return 如果 Key 不存在则添加成功返回 true, 否则返回 false
     */
    boolean add(String key, Object object);

    /**
     * 如果 Key 不存在则 Add 成功，并且将其 Value 设置为指定值.
     *
     * @param key        缓存的 Key
     * @param object     缓存的 Value
     * @param expiration 该缓存的到期时间
     * @return 如果 Key 不存在则添加成功返回 true, 否则返回 false
     */
    boolean add(String key, Object object, Date expiration);

    /**
     * 如果 Key 不存在则 Add 成功，并且将其 Value 设置为指定值.
     *
     * @param key        缓存的 Key
     * @param object     缓存的 Value
     * @param timeout    该缓存的最大缓存时间
     * @param timeUnit      最大缓存时间的单位
     * @return 如果 Key 不存在则添加成功返回 true, 否则返回 false
     */
    boolean add(String key, Object object, long timeout, TimeUnit timeUnit);

    /**
     * 将指定 Key 的 Value 设置为该指定值.
     *
     * @param key    缓存的 Key
     * @param object 缓存的值
     */
    void put(String key, Object object);

    /**
     * 将指定 Key 的 Value 设置为该指定值.
     *
     * @param key        缓存的 Key
     * @param object     缓存的值
     * @param expiration 该缓存的到期时间
     */
    void put(String key, Object object, Date expiration);

    /**
     * 将指定 Key 的 Value 设置为该指定值.
     *
     * @param key     缓存的 Key
     * @param object  缓存的值
     * @param timeout 该缓存的最大缓存时间
     * @param timeUnit   最大缓存时间的单位
     */
    void put(String key, Object object, long timeout, TimeUnit timeUnit);

    /**
     * 从缓存中删除指定的 Key-Value
     *
     * @param key 指定的 Key
     */
    void remove(String key);

    /**
     * 对 Key 对应的 Numeric Value 进行原子自增.
     *
     * @param key 指定的 Key
     * @param delta    自增的差值
     * @return 差值 自增 操作后的值
     */
    long incr(String key, long delta);

    /**
     * 对 Key 对应的 Numeric Value 进行原子自增.
     *
     * @param key 指定的 Key
     * @param delta 自增的差值
     * @param defaultValue 如果之前Value不存在时的默认值
     * @return 差值 自增 操作后的值
     */
    long incr(String key, long delta, long defaultValue);

    /**
     * 对 Key 对应的 Numeric Value 进行原子自增.
     *
     * @param key 指定的 Key
     * @param delta  自增的差值
     * @param timeout 该缓存的最大缓存时间
     * @param timeUnit   最大缓存时间的单位
     * @return 差值 自增 操作后的值
     */
    long incr(String key, long delta, long timeout, TimeUnit timeUnit);

    /**
     * 对 Key 对应的 Numeric Value 进行原子自增.
     *
     * @param key 指定的 Key
     * @param delta  自增的差值
     * @param defaultValue 如果之前Value不存在时的默认值
     * @param timeout 该缓存的最大缓存时间
     * @param timeUnit   最大缓存时间的单位
     * @return 差值 自增 操作后的值
     */
    long incr(String key, long delta, long defaultValue, long timeout, TimeUnit timeUnit);

    /**
     * 对 Key 对应的 Numeric Value 进行原子自减.
     *
     * @param key 指定的 Key
     * @param delta 自减的差值
     * @return 差值 自减 操作后的值
     */
    long decr(String key, long delta);

    /**
     * 对 Key 对应的 Numeric Value 进行原子自减.
     *
     * @param key 指定的 Key
     * @param delta   自减的差值
     * @param defaultValue 如果之前Value不存在时的默认值
     * @return 差值 自减 操作后的值
     */
    long decr(String key, long delta, long defaultValue);

    /**
     * 对 Key 对应的 Numeric Value 进行原子自减.
     *
     * @param key     指定的 Key
     * @param delta   自减的差值
     * @param timeout 该缓存的最大缓存时间
     * @param timeUnit   最大缓存时间的单位
     * @return 差值 自减 操作后的值
     */
    long decr(String key, long delta, long timeout, TimeUnit timeUnit);

    /**
     * 对 Key 对应的 Numeric Value 进行原子自减.
     *
     * @param key     指定的 Key
     * @param delta   自减的差值
     * @param defaultValue 如果之前Value不存在时的默认值
     * @param timeout 该缓存的最大缓存时间
     * @param timeUnit   最大缓存时间的单位
     * @return 差值 自减 操作后的值
     */
    long decr(String key, long delta, long defaultValue, long timeout, TimeUnit timeUnit);

    /**
     * 将所有缓存数据都清空.
     */
    void flushAll();

    /**
     * 销毁Cache操作所持有的资源.
     */
    void destroy();

}
