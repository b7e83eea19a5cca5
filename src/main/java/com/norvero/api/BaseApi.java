/*
 * Shared base for API classes that builds request URLs from the configured host, fills ApiResult
 * status fields from an HTTP result and routes the finished result to the registered listener.
 * Subclasses set success or failure first and then call callback, which reads the result code
 * those setters wrote.
 */
package com.norvero.api;

import android.content.Context;

import com.norvero.config.Config;
import com.norvero.net.HttpResult;

public abstract class BaseApi {

    protected Context context;
    protected ApiReturnResultListener returnResultListener;

    public BaseApi(Context context) {
        this.context = context;
    }

    protected String getBaseApiUrl() {
        return Config.getHostUrl() + "/";
    }

    /**
     * For url "a.json" this yields the host, a slash, then "a.json".
     */
    protected String getApiUrl(String url) {
        return getBaseApiUrl() + url;
    }

    public void setReturnResultListener(ApiReturnResultListener listener) {

        this.returnResultListener = listener;
    }

    protected void setFailResult(HttpResult httpResult, ApiResult<Integer> apiResult) {
        // 2 = fail
        apiResult.setResultCode(2);
        apiResult.setFailCode(httpResult.getFailCode());
        apiResult.setFailMessage(httpResult.getFailMessage());
    }

    protected void setSuccessResult(HttpResult httpResult, ApiResult<Integer> apiResult) {
        // 1 = succeed
        apiResult.setResultCode(1);
    }

    @SuppressWarnings("all")
    protected void callback(ApiResult apiResult, int requestCode) {
        if (returnResultListener != null) {
            if (apiResult.getResultCode() == 1) {
                returnResultListener.onReturnSucceedResult(requestCode, apiResult);
            } else {
                returnResultListener.onReturnFailResult(requestCode, apiResult);
            }
        }
    }

}
