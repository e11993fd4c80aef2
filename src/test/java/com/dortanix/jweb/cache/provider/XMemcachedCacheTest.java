/*
 * Runs XMemcachedCache against live memcached servers: once wired as the cache behind
 * GreetingService, once directly for store, add, multi-get, remove, expiry, counters and flush,
 * and once for adding and removing a server at runtime. Each direct test calls initialize before
 * use and destroy in finally, so the client is shut down even when an assertion fails.
 */
package com.dortanix.jweb.cache.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortanix.jweb.example.GreetingService;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Needs memcached on localhost:11211 and a second one on localhost:11212.
 */
public class XMemcachedCacheTest {

    @Test
    public void cachesMethodsAsTheAdvisorsCache() {
        XMemcachedCache cache;
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("cache-example.xml")) {
            cache = context.getBean(XMemcachedCache.class);
            // memcached keeps entries between runs, so a greeting left from an earlier run could
            // otherwise be found.
            cache.flushAll();
            GreetingService service = context.getBean(GreetingService.class);
            String first = service.greet("a");
            assertEquals(first, service.greet("a"));
            service.rename("a");
            assertNotEquals(first, service.greet("a"));
        }
        // Closing the context should shut the client down, checked after the try block ends.
        assertTrue(cache.getMemcachedClient().isShutdown());
    }

    @Test
    public void storesExpiresCountsAndFlushes() throws Exception {
        XMemcachedCache cache = new XMemcachedCache("localhost:11211");
        cache.initialize();
        try {
            cache.flushAll();
            cache.put("k1", "v1");
            assertEquals("v1", cache.get("k1"));
            assertFalse(cache.add("k1", "other"));
            assertTrue(cache.add("k2", "v2"));
            // The multi-get leaves out missing keys, so k3 is absent and the map holds 2 entries.
            Map<String, Object> values = cache.get(Arrays.asList("k1", "k2", "k3"));
            assertEquals(2, values.size());
            assertEquals("v2", values.get("k2"));
            cache.remove("k1");
            assertNull(cache.get("k1"));

            cache.put("past", "v", new Date(System.currentTimeMillis() - 1000));
            assertNull(cache.get("past"));
            cache.put("short", "v", 500, TimeUnit.MILLISECONDS);
            assertEquals("v", cache.get("short"));
            // memcached keeps expiry in whole seconds, so the wait leaves room well beyond the 500
            // ms asked for.
            Thread.sleep(2500);
            assertNull(cache.get("short"));

            // Same counter rules as SimpleCache: the default 10 comes back as is, then 15, then 0
            // at the floor; decr on a missing key just sets 7.
            assertEquals(10, cache.incr("counter", 5, 10));
            assertEquals(15, cache.incr("counter", 5));
            assertEquals(0, cache.decr("counter", 20));
            assertEquals(7, cache.decr("down", 1, 7));

            cache.flushAll();
            assertNull(cache.get("k2"));
        } finally {
            cache.destroy();
        }
    }

    @Test
    public void addsAndRemovesServers() throws Exception {
        XMemcachedCache cache = new XMemcachedCache("localhost:11211");
        cache.initialize();
        try {
            cache.addServer("localhost:11212");
            // Both servers should be available right after addServer.
            assertEquals(2, cache.getMemcachedClient().getAvailableServers().size());
            cache.removeServer("localhost:11212");
            // The session closes in the background.
            for (int i = 0; i < 50 && ports(cache).size() > 1; i++) {
                // Polls up to 50 times at 100 ms, about 5 s, until only one port is left.
                Thread.sleep(100);
            }
            assertEquals(Arrays.asList(11211), ports(cache));
        } finally {
            cache.destroy();
        }
    }

    /**
     * Ports of the servers the client currently reports as available, in its order.
     */
    private static List<Integer> ports(XMemcachedCache cache) {
        List<Integer> ports = new ArrayList<Integer>();
        for (InetSocketAddress address : cache.getMemcachedClient().getAvailableServers()) {
            ports.add(address.getPort());
        }
        return ports;
    }
}
