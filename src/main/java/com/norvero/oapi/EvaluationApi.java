/*
 * Fetches and posts evaluations in background tasks. Each call reads the access token and user id
 * from OUserApi, makes one EvaluationClient call, keeps only its Result and hands it, with the
 * caller's id, to the shared HttpListener. An IOException turns into a null result, which the
 * listener reports as a network error. The id is only passed through, so one listener can tell
 * several requests apart by it.
 */
package com.norvero.oapi;

import com.belvinia.youkong.Evaluation;
import com.belvinia.youkong.EvaluationClient;
import com.belvinia.youkong.ResponseResult;
import com.belvinia.youkong.Result;
import com.norvero.util.AsyncTask;

import java.io.IOException;
import java.util.List;

/**
 * 雇佣评价
 */
public class EvaluationApi extends BasicApi {
    /**
     * One client per EvaluationApi instance, used by every request it starts.
     */
    private EvaluationClient evaluationClient = new EvaluationClient();

    public EvaluationApi(HttpListener httpListener) {
        super(httpListener);
    }

    /**
     * Lists the signed-in user's evaluations from start with page size size; value is sent as a
     * string, so 3 becomes "3".
     */
    public void requestMineEvaluations(final int id, final int start, final int size,
            final int value) {
        new AsyncTask<String, Integer, Result<List<Evaluation>>>() {
            @Override
            protected Result<List<Evaluation>> doInBackground(String... params) {
                Result<List<Evaluation>> result;
                try {
                    String access_token = OUserApi.getAccessToken();
                    String userId = OUserApi.getUserId();
                    ResponseResult<List<Evaluation>> responstResult = evaluationClient
                            .getMyEvaluation(access_token, userId, start, size, value + "");
                    // The Result may carry any code; the listener, not this method, decides from
                    // that code whether the call succeeded.
                    result = responstResult.getResult();
                } catch (IOException e) {
                    result = null;
                    e.printStackTrace();
                }
                return result;
            }

            protected void onPostExecute(Result<List<Evaluation>> result) {
                super.onPostExecute(result);
                // Reports under the id given to requestMineEvaluations so the listener can match
                // the answer to its request.
                httpListener.onResult(id, result);
            }
        }.start();
    }

    /**
     * Lists evaluations of user peUid, filtered by type; unlike requestMineEvaluations, start and
     * size stay ints and type is passed before them.
     */
    public void requestOtherEvaluations(final int id, final String peUid, final int start,
            final int size, final int type) {
        new AsyncTask<String, Integer, Result<List<Evaluation>>>() {
            @Override
            protected Result<List<Evaluation>> doInBackground(String... params) {
                Result<List<Evaluation>> result;
                try {
                    String access_token = OUserApi.getAccessToken();
                    String userId = OUserApi.getUserId();
                    ResponseResult<List<Evaluation>> responstResult = evaluationClient
                            .getHisEvaluation(access_token, userId, peUid, type, start, size);
                    result = responstResult.getResult();
                } catch (IOException e) {
                    result = null;
                    e.printStackTrace();
                }
                return result;
            }

            protected void onPostExecute(Result<List<Evaluation>> result) {
                super.onPostExecute(result);
                httpListener.onResult(id, result);
            }
        }.start();
    }

    /**
     * Adds an evaluation of beEvaluator with the given score; the listener gets the Result without a
     * typed payload.
     */
    public void publish(final int id, final String beEvaluator, final String wechat,
            final String content, final String evaluation) {
        new AsyncTask<String, Integer, Result>() {
            @Override
            protected Result doInBackground(String... params) {
                Result result;
                try {
                    String access_token = OUserApi.getAccessToken();
                    String userId = OUserApi.getUserId();
                    // The Result<Evaluation> is stored as a raw Result, so it reaches the listener
                    // without generic type checks.
                    ResponseResult<Evaluation> responstResult = evaluationClient.addEvaluation(
                            access_token, userId, beEvaluator, wechat, content, evaluation);
                    result = responstResult.getResult();
                } catch (IOException e) {
                    result = null;
                    e.printStackTrace();
                }
                return result;
            }

            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                // Same routing as the other requests: null or a non-success code ends in
                // onFailure.
                httpListener.onResult(id, result);
            }
        }.start();
    }
}
