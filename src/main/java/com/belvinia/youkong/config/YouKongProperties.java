/*
 * Lazily creates one shared configuration object under a class-wide lock, setting its prefix and
 * read-way values only on first creation; every later call returns that same instance.
 */
package com.belvinia.youkong.config;

import com.belvinia.client.ConfigProperties;

public class YouKongProperties extends ConfigProperties {
	private static YouKongProperties youKongProperties;

	private YouKongProperties() {

	}

	public static synchronized YouKongProperties getInstance() {
		if (youKongProperties == null) {
			youKongProperties = new YouKongProperties();
			youKongProperties.setMaster_url_prefixion("YOU_KONG");
			youKongProperties.setMaster_read_way("3");
		}
		return youKongProperties;
	}
}
