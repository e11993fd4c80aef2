/*
 * Checks SimpleCache's memcached-like rules on a new instance per test: add fills only an absent
 * or expired key, entries expire by timeout or by date while 0 keeps them, counters start at their
 * default and stop at 0, and a null put is ignored.
 */
package com.dortanix.jweb.cache.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SimpleCacheTest {

    private final SimpleCache cache = new SimpleCache();

    @Test
    public void addsOnlyWhenAbsentOrExpired() throws Exception {
        assertTrue(cache.add("k", "first", 100, TimeUnit.MILLISECONDS));
        assertFalse(cache.add("k", "second"));
        assertEquals("first", cache.get("k"));
        Thread.sleep(150);
        // After 150 ms the 100 ms entry has expired, so add treats the key as free.
        assertTrue(cache.add("k", "third"));
        assertEquals("third", cache.get("k"));
    }

    @Test
    public void expiresByTimeoutAndByDate() throws Exception {
        cache.put("timeout", "v", 100, TimeUnit.MILLISECONDS);
        cache.put("date", "v", new Date(System.currentTimeMillis() + 100));
        cache.put("forever", "v", 0, TimeUnit.MILLISECONDS);
        // A past date becomes -1 ms, so the entry is already expired when read.
        cache.put("past", "v", new Date(System.currentTimeMillis() - 1000));
        assertNull(cache.get("past"));
        assertEquals("v", cache.get("timeout"));
        assertEquals("v", cache.get("date"));
        Thread.sleep(150);
        assertNull(cache.get("timeout"));
        assertNull(cache.get("date"));
        assertEquals("v", cache.get("forever"));
    }

    @Test
    public void countsAsMemcachedDoes() {
        // A missing counter is set to 10 and 10 comes back without adding 5; then 10 + 5 = 15,
        // stored as the text "15"; 15 - 20 stops at 0.
        assertEquals(10, cache.incr("counter", 5, 10));
        assertEquals(15, cache.incr("counter", 5));
        assertEquals("15", cache.get("counter"));
        assertEquals(0, cache.decr("counter", 20));
        assertEquals(7, cache.decr("down", 1, 7));
    }

    @Test
    public void putOfNullStoresNothingAndFlushEmpties() {
        cache.put("k", "v");
        cache.put("k", null);
        assertEquals("v", cache.get("k"));
        cache.flushAll();
        assertNull(cache.get("k"));
    }
}
