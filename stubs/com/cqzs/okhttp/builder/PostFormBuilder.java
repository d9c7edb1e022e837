/*
 * Stand-in for the OkHttp wrapper library the app was built with (com.cqzs.okhttp, not served by any
 * registry): builds a multipart form POST of files and text fields.
 */
package com.cqzs.okhttp.builder;

import com.cqzs.okhttp.OkHttpHelper;
import com.cqzs.okhttp.callback.Callback;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder {
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private String url;

    public PostFormBuilder addFile(String name, String filename, File file) {
        body.addFormDataPart(name, filename, RequestBody.create(MediaType.get("application/octet-stream"), file));
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        return this;
    }

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder build() {
        return this;
    }

    public void execute(Callback callback) {
        OkHttpHelper.execute(new Request.Builder().url(url).post(body.build()).build(), callback);
    }
}
