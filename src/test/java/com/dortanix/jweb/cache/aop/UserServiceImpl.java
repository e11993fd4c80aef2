/*
 * Test service for the caching aspects: the annotations choose which methods are cached and under
 * which id, and which ones flush, while run() makes each result unique so a fresh computation can
 * be told from a cached one. self lets findUserThroughSelf go back through the bean instead of
 * calling this directly.
 */
package com.dortanix.jweb.cache.aop;

import com.dortanix.jweb.cache.annotation.CacheFlush;
import com.dortanix.jweb.cache.annotation.Cacheable;
import com.dortanix.jweb.cache.annotation.ExtId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each method counts its runs; a cached result names the run that made it and its thread.
 */
public class UserServiceImpl implements UserService {

    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<String, AtomicInteger>();
    private UserService self;

    private String run(String method, Object arg) {
        // putIfAbsent keeps one counter per method even when two threads start the same method at
        // once; a result looks like findUser:1#2@main.
        calls.putIfAbsent(method, new AtomicInteger());
        return method + ":" + arg + "#" + calls.get(method).incrementAndGet() + "@" + Thread.currentThread().getName();
    }

    /**
     * The test expects the ExtId value to single out this user's entry, so flushing user 1 leaves
     * user 2 cached.
     */
    @Cacheable(id = "user")
    public String findUser(@ExtId long userId) {
        return run("findUser", userId);
    }

    @Cacheable(id = "group")
    public String findGroup(@ExtId String groupId) {
        return run("findGroup", groupId);
    }

    @Cacheable
    public String findTitle(@ExtId String groupId) {
        return run("findTitle", groupId);
    }

    @Cacheable
    public String findOwner(@ExtId String groupId, @ExtId String kind) {
        return run("findOwner", groupId + "," + kind);
    }

    /**
     * No ExtId here; the test still expects ab,c and a,bc, and null on either side, to get
     * separate entries.
     */
    @Cacheable
    public String join(String first, String second) {
        return run("join", first + "," + second);
    }

    @Cacheable
    public String slow(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        return run("slow", millis);
    }

    @CacheFlush(cacheIds = "user")
    public void updateUser(@ExtId long userId) {
    }

    @CacheFlush
    public void clear() {
    }

    /**
     * Not cached, so its count rises on every call.
     */
    public int plain() {
        run("plain", "");
        return calls("plain");
    }

    @Cacheable(expiry = 300, timeUnit = TimeUnit.MILLISECONDS)
    public String refreshing() {
        return run("refreshing", "");
    }

    /**
     * updateAsync = false: once expired, the next caller recomputes instead of getting the stale
     * value.
     */
    @Cacheable(expiry = 300, timeUnit = TimeUnit.MILLISECONDS, updateAsync = false)
    public String expiring() {
        return run("expiring", "");
    }

    public String findUserThroughSelf(long userId) {
        // Goes through self rather than this, so the call passes through the proxy and its cache;
        // a plain this.findUser would bypass it.
        return self.findUser(userId);
    }

    public int calls(String method) {
        AtomicInteger count = calls.get(method);
        return count == null ? 0 : count.get();
    }

    /**
     * Must be called before findUserThroughSelf, which uses self.
     */
    public void setSelfBean(UserService selfBean) {
        this.self = selfBean;
    }

    /**
     * Not Object's form, which the advisor must not rely on.
     */
    @Override
    public String toString() {
        return "users";
    }
}
