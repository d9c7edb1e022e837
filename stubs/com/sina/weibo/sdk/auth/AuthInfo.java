/*
 * Stand-in for the Weibo SDK (a share service with no app or account here): the app's key.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
