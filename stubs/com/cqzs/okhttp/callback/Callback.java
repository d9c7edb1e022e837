/*
 * Stand-in for the OkHttp wrapper library the app was built with (com.cqzs.okhttp, not served by any
 * registry). Every method runs on the main thread; onError hands on to onFailure by default.
 */
package com.cqzs.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback {

    /** Reads the answer on the network thread; its result goes to onResponse. */
    public abstract Object parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onResponse(Object response, int id);

    public void onError(Call call, Exception e, int id) {
        onFailure(e, e);
    }

    public void onFailure(Exception error, Exception e) {
    }

    /** progress runs from 0 to 1. */
    public void inProgress(float progress, long total, int id) {
    }
}
