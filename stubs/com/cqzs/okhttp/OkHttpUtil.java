/*
 * Stand-in for the OkHttp wrapper library the app was built with (com.cqzs.okhttp, not served by any
 * registry): asynchronous JSON POST and file download on okhttp3, results delivered on the main thread.
 */
package com.cqzs.okhttp;

import com.cqzs.okhttp.callback.Callback;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtil {

    /** Posts the JSON text to url and hands the answer to callback. */
    public static void post(Callback callback, String url, String json) {
        OkHttpHelper.execute(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json)).build(), callback);
    }

    /** Downloads url into the callback's file, reporting progress. */
    public static void download(Callback callback, String url) {
        OkHttpHelper.execute(new Request.Builder().url(url).get().build(), callback);
    }
}
