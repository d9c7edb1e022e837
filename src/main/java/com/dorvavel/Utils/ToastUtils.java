/*
 * Shows one toast at a time, and only while this app's package owns the base activity of the top
 * running task.
 */
package com.dorvavel.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Toast显隐
 */
public class ToastUtils {
    private static volatile ToastUtils instance;
    private static Toast toast;
    private static int textColor = -1;

    public static void showToast(Context context, String str) {
        // A null context or empty text returns silently.
        if (null == context)
            return;
        if (TextUtils.isEmpty(str))
            return;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns just the top task; a null or empty list suppresses the toast.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
                .getRunningTasks(1);
        // 仅在本应用处于前台时显示
        if (null == runningTaskInfos || runningTaskInfos.isEmpty())
            return;
        if (null == runningTaskInfos.get(0))
            return;
        if (!context.getPackageName().equals(
                runningTaskInfos.get(0).baseActivity.getPackageName()))
            return;
        final int length = str.length();
        // Texts over 15 characters use LENGTH_LONG: a 16-character message stays long, a
        // 15-character one short.
        if (length > 15) {
            if (null != toast) {
                // Cancelling the previous toast makes a new message replace the visible one
                // instead of queuing after it.
                toast.cancel();
                toast = null;
            }
            toast = Toast.makeText(context, str, Toast.LENGTH_LONG);

            // A textColor of -1 means the system text colour is kept.
            if (-1 != textColor) {
                TextView textView = ((TextView) toast.getView().findViewById(
                        android.R.id.message));
                textView.setTextColor(textColor);
            }
            toast.show();
        } else {
            if (null != toast) {
                toast.cancel();
                toast = null;
            }
            toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
            if (-1 != textColor) {
                TextView textView = ((TextView) toast.getView().findViewById(
                        android.R.id.message));
                textView.setTextColor(textColor);
            }

            toast.show();
        }
    }
}
