/*
 * Marks a method that, after it runs, drops cached results of its class for the listed cacheIds,
 * or all of them.
 */
package com.dortanix.jweb.cache.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <b>Description:</b><br>
 * 刷新缓存注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface CacheFlush {

    String[] cacheIds() default {};
}
