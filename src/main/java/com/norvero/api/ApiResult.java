package com.norvero.api;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * 接口结果: resultCode 1成功 2失败; 返回的数据放在Bundle里
 */
public class ApiResult<T> {

    private int resultCode;
    private int failCode;
    private String failMessage;
    private Bundle data = new Bundle();

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getFailCode() {
        return failCode;
    }

    public void setFailCode(int failCode) {
        this.failCode = failCode;
    }

    public String getFailMessage() {
        return failMessage;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    public void putString(String key, String value) {
        data.putString(key, value);
    }

    public String getString(String key) {
        return data.getString(key);
    }

    public void putInt(String key, int value) {
        data.putInt(key, value);
    }

    public int getInt(String key) {
        return data.getInt(key);
    }

    public void putParcelable(String key, Parcelable value) {
        data.putParcelable(key, value);
    }

    public <P extends Parcelable> P getParcelable(String key) {
        return data.getParcelable(key);
    }
}
