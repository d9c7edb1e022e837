/*
 * Reads screen size from the application's display metrics and converts dp to pixels.
 */
package com.torderix.kr.car.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.torderix.kr.car.App;

public class ScreenUtils {
	public static float getScreenWidth() {
		DisplayMetrics dm = App.getContext().getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncation rounds: 3 dp at density 1.5 is 4.5, giving 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float getScreenHeight() {
		DisplayMetrics dm = App.getContext().getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

}
