/*
 * Stand-in for xUtils' HTTP client (com.lidroid.xutils, not served by any registry), used by the key
 * SDK: sends the request on okhttp3 and delivers the answer text on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, where xUtils' send returns an HttpHandler that can cancel the request.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack callBack) {
        Request request;
        try {
            request = params.toRequest(method, url);
        } catch (IOException | IllegalArgumentException e) {
            mainHandler.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        HttpException error = new HttpException(new IOException("HTTP " + response.code()));
                        mainHandler.post(() -> callBack.onFailure(error, text));
                        return;
                    }
                    ResponseInfo info = new ResponseInfo();
                    info.result = text;
                    mainHandler.post(() -> callBack.onSuccess(info));
                } finally {
                    response.close();
                }
            }
        });
    }
}
