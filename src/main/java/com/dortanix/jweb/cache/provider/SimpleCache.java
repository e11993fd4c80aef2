package com.dortanix.jweb.cache.provider;

import com.dortanix.jweb.cache.Cache;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In-memory cache, the default when no provider is configured. It follows XMemcachedCache's
 * rules: an expiry of 0 never expires, one below 0 or a past date expires at once, null values
 * are not stored, counters are kept as decimal text and never drop below 0.
 */
public class SimpleCache implements Cache {

	private static final Logger logger = LoggerFactory.getLogger(SimpleCache.class);

	private static final long CACHE_NO_EXPIRY = 0;

	private static final long COUNTER_DEFAULT_INIT_VALUE = 0;

	private final ConcurrentMap<String, Element> elements = new ConcurrentHashMap<String, Element>();

	@Override
	public Object get(String key) {
		Element element = elements.get(key);
		if (element == null) {
			return null;
		}
		if (element.isExpired()) {
			elements.remove(key, element);
			return null;
		}
		return element.value;
	}

	@Override
	public boolean add(String key, Object object) {
		return add(key, object, CACHE_NO_EXPIRY, TimeUnit.MILLISECONDS);
	}

	@Override
	public boolean add(String key, Object object, Date expiration) {
		return add(key, object, getValidExpiryTime(expiration), TimeUnit.MILLISECONDS);
	}

	@Override
	public boolean add(String key, Object object, long timeout, TimeUnit timeUnit) {
		final Element added = new Element(object, getExpiresAt(timeout, timeUnit));
		// compute runs atomically per key, so of two concurrent adds only one succeeds.
		return elements.compute(key, (k, old) -> (old == null || old.isExpired()) ? added : old) == added;
	}

	@Override
	public void put(String key, Object object) {
		put(key, object, CACHE_NO_EXPIRY, TimeUnit.MILLISECONDS);
	}

	@Override
	public void put(String key, Object object, Date expiration) {
		put(key, object, getValidExpiryTime(expiration), TimeUnit.MILLISECONDS);
	}

	@Override
	public void put(String key, Object object, long timeout, TimeUnit timeUnit) {
		// Null values are never stored, and any existing entry stays unchanged.
		if (object == null) {
			return;
		}
		elements.put(key, new Element(object, getExpiresAt(timeout, timeUnit)));
	}

	@Override
	public void remove(String key) {
		elements.remove(key);
	}

	@Override
	public long incr(String key, long delta) {
		return incr(key, delta, COUNTER_DEFAULT_INIT_VALUE);
	}

	@Override
	public long incr(String key, long delta, long defaultValue) {
		return incr(key, delta, defaultValue, CACHE_NO_EXPIRY, TimeUnit.MILLISECONDS);
	}

	@Override
	public long incr(String key, long delta, long timeout, TimeUnit timeUnit) {
		return incr(key, delta, COUNTER_DEFAULT_INIT_VALUE, timeout, timeUnit);
	}

	@Override
	public long incr(String key, long delta, long defaultValue, long timeout, TimeUnit timeUnit) {
		return count(key, delta, defaultValue, timeout, timeUnit);
	}

	@Override
	public long decr(String key, long delta) {
		return decr(key, delta, COUNTER_DEFAULT_INIT_VALUE);
	}

	@Override
	public long decr(String key, long delta, long defaultValue) {
		return decr(key, delta, defaultValue, CACHE_NO_EXPIRY, TimeUnit.MILLISECONDS);
	}

	@Override
	public long decr(String key, long delta, long timeout, TimeUnit timeUnit) {
		return decr(key, delta, COUNTER_DEFAULT_INIT_VALUE, timeout, timeUnit);
	}

	@Override
	public long decr(String key, long delta, long defaultValue, long timeout, TimeUnit timeUnit) {
		return count(key, -delta, defaultValue, timeout, timeUnit);
	}

	@Override
	public void flushAll() {
		elements.clear();
		logger.info("{} flushAll", getClass());
	}

	@Override
	public void destroy() {
		elements.clear();
		logger.info("{} destroyed", getClass());
	}

	/**
	 * As memcached does: a missing counter is set to the default value, which is returned as is;
	 * an existing one moves by delta, stops at 0 and keeps its expiry.
	 */
	private long count(String key, final long delta, final long defaultValue, long timeout, TimeUnit timeUnit) {
		final long expiresAt = getExpiresAt(timeout, timeUnit);
		Element counter = elements.compute(key, (k, old) -> {
			if (old == null || old.isExpired()) {
				return new Element(String.valueOf(defaultValue), expiresAt);
			}
			long count = Math.max(0, Long.parseLong(String.valueOf(old.value)) + delta);
			return new Element(String.valueOf(count), old.expiresAt);
		});
		return Long.parseLong((String) counter.value);
	}

	/**
	 * Converts a Date to milliseconds left, as XMemcachedCache does: a past or current date gives
	 * -1, so the entry expires at once.
	 */
	private long getValidExpiryTime(Date expiration) {
		long exp = expiration.getTime() - System.currentTimeMillis();
		return (exp > 0) ? exp : -1;
	}

	private long getExpiresAt(long timeout, TimeUnit timeUnit) {
		return (timeout != CACHE_NO_EXPIRY) ? System.currentTimeMillis() + timeUnit.toMillis(timeout) : CACHE_NO_EXPIRY;
	}

	private static class Element {

		private final Object value;

		/**
		 * Epoch ms, or 0 for no expiry.
		 */
		private final long expiresAt;

		private Element(Object value, long expiresAt) {
			this.value = value;
			this.expiresAt = expiresAt;
		}

		private boolean isExpired() {
			return expiresAt != CACHE_NO_EXPIRY && System.currentTimeMillis() >= expiresAt;
		}
	}
}
