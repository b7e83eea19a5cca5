/*
 * Fetches notices page by page, caches the latest page in the Notice table, and reports to the
 * server the ids of fetched notices that were unread. requestNotices does the fetch in a
 * background task; on code "99999", cacheNotices replaces the table contents and then starts
 * requestSetReadNotices for each notice whose isRead is 0. That follow-up reports through the same
 * HttpListener under id 11, so after a fetch with unread notices the listener also gets a callback
 * under id 11. readCachedNotices reads the table back directly.
 */
package com.norvero.oapi;

import com.belvinia.youkong.Notice;
import com.belvinia.youkong.NoticeClient;
import com.belvinia.youkong.ResponseResult;
import com.belvinia.youkong.Result;
import com.norvero.App;
import com.norvero.util.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 通知
 */
public class NoticeApi extends BasicApi {
    private final NoticeClient noticeClient = new NoticeClient();

    /**
     * The listener is typed for notice lists, but requestSetReadNotices also sends it an untyped
     * Result.
     */
    public NoticeApi(HttpListener<List<Notice>> httpListener) {
        super(httpListener);
    }

    /**
     * 请求设置已读
     * 
     * @param id
     * @param noticeIds
     */
    public void requestSetReadNotices(final int id, final List<String> noticeIds) {
        new AsyncTask<String, Integer, Result>() {
            @Override
            protected Result doInBackground(String... params) {
                Result result;
                try {
                    String access_token = OUserApi.getAccessToken();
                    String userId = OUserApi.getUserId();
                    // Joins ids with commas and no trailing comma, so ["4","7","9"] becomes
                    // "4,7,9" and a single id stays as it is. Expects at least one id, because the
                    // last element is read without a size check.
                    String ids = "";
                    for (int i = 0; i < noticeIds.size() - 1; i++) {
                        ids += noticeIds.get(i) + ",";
                    }
                    ids += noticeIds.get(noticeIds.size() - 1);
                    ResponseResult<Object> responseResult = noticeClient.setUnreadNotice(access_token, userId, ids);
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
     * 请求通知
     * 
     * @param id
     * @param currentPage
     * @param count
     */
    public void requestNotices(final int id, final int currentPage, final int count) {
        new AsyncTask<String, Integer, Result<List<Notice>>>() {
            @Override
            protected Result<List<Notice>> doInBackground(String... params) {
                Result<List<Notice>> result;
                try {
                    String access_token = OUserApi.getAccessToken();
                    String userId = OUserApi.getUserId();
                    ResponseResult<List<Notice>> responseResult = noticeClient.getNotice(access_token, userId,
                            currentPage + "", count + "");
                    // 缓存
                    cacheNotices(responseResult.getResult());
                    // The same Result object that was cached is what the listener receives.
                    result = responseResult.getResult();

                } catch (IOException e) {
                    result = null;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result<List<Notice>> result) {
                super.onPostExecute(result);
                httpListener.onResult(id, result);
            }
        }.start();
    }

    /**
     * 缓存结果
     * 
     * @param result
     */
    private void cacheNotices(Result<List<Notice>> result) {
        if(result != null && "99999".equals(result.getCode())){
            clearCachedNotices();
            DbManager db = x.getDb(App.getDbConfig());
            try {
                // The table is cleared before this save even when the new page is empty, so an
                // empty successful page leaves no cached notices.
                db.save(result.getResults());

                List<String> ids = new ArrayList<>();
                List<Notice> results = result.getResults();
                if (results.size() == 0) {
                    return;
                }
                for (int i = 0; i < results.size(); i++) {
                    // An isRead of 0 marks an unread notice; its id becomes a string, so 42
                    // becomes "42".
                    if (results.get(i).getIsRead() == 0) {
                        ids.add(results.get(i).getId()+"");
                    }
                }
                if (ids.size() > 0) {
                    // The fixed request id 11 marks this follow-up for the listener; it starts a
                    // second background task from inside this one.
                    requestSetReadNotices(11, ids);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    private void clearCachedNotices() {
        clearCache(Notice.class);
    }

    /**
     * Returns the Notice table rows, or null if the query throws.
     */
    public List<Notice> readCachedNotices() {
        DbManager db = x.getDb(App.getDbConfig());
        List<Notice> notices = null;
        try {
            notices = db.selector(Notice.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return notices;
    }
}
