/*
 * Formats byte counts and reports the external storage size and total RAM.
 */
package com.torderix.kr.car.utils;

import android.os.Environment;
import android.os.StatFs;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;

public class StorageUtils {

	private static DecimalFormat integerFormat = new DecimalFormat("#0");

	private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");

	public static String formatSize(long size, boolean ceiling) {
		DecimalFormat dfs = (ceiling) ? integerFormat : decimalFormat;
		// Zero skips this branch and prints in K as "0K". 1600 gives "1.6K", or "2K" with ceiling
		// set, which selects the whole-number format.
		if ((size < 1024) && (size > 0)) {
			return dfs.format(size) + "B";
		}
		if (size < 1048576) {
			return dfs.format(size / 1024.0) + "K";
		}
		if (size < 1073741824) {
			return dfs.format(size / 1048576.0) + "M";
		}

		return dfs.format(size / 1073741824.0) + "G";
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static long getExternalStorageTotalSize() {
		boolean externalStorageMounted = isExternalStorageMounted();
		if (externalStorageMounted) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(sdcardDir.getPath());
			long blockSize = statFs.getBlockSize();
			// Block count times block size gives the total bytes; -1 signals unmounted storage.
			long total = statFs.getBlockCount() * blockSize;
			return total;
		}

		return -1;
	}

	/**
	 * 获取总内存大小
	 */
	public static String getTotalMemory() {

		int memTotalSize = 0;
		String path = "/proc/meminfo";

		try {
			FileReader fr = new FileReader(path);
			BufferedReader br = new BufferedReader(fr, 8192);
			String memoryLine = br.readLine();
			// The second whitespace token of the first line is read as kilobytes and rounded up to
			// whole GB: 3800000 kB is about 3.62, giving "4GB". Any failure leaves "0GB".
			String subMemoryLine = memoryLine.split("\\s+")[1];

			if (subMemoryLine != null) {
				memTotalSize = (int) Math.ceil(new Float(Float.valueOf(subMemoryLine).floatValue() / 
						(1024 * 1024)).doubleValue());
			}

			br.close();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return memTotalSize + "GB";
	}

}
