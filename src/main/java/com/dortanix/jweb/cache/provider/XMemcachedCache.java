/*
 * Implements the Cache operations on an xmemcached client. initialize turns each server string
 * into an address, builds the client with the weights and any session locator, command factory and
 * pool size that were set, then applies the timeouts; until then memcachedClient is null. The get,
 * add, put, remove, flushAll, incr and decr methods catch any Exception, log it, and return null,
 * false or 0 in its place. Every expiry passes through getValidExpiryTime to become the int
 * seconds memcached takes.
 */
package com.dortanix.jweb.cache.provider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.rubyeye.xmemcached.CommandFactory;
import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.MemcachedSessionLocator;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

public class XMemcachedCache extends MemcachedCache {

	private final String CACHE_NAME = XMemcachedCache.class.getName();

	/** 缓存的有效时间设置为无限制，读缓存 **/
	private static final int CACHE_NO_EXPIRY = 0;

	/** memcached reads an expiry above 30 days as an absolute Unix time **/
	private static final int MAX_RELATIVE_EXPIRY = 60 * 60 * 24 * 30;

	/** incr/decr的缓存的初始值 **/
	private static final int COUNTER_DEFAULT_INIT_VALUE = 0;

	/** 连接池大小 **/
	private int connectionPoolSize;

	/** 缺省的连接建立超时时间 **/
	private int connectionTimeout = 1000 * 60;

	/** 缺省的操作响应超时时间 **/
	private int operationTimeout = 1000 * 5;

	private MemcachedSessionLocator sessionLocator;

	private CommandFactory commandFactory;

	private MemcachedClient memcachedClient;

	/**
	 * With this constructor, setServers must be called before initialize, because initialize loops
	 * over servers.
	 */
	public XMemcachedCache() {
		super();
	}

	public XMemcachedCache(String... servers) {
		super(servers);
	}

	public XMemcachedCache(String[] servers, int[] weights) {
		super(servers, weights);
	}

	/**
	 * 初始化Memcached的Client端.
	 */
	@Override
	public synchronized void initialize() {
		// A repeat call keeps the first client. The method is synchronized so that two threads
		// cannot each build a client.
		if (memcachedClient != null) {
			logger.info("{} already initialized", CACHE_NAME);
			return;
		}

		List<InetSocketAddress> addressList = new ArrayList<InetSocketAddress>();
		for (String server : servers) {
			// Each entry is a host:port string in the form AddrUtil parses.
			InetSocketAddress address = AddrUtil.getOneAddress(server);
			addressList.add(address);
		}

		MemcachedClientBuilder builder = new XMemcachedClientBuilder(
				addressList, weights);
		// The locator, the command factory and the pool size (when above 0) are applied only if
		// set; otherwise the builder's defaults stand.
		if (sessionLocator != null) {
			builder.setSessionLocator(sessionLocator);
		}
		if (commandFactory != null) {
			builder.setCommandFactory(commandFactory);
		}
		if (connectionPoolSize > 0) {
			builder.setConnectionPoolSize(connectionPoolSize);
		}

		try {
			memcachedClient = builder.build();
			// Timeouts are in milliseconds: by default 60000 for connecting and 5000 for each
			// operation.
			memcachedClient.setConnectTimeout(connectionTimeout);
			memcachedClient.setOpTimeout(operationTimeout);
			logger.info("{} initialized{}", getClass(), addressList);
		} catch (IOException e) {
			// A build failure is rethrown unchecked and leaves memcachedClient null.
			throw new RuntimeException("Initialize " + getClass() + " error", e);
		}
	}

	@Override
	public synchronized void destroy() {
		try {
			// A second call to destroy only logs. A failed shutdown is logged, not thrown.
			if (memcachedClient.isShutdown()) {
				logger.info("{} already destroyed", getClass());
			} else {
				memcachedClient.shutdown();
				logger.info("{} destroyed", getClass());
			}
		} catch (IOException e) {
			logger.error("Destroy " + getClass() + " error", e);
		}
	}

	@Override
	public void flushAll() {
		try {
			memcachedClient.flushAll();
			logger.info("{} flushAll", getClass());
		} catch (Exception e) {
			logger.error(getClass() + " flushAll error", e);
		}
	}

	@Override
	public Object get(String key) {
		Object value = null;
		try {
			// A miss and a failed read both give null, so a caller cannot tell them apart.
			value = memcachedClient.get(key);
		} catch (Exception e) {
			logger.error("memcachedClient get(String) error", e);
		}
		return value;
	}

