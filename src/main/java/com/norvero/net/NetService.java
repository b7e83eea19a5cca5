/*
 * Runs blocking HTTP calls through OkHttp and folds each outcome into an HttpResultJson, for form
 * POSTs, single and multi-file multipart uploads, and GETs. Each public method checks NetUtils for
 * a network, builds and executes the request on the calling thread, maps exceptions and non-200
 * statuses to result code 2 with a fail code, and hands 200 replies to parseResponseToJson, which
 * checks the server's own code field. POST and GET share the getInstance client; uploads take a
 * fresh newInstance client so their longer timeouts stay private.
 */
package com.norvero.net;

import android.content.Context;

import com.norvero.App;
import com.norvero.Log.CTLog;
import com.norvero.util.StringUtils;
import com.norvero.util.Utils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NetService {


	/**
	 * 用post方式提交数据返回json对象
	 */
	public static HttpResultJson httpPostReturnJson(Context context, String urlString, List<NameValuePair> parmas) {

		HttpResultJson result = new HttpResultJson();

		// With no active network the method returns at once, with result code 2 and fail code
		// -65534, and builds no request.
		if (!NetUtils.checkNetwork(context)) {
			result.setResultCode(2);
			result.setFailCode(-65534);
			result.setFailMessage("not network");
			return result;
		}

		RequestBody body = null;
		FormEncodingBuilder builder = new FormEncodingBuilder();
		// The version pair is appended to the caller's own list, so the list must be mutable, and
		// a list reused across calls gains another version pair each time; a null or empty list
		// sends an empty form with no version.
		if (parmas != null && parmas.size() > 0) {
			parmas.add(new BasicNameValuePair("version", Utils.getLocalAppVersion(context)));
			for (NameValuePair nvp : parmas) {
				String key = nvp.getName();
				String value = nvp.getValue();
				builder.add(key, value);
			}
		}
		body = builder.build();

		CustomOkHttpClient okHttpClient = CustomOkHttpClient.getInstance();
		Request request = new Request.Builder().url(urlString).post(body).build();
		Call call = okHttpClient.newCall(request);

		Response response = null;

		try {
			response = call.execute();
		} catch (Exception e) {
			// Exceptions default to -65535; an Apache ConnectTimeoutException gives -65533, a
			// SocketTimeoutException -65532 and an UnknownHostException -65529, while the
			// pool-timeout branch sets nothing and so keeps -65535.
			int failCode = -65535;
			if (e instanceof org.apache.http.conn.ConnectTimeoutException) {
				failCode = -65533;
			} else if (e instanceof SocketTimeoutException) {
				failCode = -65532;
			} else if (e instanceof UnknownHostException) {
				failCode = -65529;
			} else if (e instanceof org.apache.http.conn.ConnectionPoolTimeoutException) {
			}

			createFailHttpResult(e, failCode, result);

			return result;

		}

		int status = response.code();
		// Only status 200 counts as success, so other 2xx codes fail too: 404 gives -65530, 500
		// and above give -65531, and any other status is kept as the fail code, e.g. 403 stays
		// 403.
		if (status != HttpStatus.SC_OK) {
			result.setResultCode(2);
			if (status == HttpStatus.SC_NOT_FOUND) {
				result.setFailCode(-65530);
			} else if (status >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				result.setFailCode(-65531);
			} else {
				result.setFailCode(status);
			}
			result.setFailMessage(response.message());
			try {
				// Closing the body releases the connection; a failure here is ignored because the
				// result is already filled.
				response.body().close();
			} catch (Exception e) {
			}
			return result;
		}

		// Reading the body as a string in parseResponseToJson also closes it.
		return parseResponseToJson(response, result);

	}
	
	/**
	 * 上传单个文件同时带其他参数
	 * 
	 * @param context 当前调用环境android.content.Context
	 * @param urlString 上传地址
	 * @param parmas commitpairList，必须参数
	 * @param fileNVPair 文件参数(标识,标识value(路径)). 非必须
	 */
	public static HttpResultJson updateFile(Context context, String urlString, List<NameValuePair> parmas, NameValuePair fileNVPair, ProgressListener progressListener) {

		HttpResultJson result = new HttpResultJson();

		if (!NetUtils.checkNetwork(context)) {
			result.setResultCode(2);
			result.setFailCode(-65534);
			result.setFailMessage("not network");
			return result;
		}

		MultipartBuilder builder = new MultipartBuilder();
		// parmas is iterated without a null check, so it must be non-null; a pair is left out when
		// its key or value fails StringUtils.isNotEmpty.
		for (NameValuePair nvp : parmas) {
			String key = nvp.getName();
			String value = nvp.getValue();

			if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
				builder.addFormDataPart(key, value);
			}
		}
		
		// Sets the multipart type to form-data so the parts are read as form fields; it only has
		// to happen before build().
		builder.type(MultipartBuilder.FORM);
		
		// The version field is always added here, even when parmas adds nothing.
		builder.addFormDataPart("version", Utils.getLocalAppVersion(App.getAppContext()));

		if (fileNVPair != null) {
			// The pair's value is a file path, e.g. ("avatar", "/sdcard/a.jpg") sends field name
			// "avatar" with filename "a.jpg"; the file is read only when the body is written, so a
			// missing file fails inside execute and maps to -65535.
			File file = new File(fileNVPair.getValue());
			builder.addPart(Headers.of("Content-Disposition", "form-data; name=\""+fileNVPair.getName()+"\";filename=\""+file.getName()+"\""), RequestBody.create(MediaType.parse("application/octet-stream"), file));
		}
		
		ProgressRequestBody requestBody = new ProgressRequestBody(builder.build(), progressListener);
		
		Request request = new Request.Builder().url(urlString).post(requestBody).build();

		// A fresh client gets 15 s to connect and 180 s to read and write; setting these on the
		// shared getInstance client would change the timeouts for every other caller.
		CustomOkHttpClient okHttpClient = CustomOkHttpClient.newInstance();
				
		okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
		okHttpClient.setWriteTimeout(180, TimeUnit.SECONDS);
		okHttpClient.setReadTimeout(180, TimeUnit.SECONDS);
		
		Call call = okHttpClient.newCall(request);
		Response response = null;

		try {
			response = call.execute();
		} catch (Exception e) {
			int failCode = -65535;
			if (e instanceof org.apache.http.conn.ConnectTimeoutException) {
				failCode = -65533;
			} else if (e instanceof SocketTimeoutException) {
				failCode = -65532;
			} else if (e instanceof UnknownHostException) {
				failCode = -65529;
			} else if (e instanceof org.apache.http.conn.ConnectionPoolTimeoutException) {
			}

			createFailHttpResult(e, failCode, result);

			return result;

		}

		int status = response.code();
		if (status != HttpStatus.SC_OK) {
			result.setResultCode(2);
			if (status == HttpStatus.SC_NOT_FOUND) {
				result.setFailCode(-65530);
			} else if (status >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				result.setFailCode(-65531);
			} else {
				result.setFailCode(status);
			}
			result.setFailMessage(response.message());
			try {
				response.body().close();
			} catch (Exception e) {
			}

			return result;
		}

		return parseResponseToJson(response, result);

	}

	
	/**
	 * 上传多个文件同时带其他参数
	 * 
	 * @param context 当前调用环境android.content.Context
	 * @param urlString 上传地址
	 * @param params commitpairList，必须参数
	 * @param fileNVPairs 文件参数(标识,标识value(路径)). 非必须
	 */
	public static HttpResultJson updateFiles(Context context, String urlString, List<NameValuePair> params, List<NameValuePair> fileNVPairs, ProgressListener progressListener) {

		HttpResultJson result = new HttpResultJson();

		if (!NetUtils.checkNetwork(context)) {
			result.setResultCode(2);
			result.setFailCode(-65534);
			result.setFailMessage("not network");
			return result;
		}
		
		MultipartBuilder builder = new MultipartBuilder();
		// params must be non-null; pairs with an empty key or value are skipped as in updateFile.
		for (NameValuePair nvp : params) {
			String key = nvp.getName();
			String value = nvp.getValue();

			if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
				builder.addFormDataPart(key, value);
			}
		}
		
		builder.type(MultipartBuilder.FORM);
		
		builder.addFormDataPart("version", Utils.getLocalAppVersion(App.getAppContext()));

		// Each pair adds one file part named after the pair's name; a null or empty list sends
		// only the form fields and version.
		if (fileNVPairs != null && fileNVPairs.size() > 0) {
			File file = null;
			for (NameValuePair nameValuePair : fileNVPairs) {
				file = new File(nameValuePair.getValue());
				builder.addPart(Headers.of("Content-Disposition", "form-data; name=\""+nameValuePair.getName()+"\";filename=\""+file.getName()+"\""), RequestBody.create(MediaType.parse("application/octet-stream"), file));
				
			}
		}
		
		ProgressRequestBody requestBody = new ProgressRequestBody(builder.build(), progressListener);
		
		Request request = new Request.Builder().url(urlString).post(requestBody).build();

		CustomOkHttpClient okHttpClient = CustomOkHttpClient.newInstance();	
		
		okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
		okHttpClient.setWriteTimeout(180, TimeUnit.SECONDS);
		okHttpClient.setReadTimeout(180, TimeUnit.SECONDS);
		
		Call call = okHttpClient.newCall(request);
		Response response = null;

		try {
			response = call.execute();
		} catch (Exception e) {
			int failCode = -65535;
			if (e instanceof org.apache.http.conn.ConnectTimeoutException) {
				failCode = -65533;
			} else if (e instanceof SocketTimeoutException) {
				failCode = -65532;
			} else if (e instanceof UnknownHostException) {
				failCode = -65529;
			} else if (e instanceof org.apache.http.conn.ConnectionPoolTimeoutException) {
			}

			createFailHttpResult(e, failCode, result);

			return result;

		}
		
		int status = response.code();
		if (status != HttpStatus.SC_OK) {
			result.setResultCode(2);
			if (status == HttpStatus.SC_NOT_FOUND) {
				result.setFailCode(-65530);
			} else if (status >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				result.setFailCode(-65531);
			} else {
				result.setFailCode(status);
			}
			result.setFailMessage(response.message());
			try {
				response.body().close();
			} catch (Exception e) {
			}
			return result;
		}

		return parseResponseToJson(response, result);

	}
	
	public static HttpResultJson httpGetReturnJson(Context context, String urlString, List<NameValuePair> parmas) {

		HttpResultJson result = new HttpResultJson();

		if (!NetUtils.checkNetwork(context)) {
			result.setResultCode(2);
			result.setFailCode(-65534);
			result.setFailMessage("not network");
			return result;
		}

		// the version parameter is appended to any non-null list, so it needs the query separator;
		// a null list sends no query
		if (parmas != null) {
			// The URL must not already carry a query, since "?" is appended unconditionally.
			urlString += "?";
			int i = 0;
			parmas.add(new BasicNameValuePair("version", Utils.getLocalAppVersion(context)));
			for (NameValuePair nvp : parmas) {
				try {
					String key = nvp.getName();
					String value = nvp.getValue();
					// Only the value is UTF-8 URL-encoded; the key goes in as it is. The counter i
					// advances for skipped pairs too, and "&" is added unless the pair is the
					// list's last, which is always version; e.g. [("a","1")] plus version v gives
					// "?a=1&version=v".
					if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
						if (i < parmas.size() - 1)
							urlString += (key + "=" + URLEncoder.encode(value, "UTF-8") + "&");
						else
							urlString += (key + "=" + URLEncoder.encode(value, "UTF-8"));
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				i++;
			}
		}
		
		// The logged URL includes every query parameter.
		CTLog.d("NetService", "get_url="+urlString);
		
		CustomOkHttpClient okHttpClient = CustomOkHttpClient.getInstance();	
		// No Accept-Encoding here: OkHttp then asks for gzip itself and unzips the reply.
		Request request = new Request.Builder().url(urlString).build();
		
		Call call = okHttpClient.newCall(request);
		Response response = null;

		try {
			response = call.execute();
		} catch (Exception e) {
			// Same exception-to-code mapping as the POST and upload methods.
			int failCode = -65535;
			if (e instanceof org.apache.http.conn.ConnectTimeoutException) {
				failCode = -65533;
			} else if (e instanceof SocketTimeoutException) {
				failCode = -65532;
			} else if (e instanceof UnknownHostException) {
				failCode = -65529;
			}
			createFailHttpResult(e, failCode, result);

			return result;
		}

		int status = response.code();
		if (status != HttpStatus.SC_OK) {
			result.setResultCode(2);
			if (status == HttpStatus.SC_NOT_FOUND) {
				result.setFailCode(-65530);
			} else if (status >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				result.setFailCode(-65531);
			} else {
				result.setFailCode(status);
			}
			result.setFailMessage(response.message());
			try {
				response.body().close();
			} catch (Exception e) {
			}
		} else {
			return parseResponseToJson(response, result);
		}

		// Reached only for non-200 statuses, with the failure already recorded.
		return result;
	}


	private static HttpResultJson parseResponseToJson(Response response, HttpResultJson result) {

		String jsonStr = "";
		try {
			jsonStr = response.body().string();
			
			// A top-level array is wrapped so JSONObject can parse it, e.g. [1,2] becomes
			// {array:[1,2]} and is read under key "array"; org.json accepts the unquoted key.
			if (jsonStr.startsWith("[") && jsonStr.endsWith("]")) {
				jsonStr = "{array:" + jsonStr + "}";
			}
			JSONObject jsonObject = new JSONObject(jsonStr);

			// An envelope with a "result" key is unwrapped, so the code check and the returned
			// JSON both refer to the inner object.
			if (jsonObject.has("result")) {
				jsonObject = jsonObject.optJSONObject("result");
			}
			// A missing or null code counts as success; any code other than "99999" is a server
			// failure whose text must parse as an int, e.g. "1003" becomes fail code 1003, while a
			// non-numeric code throws and ends as -65535.
			if (jsonObject.isNull("code") == false) {
				if (!"99999".equals(jsonObject.getString("code"))) {
					result.setResultCode(2);
					result.setFailCode(Integer.valueOf(jsonObject.getString("code")));
					CTLog.e("NetService", "net-failCode=" + jsonObject.getString("code"));
					if (jsonObject.isNull("info") == false) {
						result.setFailMessage(jsonObject.getString("info"));
						CTLog.e("NetService", "net-failInfo=" + jsonObject.getString("info"));
					}
					return result;
				}
			}

			// Success: result code 1 with the possibly unwrapped object.
			result.setResultCode(1);
			result.setJson(jsonObject);

		} catch (Exception e) {

			// Any read or parse error becomes fail code -65535, with the exception text as the
			// message.
			createFailHttpResult(e, -65535, result);

			return result;
		}

		return result;

	}

	/**
	 * Logs the exception and marks the result failed with the given code and e.toString() as the
	 * message; it takes HttpResult, so HttpResultJson results can be passed.
	 */
	private static void createFailHttpResult(Exception e, int failCode,
			HttpResult result) {
		CTLog.e("NetService", e);
		result.setResultCode(2);
		result.setFailCode(failCode);
		result.setFailMessage(e.toString());
	}
	
}
