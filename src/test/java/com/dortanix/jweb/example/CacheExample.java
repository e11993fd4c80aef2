package com.dortanix.jweb.example;

import com.dortanix.jweb.cache.Cache;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Method caching on the local memcached: a first call, a second one served from the cache, and
 * a recomputed one after the flush.
 */
public class CacheExample {

    public static void main(String[] args) {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("cache-example.xml")) {
            // Entries outlive the program in memcached; start from an empty cache.
            context.getBean(Cache.class).flushAll();
            GreetingService service = context.getBean(GreetingService.class);
            System.out.println("first call:   " + service.greet("jweb"));
            System.out.println("second call:  " + service.greet("jweb"));
            service.rename("jweb");
            System.out.println("after flush:  " + service.greet("jweb"));
        }
    }
}
