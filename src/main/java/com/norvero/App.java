/*
 * Starts process-wide services when the application is created: crash reporting, the xUtils
 * framework, a crash handler, image loading and, last, the YouKong server configuration. The
 * Application and its context are kept in static fields so that static helpers such as the
 * foreground checks and getAppContext can use them. Those helpers therefore only work after
 * onCreate has run. The class also exposes a static database configuration that turns on WAL
 * whenever the database is opened.
 */
package com.norvero;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.belvinia.youkong.config.YouKongProperties;
import com.norvero.Log.CTLog;
import com.norvero.activity.BaseActivity;
import com.norvero.config.Config;
import com.norvero.image.FrescoManager;
import com.norvero.util.CrashHandler;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class App extends Application {
    public static ArrayList<BaseActivity> allActivity = new ArrayList<BaseActivity>();
    public static Application app;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        x.Ext.init(this);
        x.Ext.setDebug(false);
        // The static helpers below dereference appContext, so calling them before this assignment
        // would throw a NullPointerException.
        appContext = getApplicationContext();
        app = this;
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init();

        FrescoManager.initFresco(getApplicationContext());
        // Runs after the frameworks are initialised and reads the hosts and client credentials
        // from string resources.
        configServer();
    }

    private void configServer() {
        YouKongProperties youKongProperties = YouKongProperties.getInstance();
        // 系统属性 youkong.host 指定服务器时，它取代 youkong_hostN
        if (System.getProperty("youkong.host") == null) {
            youKongProperties.setAppendMaster(getString(R.string.youkong_host0));
            youKongProperties.setAppendMaster(getString(R.string.youkong_host1));
            youKongProperties.setAppendMaster(getString(R.string.youkong_host2));
            youKongProperties.setAppendMaster(getString(R.string.youkong_host3));
            youKongProperties.setAppendMaster(getString(R.string.youkong_host4));
            youKongProperties.setAppendMaster(getString(R.string.youkong_host5));
        }
        // This URL is appended in every case, whether or not the six resource hosts were added
        // above.
        String url = Config.getHostUrl();
        CTLog.debug("====== ::::::" + url);
        youKongProperties.setAppendMasterURL(url);
        youKongProperties.setClient_id(getString(R.string.osp_client_id));
        youKongProperties.setClient_key(getString(R.string.osp_client_key));
    }

    /**
     * 判断本app是否在前台
     */
    public static boolean isAppOnForeground() {
        // Asks only for the single most recent running task and compares the package of its top
        // activity with this app's package; an empty list gives false.
        ActivityManager activityManager = (ActivityManager) appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
                .getRunningTasks(1);

        if (tasksInfo.size() > 0) {
            // return if the activity in the foreground is ours
            if (appContext.getPackageName().equals(tasksInfo.get(0).topActivity
                    .getPackageName())) {
                return true;
            }
        }
        return false;
    }

    // 判断activity是不是在前台
    public static boolean isActivityOnForeground(Activity mContext) {
        ActivityManager activityManager = (ActivityManager) appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
                .getRunningTasks(1);

        if (tasksInfo.size() > 0) {
            // Compares fully qualified class names, so the result is true whenever the top
            // activity has the exact class of the given one, even if it is a different instance; a
            // subclass does not match.
            if (mContext.getClass().getName()
                    .equals(tasksInfo.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Built once when the class loads: database youkong.db at version 1, with write-ahead logging
     * switched on every time it is opened, so reads can proceed while a write is in progress.
     */
    private static DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("youkong.db")
            .setDbVersion(1)
            .setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(DbManager db) {
                    // 开启WAL
                    db.getDatabase().enableWriteAheadLogging();
                }
            }).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                }
            });

    public static DbManager.DaoConfig getDbConfig() {
        return daoConfig;
    }

}
