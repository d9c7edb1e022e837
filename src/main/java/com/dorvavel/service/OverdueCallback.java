/*
 * Runs when the key countdown started by RequestKeyCallback finishes and stores false under
 * isOverdue, reaching the context through that callback's manager.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.FinishCallback;
import com.dorvavel.Utils.PrefsUtils;

/**
 * 【更改状态】
 */
final class OverdueCallback implements FinishCallback {
    private RequestKeyCallback parent;

    OverdueCallback(RequestKeyCallback converterCallback) {
        this.parent = converterCallback;
    }
    @Override
    public final void onFinish() {
        PrefsUtils.putValue(parent.manager.context, "isOverdue", false, "Boolean");//是否失效
    }
}
