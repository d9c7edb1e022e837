/*
 * Stand-in for the Weibo SDK (a share service with no app or account here): there is nothing to install.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    public static void install(Context context, AuthInfo info) {
    }
}
