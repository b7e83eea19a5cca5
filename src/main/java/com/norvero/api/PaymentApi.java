/*
 * Requests a charge order from the server for a user and coin amount, and hands the parsed payment
 * details to the listener. createChargeOrder builds form parameters, posts them through NetService
 * and copies fields from the response's "data" object into an ApiResult whose keys depend on the
 * payment channel type. The finished result goes to BaseApi.callback with the caller's request
 * code, so a listener set after delivery receives nothing.
 */
package com.norvero.api;

import android.content.Context;

import com.norvero.net.HttpResultJson;
import com.norvero.net.NetService;
import com.norvero.util.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * synopsis: define payment methods that return payment Info for request server.
 */
@SuppressWarnings("unused")
public class PaymentApi extends BaseApi {

    public PaymentApi(Context context) {
        super(context);
    }

    /**
     * requestCode is echoed back to the listener; type is sent as the channel and also picks which
     * response fields are read.
     */
    public void createChargeOrder(final int requestCode, final String userId, final int gold, final int type){
        new AsyncTask<Integer, Integer, ApiResult<Integer>>() {
            @Override
            protected ApiResult<Integer> doInBackground(Integer... params) {
                List<NameValuePair> postKeyValuePairs = new ArrayList<>();
                ApiResult<Integer> apiResult = new ApiResult<Integer>();
                // Without a login, no request is sent and only the fail code -61439 is set on the
                // result.
                if (!UserApi.isLogin()) {
                    // not logged in
                    apiResult.setFailCode(-61439);
                } else {
                    postKeyValuePairs.add(new BasicNameValuePair("access_token", UserApi.getAccessToken()));
                    postKeyValuePairs.add(new BasicNameValuePair("userId", userId));
                    // Numbers are sent as decimal strings, so a gold of 100 becomes a coin value
                    // of "100".
                    postKeyValuePairs.add(new BasicNameValuePair("coin", gold + ""));
                    postKeyValuePairs.add(new BasicNameValuePair("channel", type + ""));
                    HttpResultJson httpResult = NetService.httpPostReturnJson(context, getApiUrl("payment/createChargeOrder" +
                            ".json"), postKeyValuePairs);
                    // HTTP result code 1 marks success; any other code copies the HTTP fail code
                    // and message in through setFailResult.
                    if(httpResult.getResultCode() == 1) {
                        setSuccessResult(httpResult, apiResult);
                        JSONObject resultJson = httpResult.getJson();
                        // A success whose JSON has no data object still reaches the listener as a
                        // success, just with no payment fields.
                        if(resultJson != null && resultJson.has("data")){
                            JSONObject dataJSON = resultJson.optJSONObject("data");
                            if(dataJSON != null){
                                // Type 1 reads signing fields from the nested wxPayInfo object;
                                // missing keys become empty strings through optString, and a
                                // missing coin gives a count of 0.
                                if(type == 1){
                                    apiResult.putString("chargeOrderNo", dataJSON.optString("chargeOrderNo"));
                                    apiResult.putInt("count", dataJSON.optInt("coin"));
                                    JSONObject payInfoJSON = dataJSON.optJSONObject("wxPayInfo");
                                    if(payInfoJSON != null){
                                        apiResult.putString("appId", payInfoJSON.optString("appId"));
                                        apiResult.putString("nonceStr", payInfoJSON.optString("nonceStr"));
                                        apiResult.putString("packageValue", payInfoJSON.optString("packageValue"));
                                        apiResult.putString("partnerId", payInfoJSON.optString("partnerId"));
                                        apiResult.putString("prepayId", payInfoJSON.optString("prepayId"));
                                        apiResult.putString("sign", payInfoJSON.optString("sign"));
                                        apiResult.putString("timeStamp", payInfoJSON.optString("timeStamp"));
                                    }
                                }else{
                                    // Any other type reads payInfo as a single string taken
                                    // directly from data.
                                    apiResult.putString("chargeOrderNo", dataJSON.optString("chargeOrderNo"));
                                    apiResult.putString("payInfo", dataJSON.optString("payInfo"));
                                    apiResult.putInt("count", dataJSON.optInt("coin"));

                                }
                            }
                        }
                    } else {
                        setFailResult(httpResult, apiResult);
                    }
                }

                return apiResult;
            }

            @Override
            protected void onPostExecute(ApiResult<Integer> result) {
                // Delivers the result to the listener method chosen by its result code.
                callback(result, requestCode);
                super.onPostExecute(result);
            }
        }.start(0);

    }

}
