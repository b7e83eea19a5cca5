/*
 * 替代品：设备上的微信 App 的一部分（见 WXAPIFactory）。应用调用的微信接口，只有应用用到的成员。
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public interface IWXAPI {
	/** 把请求交给微信；授权结果稍后由微信交回应用 */
	boolean sendReq(SendAuth.Req req);
}
