/*
 * Single-method callback run when a countdown reaches its end.
 */
package com.dorvavel.Utils;

public interface FinishCallback {

    /**
     * 倒数结束执行方法
     */
    void onFinish();
}
