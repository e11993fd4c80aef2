/*
 * Takes a ShardedJedis client from RedisDataSource, round-trips a non-ASCII value under key
 * jweb:test, and closes the client in finally so that it is released even when an assertion fails.
 */
package com.dortanix.jweb.redis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import redis.clients.jedis.ShardedJedis;

/**
 * Needs the redis-server that redis.properties names.
 */
public class RedisDataSourceTest {

    @Test
    public void setsAndGetsThroughThePool() {
        ShardedJedis jedis = new RedisDataSource().getRedisClient();
        try {
            jedis.set("jweb:test", "值");
            assertEquals("值", jedis.get("jweb:test"));
        } finally {
            jedis.close();
        }
    }
}
