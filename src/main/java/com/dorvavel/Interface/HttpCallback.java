/*
 * Result callback for an xUtils HTTP request: the response, or the error with its message.
 */
package com.dorvavel.Interface;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public interface HttpCallback {

    public void onSuccess(ResponseInfo responseInfo);

    public void onFailure(HttpException error, String msg);

}
