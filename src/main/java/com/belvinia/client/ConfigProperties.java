/*
 * Holds one cluster's master settings, kept as "host:port" strings. Each instance registers itself
 * with Master when constructed, so a later Master.initServer turns its stored masters into
 * servers. The client id and key setters do not touch this object; they write into the shared
 * CommonProperties map.
 */
package com.belvinia.client;

import java.net.URI;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 一个服务集群的配置。master 以 "host:port" 保存，Master.initServer 由此填充 ClusterInfo。
 */
public class ConfigProperties {
	private String master_url_prefixion;
	private String master_read_way;
	/**
	 * A set, so adding the same "host:port" twice keeps one entry.
	 */
	private Set<String> masters = new CopyOnWriteArraySet<String>();

	/**
	 * Registration happens in the constructor, so every instance is in Master's list, including
	 * one whose masters are never filled.
	 */
	protected ConfigProperties() {
		Master.addConfigProperties(this);
	}

	public String getMaster_url_prefixion() {
		return master_url_prefixion;
	}

	public void setMaster_url_prefixion(String master_url_prefixion) {
		this.master_url_prefixion = master_url_prefixion;
	}

	public String getMaster_read_way() {
		return master_read_way;
	}

	public void setMaster_read_way(String master_read_way) {
		this.master_read_way = master_read_way;
	}

	public Set<String> getMasters() {
		return masters;
	}

	// 追加一个 master，格式 "host:port"
	public void setAppendMaster(String master) {
		masters.add(master);
	}

	// 追加一个 master 地址，如 "http://127.0.0.1:8080"（无端口时为 80）
	public void setAppendMasterURL(String url) {
		URI uri = URI.create(url);
		// A URL with port 8080 adds "host:8080"; a URL with no port has getPort -1 and is stored
		// with port 80.
		masters.add(uri.getHost() + ":" + (uri.getPort() < 0 ? 80 : uri.getPort()));
	}

	public void setClient_id(String client_id) {
		CommonProperties.getInstance().getProperties().put(BasicClient.CLIENT_ID, client_id);
	}

	public void setClient_key(String client_key) {
		CommonProperties.getInstance().getProperties().put(BasicClient.CLIENT_KEY, client_key);
	}
}