	public Map<String, Object> get(Collection<String> keys) {
		Map<String, Object> value = null;
		try {
			// Returns null on failure, not an empty map.
			value = memcachedClient.get(keys);
		} catch (Exception e) {
			logger.error("memcachedClient get(Collection<String>) error", e);
		}
		return value;
	}

	@Override
	public boolean add(String key, Object value) {
		// add stores only when the key is absent and reports whether it did. With expiry 0 the
		// entry never expires.
		return add(key, value, CACHE_NO_EXPIRY, TimeUnit.SECONDS);
	}

	@Override
	public boolean add(String key, Object value, Date expiry) {
		long exp = getValidExpiryTime(expiry);
		return add(key, value, exp, TimeUnit.MILLISECONDS);
	}

	@Override
	public boolean add(String key, Object value, long expiry, TimeUnit unit) {
		boolean success = false;
		int exp = getValidExpiryTime(expiry, unit);
		try {
			success = memcachedClient.add(key, exp, value);
		} catch (Exception e) {
			logger.error("memcachedClient add() error", e);
		}
		return success;
	}

	@Override
	public void put(String key, Object value) {
		// Null values are skipped, not stored, so put(key, null) leaves any old entry in place;
		// remove is what deletes it.
		if (value == null) {
			return;
		}
		put(key, value, CACHE_NO_EXPIRY, TimeUnit.SECONDS);
	}

	@Override
	public void put(String key, Object value, Date expiry) {
		if (value == null) {
			return;
		}
		long exp = getValidExpiryTime(expiry);
		put(key, value, exp, TimeUnit.MILLISECONDS);
	}

	@Override
	public void put(String key, Object value, long expiry, TimeUnit unit) {
		if (value == null) {
			return;
		}

		int exp = getValidExpiryTime(expiry, unit);
		try {
			// set overwrites any existing value, unlike add.
			memcachedClient.set(key, exp, value);
		} catch (Exception e) {
			logger.error("memcachedClient set() error", e);
		}
	}

	@Override
	public void remove(String key) {
		try {
			memcachedClient.delete(key);
		} catch (Exception e) {
			logger.error("memcachedClient delete() error", e);
		}
	}

	@Override
	public long incr(String key, long delta) {
		// A counter missing from the cache is created from initValue, which is 0 in this overload.
		return incr(key, delta, COUNTER_DEFAULT_INIT_VALUE);
	}

	@Override
	public long incr(String key, long delta, long initValue) {
		// incr(key, delta, initValue) and incr(key, delta, expiry, unit) differ only by the
		// TimeUnit argument, so a call with three numbers sets the start value, not an expiry.
		return incr(key, delta, initValue, CACHE_NO_EXPIRY, TimeUnit.MILLISECONDS);
	}

	@Override
	public long incr(String key, long delta, long expiry, TimeUnit unit) {
		return incr(key, delta, COUNTER_DEFAULT_INIT_VALUE, expiry, unit);
	}

	@Override
	public long incr(String key, long delta, long initValue, long expiry,
			TimeUnit unit) {
		long count = 0;
		int exp = getValidExpiryTime(expiry, unit);
		try {
			// A failure returns 0, which looks the same as a real count of 0.
			count = memcachedClient.incr(key, delta, initValue, 5000, exp);
		} catch (Exception e) {
			logger.error("memcachedClient incr() error", e);
		}
		return count;
	}

	@Override
	public long decr(String key, long delta) {
		// Same flow as incr; memcached never takes a counter below 0 on decr.
		return decr(key, delta, COUNTER_DEFAULT_INIT_VALUE);
	}

	@Override
	public long decr(String key, long delta, long initValue) {
		return decr(key, delta, initValue, CACHE_NO_EXPIRY, TimeUnit.MILLISECONDS);
	}

	@Override
	public long decr(String key, long delta, long expiry, TimeUnit unit) {
		return decr(key, delta, COUNTER_DEFAULT_INIT_VALUE, expiry, unit);
	}

	@Override
	public long decr(String key, long delta, long initValue, long expiry,
			TimeUnit unit) {
		long count = 0;
		int exp = getValidExpiryTime(expiry, unit);
		try {
			count = memcachedClient.decr(key, delta, initValue, 5000, exp);
		} catch (Exception e) {
			logger.error("memcachedClient decr() error", e);
		}
		return count;
	}

	public void setSessionLocator(MemcachedSessionLocator sessionLocator) {
		this.sessionLocator = sessionLocator;
	}

