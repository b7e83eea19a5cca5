/*
 * Wraps admin-service queries on top of BasicClient's get calls, which deserialize each response
 * into a Result of the type named by one of the TypeToken constants. about returns the server
 * description as is, while home and ping read the response as an Admin body and flatten it to a
 * Result<String> holding only its message. The overloads taking ip and port send the request to
 * that one host by passing a one-element RunningServer list to the list-taking get.
 */
package com.belvinia.im;

import com.google.gson.reflect.TypeToken;
import com.belvinia.client.BasicClient;
import com.belvinia.client.Result;
import com.belvinia.client.RunningServer;
import com.belvinia.im.config.IMClientServiceURL;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdminClient extends BasicClient {

	/**
	 * Response body shape for home and ping; message is the only field that is read.
	 */
	private class Admin {
		private String message;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}

	/**
	 * Each anonymous TypeToken subclass keeps the full generic type, so the deserializer builds
	 * Result<RunningServer> and not a raw Result.
	 */
	protected static final Type SERVER_TYPE = new TypeToken<Result<RunningServer>>() {
	}.getType();
	protected static final Type BOOLEAN_TYPE = new TypeToken<Result<Boolean>>() {
	}.getType();
	protected static final Type ADMIN_TYPE = new TypeToken<Result<Admin>>() {
	}.getType();

	//查询管理服务的状态
	public Result<RunningServer> about() throws IOException {
		Result<RunningServer> result = this.get(IMClientServiceURL.ABOUT, SERVER_TYPE);

		return result;
	}

	//查询管理服务的Home
	public Result<String> home() throws IOException {
		Result<Admin> admin = this.get(IMClientServiceURL.HOME, ADMIN_TYPE);
		// Stays null when get returns null; otherwise code is copied as is, and a null resp gives
		// a null message with the code kept.
		Result<String> result = null;
		if (admin != null) {
			result = new Result<String>();
			result.setCode(admin.getCode());
			result.setResp(admin.getResp() == null ? null : admin.getResp().getMessage());
		}
		return result;
	}

	//查询管理服务的Home
	public Result<String> home(String ip, Integer port) throws IOException {
		// Host and port go into a fresh RunningServer, with no check for null or range.
		List<RunningServer> list = new ArrayList<RunningServer>();
		RunningServer r = new RunningServer();
		r.setHost(ip);
		r.setPort(port);
		list.add(r);
		Result<Admin> admin = this.get(list, IMClientServiceURL.HOME, ADMIN_TYPE);
		Result<String> result = null;
		if (admin != null) {
			result = new Result<String>();
			result.setCode(admin.getCode());
			result.setResp(admin.getResp() == null ? null : admin.getResp().getMessage());
		}
		return result;
	}

	//查询管理服务的运行状态
	public Result<String> ping() throws IOException {
		Result<Admin> admin = this.get(IMClientServiceURL.PING, ADMIN_TYPE);
		// Same flattening as home: null in gives null out, and resp is reduced to the message
		// text.
		Result<String> result = null;
		if (admin != null) {
			result = new Result<String>();
			result.setCode(admin.getCode());
			result.setResp(admin.getResp() == null ? null : admin.getResp().getMessage());
		}
		return result;
	}

	//查询管理服务的运行状态
	public Result<String> ping(String ip, Integer port) throws IOException {
		List<RunningServer> list = new ArrayList<RunningServer>();
		RunningServer r = new RunningServer();
		r.setHost(ip);
		r.setPort(port);
		list.add(r);
		Result<Admin> admin = this.get(list, IMClientServiceURL.PING, ADMIN_TYPE);
		Result<String> result = null;
		if (admin != null) {
			result = new Result<String>();
			result.setCode(admin.getCode());
			result.setResp(admin.getResp() == null ? null : admin.getResp().getMessage());
		}
		return result;
	}
}
