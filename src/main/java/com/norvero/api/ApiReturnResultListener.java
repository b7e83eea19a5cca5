/*
 * Receives API outcomes, split into success and failure and keyed by request code.
 */
package com.norvero.api;

public interface ApiReturnResultListener {

    <T> void onReturnSucceedResult(int requestCode, ApiResult<T> result);

    <T> void onReturnFailResult(int requestCode, ApiResult<T> result);
}
