/*
 * Keeps a pending push message and its "isClickPushMsg" flag in the private "ProConfig"
 * preferences file, behind static getters and setters, so the push classes can pass that message
 * between each other.
 */
package com.torderix.kr.car.push;

import android.content.Context;
import android.content.SharedPreferences;

public class ProConfigPrefs {

    /**
     * Filled on first use from whichever context arrives first, then reused for every later call
     * no matter which context is passed.
     */
    private static SharedPreferences prefs = null;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("ProConfig", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(key, value);
        // commit writes synchronously, so the value is stored before the caller goes on to read it
        // or start another component.
        edit.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

}
