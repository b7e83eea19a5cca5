/*
 * Shared base for the request classes: each subclass reports a finished call to the HttpListener
 * kept here, and clearCache empties one table through the app's xUtils DbManager.
 */
package com.norvero.oapi;

import com.belvinia.youkong.Result;
import com.norvero.App;
import com.norvero.util.Utils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 请求的基本类
 */
public class BasicApi {
    public HttpListener httpListener;

    public BasicApi(HttpListener httpListener) {
        this.httpListener = httpListener;
    }

    /**
     * 清除表内容
     * 
     * @param clazz
     */
    public static void clearCache(Class<?> clazz) {
        // Deletes every row of the table mapped to clazz; a DbException is only printed, so
        // callers are not told whether the clear happened.
        DbManager db = x.getDb(App.getDbConfig());
        try {
            db.delete(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static abstract class HttpListener<T> {
        /**
         * A null result, which the request classes produce after an IOException, becomes onFailure
         * with a network-error message; code "99999" goes to onSuccess, and any other code goes to
         * onFailure with the server's info text.
         */
        public void onResult(int id, Result<T> result) {
            if (result == null) {
                onFailure(id, "网络错误");
            } else {
                String code = result.getCode();
                if ("99999".equals(code)) {
                    onSuccess(id, result);
                } else {
                    onFailure(id, result.getInfo());
                    // After the failure is reported, a token-error code (see HttpResult) also logs
                    // the user out to the first page.
                    if (HttpResult.isTokenError(code)) {
                        Utils.logout2FirstPage(App.getAppContext());
                    }
                }
            }
        }

        public abstract void onSuccess(int id, Result<T> data);

        public abstract void onFailure(int id, String errorMsg);
    }
}
