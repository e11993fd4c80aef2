/*
 * Drives UserService through the advisor-based caching wired in advisor-context.xml and checks
 * what the tests expect of it: results cached per method and argument, flushes by cache id and
 * ExtId, a slow miss that blocks no other call, background refresh after expiry, and calls routed
 * through the self bean. JUnit builds a new instance for each test, so every test gets its own
 * context from the field initializers, and close() shuts it.
 */
package com.dortanix.jweb.cache.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MethodCacheAdviceTest {

    private final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("advisor-context.xml");
    private final UserService service = context.getBean(UserService.class);

    @After
    public void close() {
        context.close();
    }

    @Test
    public void cachesAndFlushesByExtId() {
        String user1 = service.findUser(1L);
        assertEquals(user1, service.findUser(1L));
        // Only one run is counted: the second findUser(1L) came from the cache.
        assertEquals(1, service.calls("findUser"));
        String user2 = service.findUser(2L);
        String group = service.findGroup("1");
        assertEquals(2, service.calls("findUser"));

        // Flushing id "user" with ExtId 1 should drop only user 1; user 2 and the "group" entry
        // stay cached.
        service.updateUser(1L);
        assertNotEquals(user1, service.findUser(1L));
        assertEquals(user2, service.findUser(2L));
        assertEquals(group, service.findGroup("1"));

        // clear() carries a CacheFlush with no ids, which the test expects to empty every cache.
        service.clear();
        assertNotEquals(user2, service.findUser(2L));
        assertNotEquals(group, service.findGroup("1"));

        // plain() has no Cacheable, so each call runs and its count goes up.
        assertEquals(1, service.plain());
        assertEquals(2, service.plain());
    }

    @Test
    public void keysTellMethodsAndArgumentsApart() {
        assertTrue(service.findTitle("1").startsWith("findTitle:"));
        assertTrue(service.findOwner("1", null).startsWith("findOwner:"));
        // The arguments ab,c and a,bc join to the same text; different results show their keys
        // stay apart.
        assertNotEquals(service.findOwner("ab", "c"), service.findOwner("a", "bc"));
        assertNotEquals(service.join("ab", "c"), service.join("a", "bc"));
        assertNotEquals(service.join(null, "a"), service.join("a", null));
    }

    @Test
    public void slowMissHoldsUpNoOtherCall() throws Exception {
        // Caches group 1 first, so the next findGroup("1") is a hit and findGroup("2") a miss,
        // both made while slow(1500) is still computing; together they must finish within 500 ms.
        service.findGroup("1");
        Thread slow = new Thread(() -> service.slow(1500));
        slow.start();
        Thread.sleep(300);
        long start = System.currentTimeMillis();
        service.findGroup("1");
        service.findGroup("2");
        assertTrue(System.currentTimeMillis() - start < 500);
        slow.join();
    }

    @Test
    public void refreshesExpiredValueInTheBackground() throws Exception {
        // refreshing expires after 300 ms. At 400 ms the stale value is still expected back, and
        // by 600 ms the second run, made on a MethodCacheFlushService thread as its name shows,
        // has replaced it.
        String first = service.refreshing();
        Thread.sleep(400);
        assertEquals(first, service.refreshing());
        Thread.sleep(200);
        String refreshed = service.refreshing();
        assertTrue(refreshed, refreshed.startsWith("refreshing:#2@MethodCacheFlushService-"));
        assertEquals(2, service.calls("refreshing"));
    }

    @Test
    public void expiresWithoutAsyncUpdate() throws Exception {
        String first = service.expiring();
        assertEquals(first, service.expiring());
        Thread.sleep(400);
        // With updateAsync = false the expired value is recomputed on the calling thread, named
        // main in this run.
        assertTrue(service.expiring().startsWith("expiring:#2@main"));
    }

    @Test
    public void selfBeanCallGoesThroughTheProxy() {
        // findUserThroughSelf calls findUser on the self bean; a single counted run shows that
        // inner call was served from the cache.
        String user = service.findUserThroughSelf(7L);
        assertEquals(user, service.findUserThroughSelf(7L));
        assertEquals(1, service.calls("findUser"));
    }
}
