/*
 * Turns a tapped notification into a deferred action. The activity stores the message in
 * ProConfigPrefs with the "isClickPushMsg" flag, closes itself and relaunches the splash screen.
 * Later, each page's onResume calls handlePushForPage, and on any page other than the splash ones
 * this calls dispatchPendingPush. That method consumes the flag and the message once and
 * broadcasts them to the UI. Both values are cleared before the JSON is parsed, so a message is
 * handled at most once, even when parsing fails.
 */
package com.torderix.kr.car.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torderix.kr.car.bean.PushMessageBean;
import com.torderix.kr.car.preference.PreferenceHelper;
import com.torderix.kr.car.ui.SplashActivity;
import com.torderix.kr.car.utils.JsonUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class PushHanderActivity extends Activity {
    public static void dispatchPendingPush(Context context) {

        try {
            if (context != null && ProConfigPrefs.getBoolean(context, "isClickPushMsg", false)) {
                ProConfigPrefs.putBoolean(context, "isClickPushMsg", false);
                String pushMsg = ProConfigPrefs.getString(context, "pushMsg", null);

                // If the flag is set but no message is stored, handling ends here; the flag is
                // already reset, so later calls find nothing to do.
                if (TextUtils.isEmpty(pushMsg)) {
                    return;
                }

                ProConfigPrefs.putString(context, "pushMsg", null);
                PushMessageBean info = JsonUtils.fromJson(pushMsg, PushMessageBean.class);
                if (info == null || info.getType() == null) {
                    return;
                }
                // Types are matched ignoring case. The broadcast carries the raw JSON under
                // "content" and, under "url", the local page URL that FragmentSplash stored under
                // key 205.
                if (info.getType().equalsIgnoreCase("NOTICE_PUSH") || info.getType().equalsIgnoreCase("APPOINT_PUSH")) {
                    Intent intent = new Intent();
                    intent.setAction("action.update.ui");
                    // Restricting the broadcast to this package means only this app's receivers
                    // get it.
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("url", PreferenceHelper.getString(205));
                    intent.putExtra("content", pushMsg);
                    context.sendBroadcast(intent);
                } else if (info.getType().equalsIgnoreCase("OFFLINE_PUSH")) {

                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * handleIntent serves both a fresh start and a reuse of this activity. A non-empty "pushMsg"
     * extra is saved for later dispatch and the app is restarted at SplashActivity; any other
     * intent just closes the activity.
     */
    private void handleIntent(Intent intent) {
        String pushMsg = null;
        if ((intent != null) && (intent.hasExtra("pushMsg"))) {
            try {
                pushMsg = intent.getStringExtra("pushMsg");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        if (!TextUtils.isEmpty(pushMsg)) {
            ProConfigPrefs.putBoolean(this, "isClickPushMsg", true);
            ProConfigPrefs.putString(this, "pushMsg", pushMsg);

            finish();

            // The intent is built the way a launcher tap would be, so the app restarts at
            // SplashActivity. The NEW_TASK flag is set because the launch is made to start or join
            // a task rather than stack on this finishing activity.
            Intent intentNew = new Intent("android.intent.action.MAIN");
            intentNew.addCategory("android.intent.category.LAUNCHER");
            ComponentName cn = new ComponentName(this.getPackageName(), SplashActivity.class.getCanonicalName());
            intentNew.setComponent(cn);
            intentNew.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentNew);

        } else {
            finish();
        }
    }

    /**
     * Returns false for an empty name, for the simple name of SplashActivity and for
     * "SplashGuideFragment", so the message waits until a later page resumes; every other name
     * returns true.
     */
    private static boolean shouldHandlePush(String pageName) {
        boolean handlePush = false;
        if (!TextUtils.isEmpty(pageName)) {

            if (pageName.equals(SplashActivity.class.getSimpleName())) {
                handlePush = false;
            } else if (pageName.equals(SplashActivity.class.getSimpleName())) {
                handlePush = false;
            } else if (pageName.equals("SplashGuideFragment")) {
                handlePush = false;
            } else {
                handlePush = true;
            }
        }

        return handlePush;
    }

    public static void handlePushForPage(String className, Context context) {
        boolean handle = shouldHandlePush(className);
        if (handle) {
            PushHanderActivity.dispatchPendingPush(context);
        }
    }
}
