/*
 * Stand-in for xUtils' request parameters (com.lidroid.xutils, not served by any registry): a body
 * entity, its content type and headers.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestParams {
    private HttpEntity bodyEntity;
    private String contentType;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Request toRequest(HttpRequest.HttpMethod method, String url) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        byte[] body = bodyEntity == null ? new byte[0] : EntityUtils.toByteArray(bodyEntity);
        String type = contentType != null ? contentType : "application/octet-stream";
        return builder.method(method.name(), RequestBody.create(MediaType.get(type), body)).build();
    }
}
