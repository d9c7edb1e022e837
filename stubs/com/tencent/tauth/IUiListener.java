/*
 * Stand-in for the QQ open SDK (a share service with no app or account here): a share's outcome.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
