/*
 * Checks caching with the aspect setup in aspect-context.xml: a repeated findUser is served from
 * the cache, and after updateUser on that id the next call runs again.
 */
package com.dortanix.jweb.cache.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MethodCacheAspectTest {

    @Test
    public void cachesAndFlushes() {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("aspect-context.xml")) {
            UserService service = context.getBean(UserService.class);
            String user = service.findUser(1L);
            assertEquals(user, service.findUser(1L));
            assertEquals(1, service.calls("findUser"));

            service.updateUser(1L);
            assertNotEquals(user, service.findUser(1L));
            assertEquals(2, service.calls("findUser"));
        }
    }
}
