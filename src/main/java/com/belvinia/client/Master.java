/*
 * Turns the masters of every registered ConfigProperties into RunningServer entries in
 * ClusterInfo, adding each new "host:port" to the user, message, short-message and youkong lists
 * at once. The registered set remembers addresses across calls, so calling initServer again only
 * adds masters configured since the last call and never removes any.
 */
package com.belvinia.client;

import com.belvinia.log.LogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 没有发现服务的接口：每个 master 都提供全部服务（youkong 8、IM 的 0/1/2），
 * initServer 把配置中尚未登记的 master 登记为客户端所取的各类 host（只增不清，重载时不会出现空列表）。
 */
public class Master {
	private static List<ConfigProperties> configs = new CopyOnWriteArrayList<ConfigProperties>();
	/**
	 * Plain HashSet, read and written only inside the synchronized initServer.
	 */
	private static Set<String> registered = new HashSet<String>();

	static void addConfigProperties(ConfigProperties configProperties) {
		configs.add(configProperties);
	}

	public static synchronized void initServer() {
		ClusterInfo clusterInfo = ClusterInfo.getInstance();
		for (ConfigProperties c : configs) {
			LogUtils.writeLog("Master", "initServer " + c.getMaster_url_prefixion() + " read_way="
					+ c.getMaster_read_way() + " masters=" + c.getMasters());
			for (String master : c.getMasters()) {
				// add returns false for an address already handled in this or an earlier call,
				// which is then skipped.
				if (!registered.add(master)) {
					continue;
				}
				// Splits at the last colon: "host:8080" gives host "host" and port 8080. A master
				// with no colon makes i -1, and substring throws.
				int i = master.lastIndexOf(':');
				RunningServer r = new RunningServer();
				r.setHost(master.substring(0, i));
				r.setPort(Integer.valueOf(master.substring(i + 1)));
				clusterInfo.addUserServer(r);
				clusterInfo.addMessageServer(r);
				clusterInfo.addMessage_shortServer(r);
				clusterInfo.addYouKongServer(r);
			}
		}
	}
}
