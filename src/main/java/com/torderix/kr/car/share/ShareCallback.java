package com.torderix.kr.car.share;

/**
 * Receives the outcome of a share started through ShareHelper.
 */
public interface ShareCallback {
    void onSuccess(String msg);

    void onCancel();

    void onError(String msg);
}
