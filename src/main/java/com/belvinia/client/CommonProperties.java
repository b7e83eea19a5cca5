/*
 * Lazily created singleton holding one concurrent string map of settings shared by the clients;
 * ConfigProperties writes the client id and key into it.
 */
package com.belvinia.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 各客户端共用的配置（CLIENT_ID、CLIENT_KEY 等）
 */
public class CommonProperties {
	private static CommonProperties commonProperties;
	/**
	 * ConcurrentHashMap rejects null keys and values, so putting a null client id or key throws.
	 */
	private Map<String, String> properties = new ConcurrentHashMap<String, String>();

	private CommonProperties() {
	}

	/**
	 * synchronized keeps two first callers from each creating an instance.
	 */
	public static synchronized CommonProperties getInstance() {
		if (commonProperties == null)
			commonProperties = new CommonProperties();
		return commonProperties;
	}

	public Map<String, String> getProperties() {
		return properties;
	}
}
