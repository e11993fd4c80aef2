package com.dortanix.jweb.cache.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * <b>Description:</b><br>
 * 可缓存 注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Cacheable {

    /**
     * @return cacheId中同命名空间(类)中的唯一标识
     */
    String id() default "";

    /**
     * @return 缓存内容的最大生存时间，默认为：60 * 60 * 12 = 12hours
     */
    long expiry() default 60 * 60 * 12;

    /**
     * @return 最大生存时间的单位，默认为：秒
     */
    TimeUnit timeUnit() default TimeUnit.SECONDS;

    /**
     * @return 缓存过期之后，再次更新缓存内容的方式：
     * true,过期后使用异步方式重新读取数据并更新缓存（这种情况下，缓存过期后会有两次数据库操作）
     * false,过期后使用同步方式重新读取数据并更新缓存
     */
    boolean updateAsync() default true;
}
