/*
 * Shows short or long toasts with the application context from App, so callers need no Context;
 * each call creates and shows a new Toast, and earlier toasts are not cancelled.
 */
package com.torderix.kr.car.utils;

import android.os.Handler;
import android.widget.Toast;

import com.torderix.kr.car.App;

public class ToastUtil {
	private static Toast toast;
	private static Handler handler = new Handler();
	private static Runnable cancelRunnable = new Runnable() {
		@Override
		public void run() {
			toast.cancel();
		}
	};

	public static void showShortToast(String text) {
		Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(String text) {
		Toast.makeText(App.getContext(), text, Toast.LENGTH_LONG).show();
	}

}
