/*
 * Reads facts about this app from the package manager (version name and code, manifest meta-data,
 * name) and starts the system installer for an APK file. The PackageManager is taken once, when
 * the class is first loaded, from App.getContext(), so that context must exist before any member
 * is used. Lookups that fail with NameNotFoundException are printed and turned into fallbacks:
 * null for strings, -1 for the version code, false for booleans and installed checks.
 */
package com.torderix.kr.car.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.torderix.kr.car.App;
import com.torderix.kr.car.R;

import java.io.File;
import java.util.List;

public class PackageUtil {

    private static final PackageManager packageManager = App.getContext().getPackageManager();

    public static String getVersionName() {
        String name = null;
        try {
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Returns null when the application info cannot be read; getAppInfo asks with GET_META_DATA so
     * the manifest's meta-data bundle is loaded.
     */
    public static String getMetaDataString(String key) {
        String value = null;
        ApplicationInfo appInfo = getAppInfo();
        if (appInfo != null) value = appInfo.metaData.getString(key);
        return value;
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        String type = "application/vnd.android.package-archive";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", file);
            intent.setDataAndType(contentUri, type);
        } else {
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, type);
            // setFlags replaces all flags, so only this older branch adds FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        // The installer is launched only if some activity can handle the intent; otherwise the
        // call does nothing.
        if (resolveInfoList.size() > 0) {
            context.startActivity(intent);
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept.
            return packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES) != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static ApplicationInfo getAppInfo() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public static int getVersionCode() {
        int code = -1;
        try {
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getPackageName() {
        return App.getContext().getPackageName();
    }

    public static String getAppName() {
        return App.getContext().getString(R.string.app_name);
    }

    public static boolean getMetaDataBoolean(String key) {
        boolean value = false;
        ApplicationInfo appInfo = getAppInfo();
        if (appInfo != null) value = appInfo.metaData.getBoolean(key);
        return value;
    }

}
