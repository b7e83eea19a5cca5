/*
 * 替代品：设备上的微信 App 的一部分（见 openapi/WXAPIFactory）。应用发给微信的授权请求，只有应用用到的字段。
 */
package com.tencent.mm.opensdk.modelmsg;

public final class SendAuth {
	public static class Req {
		public String scope;
	}
}
