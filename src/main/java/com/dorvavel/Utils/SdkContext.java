/*
 * Keeps one process-wide application context in an eagerly built singleton; the field is null
 * until init runs.
 */
package com.dorvavel.Utils;

import android.content.Context;

/**
 * Holds the application context the SDK was initialised with.
 */
public class SdkContext {
    private static final SdkContext instance = new SdkContext();
    private Context context;

    public static SdkContext getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context rather than the argument holds no Activity for the
        // lifetime of the process.
        this.context = context.getApplicationContext();
    }
}
