/*
 * Runs the account and payment calls of PaymentClient and reports each Result to an HttpListener
 * under the caller's requestCode. Every method starts an AsyncTask whose doInBackground reads the
 * token and user id through OUserApi's static getters, makes one PaymentClient call and returns
 * its Result. An IOException is printed and leaves that result null, which onPostExecute still
 * passes on. All these requests therefore depend on the login state that OUserApi reads from
 * UserApi.
 */
package com.norvero.oapi;

import com.belvinia.youkong.Order;
import com.belvinia.youkong.PaymentClient;
import com.belvinia.youkong.ResponseResult;
import com.belvinia.youkong.User;
import com.norvero.util.AsyncTask;

import java.io.IOException;
import java.util.List;

public class PaymentApi extends BasicApi {

	/**
	 * BasicApi keeps the listener; each request's onPostExecute reports to the inherited
	 * httpListener.
	 */
	public PaymentApi(HttpListener httpListener) {
		super(httpListener);
	}

	/**
	 * One PaymentClient per instance, shared by every task this instance starts.
	 */
	private PaymentClient paymentClient = new PaymentClient();

	/**
	 * 金币明细
	 */
	public void requestGoldDetails(final int requestCode, final int start,
			final int size) {

		new AsyncTask<String, Integer, com.belvinia.youkong.Result>() {

			protected com.belvinia.youkong.Result doInBackground(String... params) {
				com.belvinia.youkong.Result result = null;
				try {
					// Read when the task runs rather than when requestGoldDetails is called, so
					// the request carries whatever token is stored at that moment.
					String access_token = OUserApi.getAccessToken();
					String userId = OUserApi.getUserId();
					ResponseResult<List<Order>> response = paymentClient
							.getAccountDetails(access_token, userId, start, size);
					result = response.getResult();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result result) {
				super.onPostExecute(result);
				// A null result reaches the listener here whenever getAccountDetails failed with
				// IOException.
				httpListener.onResult(requestCode, result);
			}

		}.start();
	}

	/**
	 * 复制打开微信观看微信号接口
	 */
	public void requestCopyAndOpenWeChat(final int requestCode,
			final String otherId) {

		new AsyncTask<String, Integer, com.belvinia.youkong.Result>() {

			protected com.belvinia.youkong.Result doInBackground(String... params) {
				com.belvinia.youkong.Result result = null;
				try {
					String access_token = OUserApi.getAccessToken();
					String userId = OUserApi.getUserId();
					// otherId is sent after the caller's own token and user id; nothing here
					// checks it for null or empty.
					ResponseResult<User> response = paymentClient
							.copyOpenWeixin(access_token, userId, otherId);
					result = response.getResult();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result result) {
				super.onPostExecute(result);
				httpListener.onResult(requestCode, result);
			}

		}.start();
	}

	/**
	 * 购买微信号请求
	 */
	public void requestBuyWeChat(final int requestCode, final String otherId) {

		new AsyncTask<String, Integer, com.belvinia.youkong.Result>() {
			protected com.belvinia.youkong.Result doInBackground(String... params) {
				com.belvinia.youkong.Result result = null;
				try {
					String access_token = OUserApi.getAccessToken();
					String userId = OUserApi.getUserId();
					// buyWeixin receives the same three values as copyOpenWeixin; only the client
					// method called differs.
					ResponseResult<User> response = paymentClient.buyWeixin(
							access_token, userId, otherId);
					result = response.getResult();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result result) {
				super.onPostExecute(result);
				httpListener.onResult(requestCode, result);
			}
		}.start();
	}

	/**
	 * 申请提现
	 */
	public void requestCash(final int requestCode, final Long coin) {
		new AsyncTask<String, Integer, com.belvinia.youkong.Result>() {

			protected com.belvinia.youkong.Result doInBackground(String... params) {
				com.belvinia.youkong.Result result = null;
				try {
					String access_token = OUserApi.getAccessToken();
					String userId = OUserApi.getUserId();
					// coin is a Long passed as it is; nothing here unboxes or checks it, so a null
					// coin reaches withdraw unchanged.
					ResponseResult<Object> response = paymentClient.withdraw(
							access_token, userId, coin);
					result = response.getResult();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result result) {
				super.onPostExecute(result);
				httpListener.onResult(requestCode, result);
			}

		}.start();
	}

	/**
	 * 查询余额
	 */
	public void requestBalance(final int requestCode) {

		new AsyncTask<String, Integer, com.belvinia.youkong.Result<User>>() {
			protected com.belvinia.youkong.Result doInBackground(String... params) {
				com.belvinia.youkong.Result result = null;
				try {
					String access_token = OUserApi.getAccessToken();
					String userId = OUserApi.getUserId();
					// The balance comes back as a User payload, but the listener receives it as a
					// raw Result.
					ResponseResult<User> response = paymentClient
							.getAccountBalance(access_token, userId);
					result = response.getResult();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result result) {
				super.onPostExecute(result);
				httpListener.onResult(requestCode, result);
			}

		}.start();
	}
}
