/*
 * Builds a Jedis sharded pool with one shard from redis.properties on the classpath and lends
 * connections from it. The constructor reads the host, port, password and pool limits, and
 * getRedisClient borrows a ShardedJedis, giving null if that fails.
 */
package com.dortanix.jweb.redis;

import com.dortanix.jweb.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

public class RedisDataSource {
	
	private static Logger logger = LoggerFactory.getLogger(RedisDataSource.class);

	private ShardedJedisPool shardedJedisPool;

	public RedisDataSource() {
		// The field is always null in a fresh instance, so every RedisDataSource builds its own
		// pool.
		if (null == shardedJedisPool) {

			// 从classpath读取文件并加载
			Properties p = new Properties();
			
			// A missing file yields a null stream, and Properties.load then throws
			// NullPointerException, which this IOException catch does not handle.
			try (InputStream in = RedisDataSource.class.getResourceAsStream("/redis.properties")) {
				
				p.load(in);
				
			} catch (IOException e) {
				logger.error("[RedisDataSource]redis.properties not found");
			}

			String host = p.getProperty("redis.host");
			// A missing redis.port makes parseInt throw; a bad host or port is only logged and the
			// pool is still built.
			int port = Integer.parseInt(p.getProperty("redis.port"));
			String password = p.getProperty("redis.pass");
			
			if(StringUtils.isEmpty(host) || port<=0){
				logger.error("[RedisDataSource]please set redis.host and redis.port in redis.properties");
			}
			
			// Absent keys fall back to 8 idle, 8 total, a wait of -1 (block with no timeout) and
			// no validation on borrow.
			JedisPoolConfig config = new JedisPoolConfig();

			// 控制一个pool最多有多少个状态为idle(空闲的)的jedis实例。
			config.setMaxIdle(Integer.parseInt(p.getProperty("redis.maxIdle","8")));
			// 控制一个pool可分配多少个jedis实例,通过pool.getResource()来获取；如果赋值为-1，则表示不限制；如果pool已经分配了maxActive个jedis实例，
			// 则此时pool的状态为exhausted(耗尽)。
			config.setMaxTotal(Integer.parseInt(p.getProperty("redis.maxTotal","8")));

			// 表示当borrow一个jedis实例时，最大的等待时间，如果超过等待时间，则直接抛出JedisConnectionException；
			config.setMaxWaitMillis(Long.parseLong(p.getProperty("redis.maxWaitMillis","-1")));
			
			// 在borrow一个jedis实例时，是否提前进行alidate操作；如果为true，则得到的jedis实例均是可用的；
			config.setTestOnBorrow(Boolean.parseBoolean(p.getProperty("redis.testOnBorrow","false")));

			List<JedisShardInfo> shards = new ArrayList<JedisShardInfo>();
			// With a single shard named "master", every key maps to this one node; the password is
			// null when redis.pass is absent.
			JedisShardInfo jedisShardInfo = new JedisShardInfo(host, port,"master");
			
			jedisShardInfo.setPassword(password);
			
			shards.add(jedisShardInfo);
			
			shardedJedisPool = new ShardedJedisPool(config, shards);
		}
	}

	public ShardedJedis getRedisClient() {
		try {
			// Callers must handle a null result, since failures are logged, not thrown.
			return shardedJedisPool.getResource();
		} catch (Exception e) {
			logger.error("[RedisDataSource]getRedisClent error",e);
		}
		return null;
	}

}
