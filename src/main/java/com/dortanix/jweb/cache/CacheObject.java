/*
 * Holds a cached value with its creation time and lifetime, so isExpired can tell when the value
 * has gone stale.
 */
package com.dortanix.jweb.cache;

import java.io.Serializable;

/**
 * 缓存值的封装对象，记录创建时间与有效期，用于缓存过期后的异步更新.
 */
public class CacheObject implements Serializable {

    private static final long serialVersionUID = 3524176930585417203L;

    private long creationTime;

    /**
     * Lifetime in ms; 0 or less never expires.
     */
    private long expiryTime;

    private Object value;

    /**
     * Example: created at 1000 ms with expiry 300, it is expired from 1300 on. Set creationTime
     * first: left at 0, any positive expiry counts as long passed.
     */
    public boolean isExpired() {
        return expiryTime > 0 && System.currentTimeMillis() - creationTime >= expiryTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
