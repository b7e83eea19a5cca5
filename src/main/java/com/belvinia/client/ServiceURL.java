package com.belvinia.client;

/**
 * 服务地址配置。url 是 String.format 模板：前两个 %s 填 host、port，其余依次填 url 参数；
 * serviceType 决定从 ClusterInfo 的哪组 host 中取（见 BasicClient.getHosts）。
 */
public class ServiceURL {
	private String url;
	private int serviceType;

	public ServiceURL(int code, String url, int serviceType) {
		this.url = url;
		this.serviceType = serviceType;
	}

	public String getUrl() {
		return url;
	}

	public int getServiceType() {
		return serviceType;
	}

	public String generateUrl(String host, String port, Object... params) {
		int n = params == null ? 0 : params.length;
		Object[] args = new Object[n + 2];
		args[0] = host;
		args[1] = port;
		if (n > 0) {
			System.arraycopy(params, 0, args, 2, n);
		}
		return String.format(url, args);
	}
}
