/*
 * Adds a Bundle of named, typed values to HttpResult's outcome fields; the WeChat profile, for
 * example, is read back under "user".
 */
package com.norvero.api;

import android.os.Bundle;
import android.os.Parcelable;

import com.norvero.net.HttpResult;

/**
 * 接口结果: 同 HttpResult 的结果码; 返回的数据放在Bundle里
 */
public class ApiResult<T> extends HttpResult {

    private Bundle data = new Bundle();

    public void putString(String key, String value) {
        data.putString(key, value);
    }

    public String getString(String key) {
        return data.getString(key);
    }

    public void putInt(String key, int value) {
        data.putInt(key, value);
    }

    /**
     * As with Bundle.getInt, a missing key yields 0.
     */
    public int getInt(String key) {
        return data.getInt(key);
    }

    public void putParcelable(String key, Parcelable value) {
        data.putParcelable(key, value);
    }

    /**
     * The type is inferred at the call site, where a Parcelable of another type fails with a
     * ClassCastException.
     */
    public <P extends Parcelable> P getParcelable(String key) {
        return data.getParcelable(key);
    }
}
