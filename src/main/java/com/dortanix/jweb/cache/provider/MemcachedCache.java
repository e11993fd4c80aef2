/*
 * Holds the memcached server list and optional per-server weights for concrete clients, which
 * implement initialize and destroy. The array constructors validate through init. The no-arg
 * constructor leaves servers null, so setServers must be called before setWeights, whose length
 * check reads servers.
 */
package com.dortanix.jweb.cache.provider;

import com.dortanix.jweb.cache.Cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MemcachedCache implements Cache {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	protected String[] servers;

	protected int[] weights;

	public MemcachedCache() {
	}

	public MemcachedCache(String... servers) {
		this(servers, null);
	}

	public MemcachedCache(String[] servers, int[] weights) {
		init(servers, weights);
	}

	/**
	 * Weights may be null or at least as long as servers. A null or empty server list is refused.
	 */
	private void init(String[] servers, int[] weights) {
		if (servers == null || servers.length == 0) {
			throw new IllegalArgumentException("servers can't be null");
		}
		if (weights != null && weights.length < servers.length) {
			throw new IllegalArgumentException(
					"weights can't be less than servers");
		}

		this.servers = servers;
		this.weights = weights;
	}

	public abstract void initialize();

	@Override
	public abstract void destroy();

	public String[] getServers() {
		return servers;
	}

	public void setServers(String[] servers) {
		this.servers = servers;
	}

	public int[] getWeights() {
		return weights;
	}

	public void setWeights(int[] weights) {
		if (weights != null && weights.length < servers.length) {
			throw new IllegalArgumentException(
					"weights can't be less than servers");
		}
		this.weights = weights;
	}
}
