/*
 * Loads a user list filtered by sex, distance and position, plus weekly and monthly rankings, from
 * LeisureClient, and mirrors each successful response into a local xUtils table. Each request runs
 * in a background task: it fetches, replaces the matching table's rows when the code is "99999",
 * then hands the Result to HttpListener with the caller's id. The getCached methods query those
 * tables directly on the calling thread. Week and month ranks live in separate tables, keyed by
 * UserWeek and UserMouth, and are read back as plain User lists.
 */
package com.norvero.oapi;

import com.belvinia.youkong.LeisureClient;
import com.belvinia.youkong.ResponseResult;
import com.belvinia.youkong.Result;
import com.belvinia.youkong.User;
import com.belvinia.youkong.UserMouth;
import com.belvinia.youkong.UserWeek;
import com.norvero.App;
import com.norvero.util.AsyncTask;
import com.norvero.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class LeisureApi extends BasicApi {
    /**
     * Final and shared by every request this instance starts.
     */
    private final LeisureClient leisureClient = new LeisureClient();

    public LeisureApi(HttpListener httpListener) {
        super(httpListener);
    }

    /**
     * 获取用户列表
     *
     * @param id       请求ID
     * @param start
     * @param size
     * @param sex
     * @param distance
     * @param longitude
     * @param latitude
     */
    public void requestUsers(final int id, final String start, final String size,
            final String sex, final String distance, final String longitude, final String latitude) {
        new AsyncTask<String, Integer, Result<List<User>>>() {
            @Override
            protected Result<List<User>> doInBackground(String... params) {
                Result<List<User>> result;
                try {
                    String access_token = OUserApi.getAccessToken();
                    String userId = OUserApi.getUserId();
                    // The local app version is read from the app context on each call and sent
                    // with the list request.
                    String version = Utils.getLocalAppVersion(App.getAppContext());
                    ResponseResult<List<User>> responseResult = leisureClient.index(access_token, userId, start,
                            size, version, sex, distance, longitude, latitude);
                    // Caching runs in the same task before the result is returned, and only for
                    // code "99999"; a null or failed response leaves the previous cache in place.
                    cacheUsers(responseResult.getResult());
                    result = responseResult.getResult();
                } catch (IOException e) {
                    result = null;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result<List<User>> result) {
                super.onPostExecute(result);
                httpListener.onResult(id, result);
            }
        }.start();
    }

    /**
     * 缓存用户
     * 
     * @param result
     */
    private void cacheUsers(Result<List<User>> result) {
        // The whole User table is cleared before saving, so only the latest page stays cached;
        // fetching page 2 after page 1 leaves just page 2's users.
        if (result != null && "99999".equals(result.getCode())) {
            clearCachedUsers();
            DbManager db = x.getDb(App.getDbConfig());
            try {
                db.saveOrUpdate(result.getResults());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    private void clearCachedUsers() {
        clearCache(User.class);
    }

    /**
     * Returns whatever the User table holds, or null if the query throws, so callers must handle
     * null.
     */
    public List<User> getCachedUsers() {
        DbManager db = x.getDb(App.getDbConfig());
        List<User> users = null;
        try {
            users = db.selector(User.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * 周排行
     * 
     * @param id
     * @param currentPage
     * @param count
     */
    public void requestWeekUsers(final int id, final int currentPage, final int count) {
        // currentPage and count are sent as strings; a successful page replaces the UserWeek
        // table.
        new AsyncTask<String, Integer, Result<List<UserWeek>>>() {
            @Override
            protected Result<List<UserWeek>> doInBackground(String... params) {
                Result<List<UserWeek>> result;
                try {
                    String access_token = OUserApi.getAccessToken();
                    String userId = OUserApi.getUserId();
                    ResponseResult<List<UserWeek>> responseResult = leisureClient.rankingWeek(access_token, userId,
                            currentPage + "", count + "");
                    // UserWeek.class chooses the table to clear; saveOrUpdate then stores the rows
                    // under their own entity type.
                    cacheRankUsers(responseResult.getResult(), UserWeek.class);
                    result = responseResult.getResult();
                } catch (IOException e) {
                    result = null;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result<List<UserWeek>> result) {
                super.onPostExecute(result);
                httpListener.onResult(id, result);
            }
        }.start();
    }

    /**
     * 月排行
     *
     * @param id
     * @param currentPage
     * @param count
     */
    public void requestMouthUsers(final int id, final int currentPage, final int count) {
        // Monthly counterpart of requestWeekUsers; a successful page replaces the UserMouth table.
        new AsyncTask<String, Integer, Result<List<UserMouth>>>() {
            @Override
            protected Result<List<UserMouth>> doInBackground(String... params) {
                Result<List<UserMouth>> result;
                try {
                    String access_token = OUserApi.getAccessToken();
                    String userId = OUserApi.getUserId();
                    ResponseResult<List<UserMouth>> responseResult = leisureClient.rankingMouth(access_token,
                            userId, currentPage + "", count + "");
                    cacheRankUsers(responseResult.getResult(), UserMouth.class);
                    result = responseResult.getResult();
                } catch (IOException e) {
                    result = null;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result<List<UserMouth>> result) {
                super.onPostExecute(result);
                httpListener.onResult(id, result);
            }
        }.start();
    }

    /**
     * 缓存周月
     *
     * @param result
     */
    private <U extends User> void cacheRankUsers(Result<List<U>> result, Class clazz) {
        // clazz chooses which table is cleared; callers pass the class matching U, so the clear
        // and the save hit the same table.
        if (result != null && "99999".equals(result.getCode())) {
            clearCachedRankUsers(clazz);
            DbManager db = x.getDb(App.getDbConfig());
            try {
                db.saveOrUpdate(result.getResults());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    private void clearCachedRankUsers(Class clazz) {
        clearCache(clazz);
    }

    /**
     * rankType 0 reads the weekly table; any other value, such as 1 or -1, reads the monthly one.
     * Returns null if either query throws.
     */
    public List<User> getCachedRankUsers(int rankType) {
        DbManager db = x.getDb(App.getDbConfig());
        try {
            List<User> users;
            if(rankType == 0){
                List<UserWeek> rankUsers = db.selector(UserWeek.class).findAll();
                users = convertUserList(rankUsers);
            } else {
                List<UserMouth> rankUsers = db.selector(UserMouth.class).findAll();
                users = convertUserList(rankUsers);
            }
            return users;
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies subclass rows element by element into a new List<User>; null input gives an empty
     * list, and 3 UserWeek rows become a 3-element list holding the same objects.
     */
    public static List<User> convertUserList(List<? extends User> typeUsers) {
        List<User> users = new ArrayList<>();
        if (typeUsers != null) {
            for (int i = 0; i < typeUsers.size(); i++) {
                users.add(typeUsers.get(i));
            }
        }
        return users;
    }

}
