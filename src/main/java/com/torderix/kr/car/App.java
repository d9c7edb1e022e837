/*
 * Application subclass that, on create, publishes itself in a static field, sets up file logging
 * and the DBFlow database, and reads the channel id from manifest metadata. The static helpers all
 * go through that instance, so they return null or fail if used before onCreate. It also holds
 * process-wide state: the API list, which is restored lazily from preferences, and the last known
 * coordinates.
 */
package com.torderix.kr.car;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.torderix.kr.car.bean.ApiListBean;
import com.torderix.kr.car.database.DBFlowDataBase;
import com.torderix.kr.car.preference.PreferenceHelper;
import com.torderix.kr.car.utils.FileLogger;
import com.torderix.kr.car.utils.JsonUtils;
import com.torderix.kr.car.utils.PackageUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 应用入口：保存全局Context、接口列表、渠道号和最近一次定位
 */
public class App extends Application {
    private static final String TAG = "KrCar";
    private static App instance;
    private static List<ApiListBean> apiList;
    // 渠道号，取自清单中的 UMENG_CHANNEL
    public static String currentChannelId;
    /**
     * Last known position, shared across the process; each value is 0 until something assigns it.
     */
    public static double mLat, mLong, mAltitude;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so anything the following initialisers reach through getContext already
        // sees the application.
        instance = this;
        FileLogger.init(this);
        FlowManager.init(this, DBFlowDataBase.NAME, DBFlowDataBase.VERSION);
        currentChannelId = PackageUtil.getMetaDataString("UMENG_CHANNEL");
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static App getLogger() {
        return instance;
    }

    public void log(Object message) {
        // String.valueOf turns a null message into "null" instead of throwing.
        Log.i(TAG, String.valueOf(message));
    }

    public void log(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public static boolean isDebugMode() {
        // Reads the debuggable flag from the installed application info, so the result follows the
        // build and is not a runtime switch.
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String formatString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public static String getResString(int resId) {
        return getContext().getString(resId);
    }

    public static void setMenuRows(List<ApiListBean> rows) {
        apiList = rows;
    }

    /**
     * 接口列表；进程重启或离线时从上次保存的配置(203)中恢复
     */
    public static List<ApiListBean> getApiList() {
        // Only a null list triggers a restore; once the field is set, even an empty list is
        // returned as it is.
        if (apiList == null) {
            ApiListBean[] rows = JsonUtils.fromJson(PreferenceHelper.getString(203), ApiListBean[].class);
            // If parsing yields null, the field stays null and every later call tries the stored
            // value again. Arrays.asList gives a fixed-size list, so callers cannot add or remove
            // rows.
            if (rows != null) {
                apiList = Arrays.asList(rows);
            }
        }
        return apiList;
    }
}
