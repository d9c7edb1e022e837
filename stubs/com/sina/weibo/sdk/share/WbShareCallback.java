/*
 * Stand-in for the Weibo SDK (a share service with no app or account here): the share outcome.
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
