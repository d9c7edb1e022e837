/*
 * Runs when the key countdown started by KeyRequestCallback ends and sets isOverdue to false,
 * using that callback's controller context.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.FinishCallback;
import com.dorvavel.Utils.PrefsUtils;

final class OverdueResetCallback implements FinishCallback {
    private KeyRequestCallback callback;

    OverdueResetCallback(KeyRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFinish() {
        PrefsUtils.putValue(this.callback.controller.context, "isOverdue", false, "Boolean");
    }
}
