/*
 * Stand-in for the OkHttp wrapper library the app was built with (com.cqzs.okhttp, not served by any
 * registry): one shared okhttp3 client; every callback runs on the main thread.
 */
package com.cqzs.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.cqzs.okhttp.builder.PostFormBuilder;
import com.cqzs.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpHelper {
    private static final OkHttpHelper instance = new OkHttpHelper();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpHelper getInstance() {
        return instance;
    }

    /** A multipart form POST. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    static void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void execute(Request request, final Callback callback) {
        instance.client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnMain(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed with code " + response.code());
                    }
                    Object result = callback.parseNetworkResponse(response, 0);
                    runOnMain(() -> callback.onResponse(result, 0));
                } catch (Exception e) {
                    runOnMain(() -> callback.onError(call, e, 0));
                } finally {
                    response.close();
                }
            }
        });
    }
}
