/*
 * Builds the path of a uniquely named image file inside a CropImage folder under the external
 * cache dir, taking the extension from a given name.
 */
package com.torderix.kr.car.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class ImageFileHelper {
	private static File getCropImageDir(Context context) {
		return getOrCreateExternalDir(context, "CropImage");
	}

	public static File createImageFile(Context context, String name) {
		String path = null;

		String imageFileSuffixName = getFileSuffix(name);

		if (TextUtils.isEmpty(path)) {
			File pathFile = getCropImageDir(context);
			path = pathFile.getAbsolutePath();
		}

		// The name is the millisecond clock followed by a random 0–999: clock 1234 and random 56
		// give "123456.png" for name "a.png". The file itself is not created.
		String currentTime = System.currentTimeMillis() + "" + (int) (Math.random() * 1000);

		String imageFileName = path + "/" + currentTime + (TextUtils.isEmpty(imageFileSuffixName) ? ".jpg" : imageFileSuffixName);
		File imageFile = new File(imageFileName);
		return imageFile;
	}

	static String getFileSuffix(String imageName) {
		String imageSuffixName = ".jpg";
		if (TextUtils.isEmpty(imageName)) {
			return imageSuffixName;
		}

		int lastIndexOf = imageName.lastIndexOf(".");
		// A name without a dot keeps ".jpg".
		if (lastIndexOf < 0) {
			return imageSuffixName;
		}
		int length = imageName.length();
		// Everything from the last dot is kept: "a.b.jpeg" gives ".jpeg", and "x." gives ".".
		imageSuffixName = imageName.substring(lastIndexOf, length);
		return imageSuffixName;
	}

	private static File getOrCreateExternalDir(Context context, String relativePath) {
		File externalCacheDir = context.getExternalCacheDir();
		if (externalCacheDir == null) {
			return null;
		}

		File file = new File(externalCacheDir, relativePath);
		// mkdirs returns false when the folder already exists, so only a missing or non-directory
		// path yields null.
		if (!file.mkdirs()) {
			if (!file.exists() || !file.isDirectory()) {
				return null;
			}
		}
		return file;
	}
}
