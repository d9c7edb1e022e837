/*
 * Wraps one private SharedPreferences file. The static methods open it through App's context on
 * each call and turn int keys into their decimal text, so putString(203, x) and getString("203")
 * touch the same entry. The instance methods use the context given to getInstance and store every
 * value as text. Every write uses commit, which writes synchronously.
 */
package com.torderix.kr.car.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.torderix.kr.car.App;

/**
 * 本地配置：数字键与字符串键存于同一个文件，网页通过 APP_DB 也读写这里
 */
public class PreferenceHelper {
    private static final String FILE_NAME = "kr_car_preferences";
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        // Returns a new helper on every call; all of them share the one file.
        return new PreferenceHelper(context);
    }

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(int key) {
        return getString(String.valueOf(key));
    }

    public static String getString(String key) {
        // A missing key gives "" here, 0 from getInt and false from getBoolean, so an absent value
        // and a stored default look the same.
        return prefs().getString(key, "");
    }

    public static void putString(int key, String value) {
        putString(String.valueOf(key), value);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static int getInt(int key) {
        return prefs().getInt(String.valueOf(key), 0);
    }

    public static void putInt(int key, int value) {
        prefs().edit().putInt(String.valueOf(key), value).commit();
    }

    public static boolean getBoolean(int key) {
        return prefs().getBoolean(String.valueOf(key), false);
    }

    public static void putBoolean(int key, boolean value) {
        prefs().edit().putBoolean(String.valueOf(key), value).commit();
    }

    /**
     * 按版本号记录的标记，前缀避免与数字键冲突
     */
    public static boolean isFlagSet(int versionCode) {
        // For example, version 42 is stored under "flag_42", which a decimal key such as "42" can
        // never equal.
        return prefs().getBoolean("flag_" + versionCode, false);
    }

    public static void setFlag(int versionCode, boolean value) {
        prefs().edit().putBoolean("flag_" + versionCode, value).commit();
    }

    public static void saveCode(int key, String code) {
        putString(key, code);
    }

    public void put(String key, Object value) {
        // Everything is stored as text, so a later get with a numeric type returns a String. A
        // null value turns into putString(key, null), which removes the key.
        preferences.edit().putString(key, value == null ? null : value.toString()).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    /**
     * 缺少的键返回 null；按字符串取时数字与布尔值转为文本
     */
    public Object get(String key, Class<?> type) {
        // getAll lets the value be read whatever type it was stored as. For example, an int 5 read
        // with String.class gives "5", and any other requested type returns the value as stored,
        // without conversion.
        Object value = preferences.getAll().get(key);
        return value != null && type == String.class ? String.valueOf(value) : value;
    }
}
