package com.torderix.kr.car.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class CallHelper {

	/**
	 * Places the call only if CALL_PHONE is already granted. Otherwise it requests the permission,
	 * after a toast once it was denied, and returns, so the caller must invoke it again after the grant.
	 */
	public static void callPhone(Activity context, String phone) {
		int hasWritePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
		if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CALL_PHONE)) {
				ToastUtil.showLongToast("未获取拨打电话权限，请授权");
			}
			// Request code 1 comes back in the activity's onRequestPermissionsResult.
			ActivityCompat.requestPermissions(context, new String[] { Manifest.permission.CALL_PHONE }, 1);
			return;
		}
		Intent intent = new Intent();
		// ACTION_CALL dials immediately, without a confirmation screen.
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}
}
