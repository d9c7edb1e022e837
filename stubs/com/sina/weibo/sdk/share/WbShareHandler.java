/*
 * Stand-in for the Weibo SDK (a share service with no app or account here). As when the Weibo app is
 * not installed, a share comes straight back to the calling activity as a new intent that reports a
 * failure; doResultIntent reads it and tells the callback.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private static final String EXTRA_RESULT = "_weibo_resp_errcode";
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_CANCEL = 1;
    private static final int RESULT_FAIL = 2;
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** No Weibo app to register with. */
    public boolean registerApp() {
        return false;
    }

    /**
     * The message and onlyClient are ignored, where the SDK hands them to the Weibo app or its web
     * page.
     */
    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        activity.startActivity(new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(EXTRA_RESULT, RESULT_FAIL));
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_SUCCESS:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
        }
    }
}
