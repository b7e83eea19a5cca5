/*
 * Sends four kinds of user feedback through FeedbackClient: feedback with three File arguments,
 * text-only feedback, an appeal naming user peUid, and a report naming user puid. Every method
 * follows one pattern: in a background task it reads the token and user id from OUserApi, makes
 * one client call, keeps only the Result, and passes it with the caller's id to the HttpListener.
 * An IOException yields null, which onResult turns into a network-error failure. The responses
 * carry an Object payload, so listeners get an untyped Result.
 */
package com.norvero.oapi;

import com.belvinia.youkong.FeedbackClient;
import com.belvinia.youkong.ResponseResult;
import com.belvinia.youkong.Result;
import com.norvero.util.AsyncTask;

import java.io.File;
import java.io.IOException;

/**
 * 反馈
 */
public class FeedBackApi extends BasicApi {
    /**
     * Final and shared by all four request methods of this instance.
     */
    private final FeedbackClient feedbackClient = new FeedbackClient();

    public FeedBackApi(HttpListener httpListener) {
        super(httpListener);
    }

    /**
     * Passes phone, content and the three files unchanged to normalFeedback; nothing here checks
     * whether the files exist or are null.
     */
    public void settingFeedBack(final int id, final String phone, final String content,
            final File file, final File file1, final File file2) {
        new AsyncTask<String, Integer, Result>() {
            @Override
            protected Result doInBackground(String... params) {
                Result result;
                try {
                    String access_token = OUserApi.getAccessToken();
                    String userId = OUserApi.getUserId();
                    ResponseResult<Object> responseResult = feedbackClient.normalFeedback(access_token, userId, phone,
                            content, file, file1, file2);
                    result = responseResult.getResult();
                } catch (IOException e) {
                    result = null;
                    // A null result here is what makes the listener report the network-error
                    // message.
                    e.printStackTrace();
                }
                return result;
            }

            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                // Reports under the same id the caller gave to settingFeedBack.
                httpListener.onResult(id, result);
            }
        }.start();
    }

    /**
     * Text-only variant of settingFeedBack: same flow, but feedback receives just phone and
     * content.
     */
    public void feedBack(final int id, final String phone, final String content) {
        new AsyncTask<String, Integer, Result>() {
            @Override
            protected Result doInBackground(String... params) {
                Result result;
                try {
                    String access_token = OUserApi.getAccessToken();
                    String userId = OUserApi.getUserId();
                    ResponseResult<Object> responseResult = feedbackClient.feedback(access_token, userId, phone, content);
                    result = responseResult.getResult();
                } catch (IOException e) {
                    result = null;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                httpListener.onResult(id, result);
            }
        }.start();
    }

    /**
     * Appeal naming user peUid; the appeal call takes token, user id, peUid, phone and content,
     * then the three files in order.
     */
    public void askPayBackFeedBack(final int id, final String peUid, final String phone, final String content,
            final File file, final File file1, final File file2) {
        new AsyncTask<String, Integer, Result>() {
            @Override
            protected Result doInBackground(String... params) {
                Result result;
                try {
                    String access_token = OUserApi.getAccessToken();
                    String userId = OUserApi.getUserId();
                    ResponseResult<Object> responseResult = feedbackClient.appeal(access_token, userId, peUid, phone,
                            content, file, file1, file2);
                    result = responseResult.getResult();
                } catch (IOException e) {
                    result = null;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                httpListener.onResult(id, result);
            }
        }.start();
    }

    /**
     * Reports user puid with a free-text reason; the answer reaches the listener under the given
     * id.
     */
    public void report(final int id, final String puid, final String reason) {
        new AsyncTask<String, Integer, Result>() {
            @Override
            protected Result doInBackground(String... params) {
                Result result;
                try {
                    String access_token = OUserApi.getAccessToken();
                    String userId = OUserApi.getUserId();
                    ResponseResult<Object> responseResult = feedbackClient.report(access_token, userId, puid, reason);
                    result = responseResult.getResult();
                } catch (IOException e) {
                    result = null;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                httpListener.onResult(id, result);
            }
        }.start();
    }
}
