/*
 * Stand-in for Umeng analytics (an analytics service no machine here may reach): records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
