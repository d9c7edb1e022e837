/*
 * Adapts the xUtils request callback to the app's HttpCallback interface, forwarding failures and
 * responses unchanged; listener must be non-null, since neither method checks it.
 */
package com.dorvavel.Utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

final class HttpCallback extends RequestCallBack {

    private final com.dorvavel.Interface.HttpCallback listener;

    HttpCallback(com.dorvavel.Interface.HttpCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(HttpException error, String msg) {
        listener.onFailure(error, msg);
    }

    @Override
    public final void onSuccess(ResponseInfo responseInfo) {
        listener.onSuccess(responseInfo);
    }
}
