/*
 * Example of method caching: greet results are cached under id greeting and keyed by name, and
 * rename exists only for its CacheFlush, which the tests expect to drop that name's greeting.
 */
package com.dortanix.jweb.example;

import com.dortanix.jweb.cache.annotation.CacheFlush;
import com.dortanix.jweb.cache.annotation.Cacheable;
import com.dortanix.jweb.cache.annotation.ExtId;

import java.util.concurrent.atomic.AtomicInteger;

public class GreetingServiceImpl implements GreetingService {

    /**
     * Counts real computations, so a cached greeting repeats the same number.
     */
    private final AtomicInteger computed = new AtomicInteger();

    @Cacheable(id = "greeting")
    public String greet(@ExtId String name) {
        return "Hello " + name + " (computed " + computed.incrementAndGet() + ")";
    }

    @CacheFlush(cacheIds = "greeting")
    public void rename(@ExtId String name) {
    }
}
