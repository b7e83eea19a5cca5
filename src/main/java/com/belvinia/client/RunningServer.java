/*
 * One server endpoint as host and port; Master.initServer builds it from a "host:port" string and
 * adds it to ClusterInfo.
 */
package com.belvinia.client;

/**
 * 一台可用的服务器
 */
public class RunningServer {
	private String host;
	private Integer port;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}
}