	public void setCommandFactory(CommandFactory commandFactory) {
		this.commandFactory = commandFactory;
	}

	public int getConnectionPoolSize() {
		return connectionPoolSize;
	}

	public void setConnectionPoolSize(int connectionPoolSize) {
		this.connectionPoolSize = connectionPoolSize;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		// The timeout setters also update a live client, so a change still applies after
		// initialize.
		this.connectionTimeout = connectionTimeout;
		if (memcachedClient != null) {
			memcachedClient.setConnectTimeout(connectionTimeout);
		}
	}

	public int getOperationTimeout() {
		return operationTimeout;
	}

	public void setOperationTimeout(int operationTimeout) {
		this.operationTimeout = operationTimeout;
		if (memcachedClient != null) {
			memcachedClient.setOpTimeout(operationTimeout);
		}
	}

	/**
	 * Servers are joined into one space-separated list, with the trailing space removed. For
	 * example, ["a:11211", "b:11211"] gives "a:11211 b:11211".
	 */
	public void addServer(String... servers) throws IOException {
		if (servers == null || servers.length == 0) {
			throw new IllegalArgumentException("servers can't be null");
		}
		StringBuilder hostList = new StringBuilder();
		for (String server : servers) {
			hostList.append(server).append(" ");
		}
		hostList.deleteCharAt(hostList.length() - 1);
		memcachedClient.addServer(hostList.toString());
		logger.info("Memcached server(s) added: [{}]", hostList);
	}

	/**
	 * Weights pair with servers by index, so any weights past servers.length are ignored. Without
	 * weights, each server is added without a weight argument.
	 */
	public void addServers(String[] servers, int[] weights) throws IOException {
		if (servers == null || servers.length == 0) {
			throw new IllegalArgumentException("servers can't be null");
		}
		if (weights != null && weights.length < servers.length) {
			throw new IllegalArgumentException(
					"weights can't be less than servers");
		}

		for (int i = 0; i < servers.length; i++) {
			InetSocketAddress address = AddrUtil.getOneAddress(servers[i]);
			// 未指定权重时使用默认权重
			if (weights == null) {
				memcachedClient.addServer(address);
			} else {
				memcachedClient.addServer(address, weights[i]);
			}
		}
	}

	/**
	 * The host list is joined with spaces, the same way as in addServer.
	 */
	public void removeServer(String... servers) {
		if (servers == null || servers.length == 0) {
			throw new IllegalArgumentException("servers can't be null");
		}
		StringBuilder hostList = new StringBuilder();
		for (String server : servers) {
			hostList.append(server).append(" ");
		}
		hostList.deleteCharAt(hostList.length() - 1);
		memcachedClient.removeServer(hostList.toString());
		logger.info("Memcached server(s) removed: [{}]", hostList);
	}

	/**
	 * Null before initialize and after a failed build.
	 */
	public MemcachedClient getMemcachedClient() {
		return memcachedClient;
	}

	/**
	 * Converts a Date to milliseconds left. A date 90 s ahead gives 90000 ms, stored as 90 s. A
	 * past or current date gives -1, so the entry expires at once. A null Date throws.
	 */
	private long getValidExpiryTime(Date expiry) {
		long exp = expiry.getTime() - System.currentTimeMillis();
		return (exp > 0) ? exp : -1;
	}

	private int getValidExpiryTime(long expiry, TimeUnit unit) {
		// 0 means no expiry. Others round up to whole seconds, so 999 ms gives 1 s. An expiry
		// not ahead (below 0) is sent as a time long past and one above 30 days as the time it
		// ends, as memcached reads both as absolute Unix times.
		if (expiry == CACHE_NO_EXPIRY) {
			return CACHE_NO_EXPIRY;
		}
		// This is ceiling division: for 1500 ms, -floorDiv(-1500, 1000) = -(-2) = 2 s. For the -1
		// ms that a past Date gives, it yields 0, which the next branch treats as expired.
		long exp = -Math.floorDiv(-unit.toMillis(expiry), 1000);
		if (exp <= 0) {
			return MAX_RELATIVE_EXPIRY + 1;
		}
		// For example, 40 days gives the current time in seconds plus 3456000, capped at
		// Integer.MAX_VALUE so the cast cannot wrap.
		return (int) ((exp <= MAX_RELATIVE_EXPIRY) ? exp
				: Math.min(Integer.MAX_VALUE, System.currentTimeMillis() / 1000 + exp));
	}

}
