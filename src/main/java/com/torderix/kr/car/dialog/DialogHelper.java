/*
 * Static entry points that build and show the app's dialogs. Each dialog is made non-cancelable,
 * so the back key cannot close it.
 */
package com.torderix.kr.car.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torderix.kr.car.App;
import com.torderix.kr.car.R;

public class DialogHelper {

    public static void showAlertDialog(final Activity context, String title, String desc) {
        android.app.AlertDialog.Builder py_builder = new android.app.AlertDialog.Builder(context, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // TextUtils.isEmpty treats both null and an empty title as empty, so either one falls back
        // to the default title. Confirm finishes the host activity, not just the dialog.
        py_builder.setTitle(TextUtils.isEmpty(title) ? "友情提示" : title)
                .setMessage(desc)
                .setPositiveButton(App.getResString(R.string.confirm), (dialog, which) -> context.finish());
        py_builder.setCancelable(false);
        py_builder.show();
    }

    public static void showMapDialog(Context context, String poiName, double longitude, double latitude) {
        GpsNavigationDialog dialog = new GpsNavigationDialog(context, poiName, longitude, latitude);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showUpdateDialog(Context context, String title, String downloadUrl, boolean forceUpdate, View.OnClickListener listener) {
        // forceUpdate is passed as UpdateDialog's showCancelButton flag, which there only relabels
        // the cancel button.
        UpdateDialog dialog = new UpdateDialog(context, title, downloadUrl, forceUpdate, listener);
        dialog.setCancelable(false);
        dialog.show();
    }
}
