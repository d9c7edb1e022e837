/*
 * Resolves and creates the app's storage directories. The static initializer builds and creates
 * two trees: a shared one (kr_car with cache, ImageCache and temp) under external storage, and the
 * same subfolders under the app-specific external files dir. getDirectory maps a FileType to the
 * app-specific folder first and the shared one second. It drops to internal files storage when
 * external storage is not usable. The remaining methods check for, create and delete files and
 * folders, mostly logging errors rather than rethrowing them.
 */
package com.torderix.kr.car.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.torderix.kr.car.App;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

public class FileHelper {

	public enum FileType {
		/**
		 * APP文件储存根目录
		 */
		filesDirPath,

		/**
		 * Cache目录
		 */
		appCachePath,

		/**
		 * 图片缓存目录
		 */
		imageCachePath,

		/**
		 * 临时文件目录
		 */
		tempPath
	}

	private static MediaScannerConnection mediaScannerConnection;

	private static final File rootDir = new File(Environment.getExternalStorageDirectory().getPath(), "/kr_car/");

	/**
	 * rootDir is built with new and is never null, so these conditions always create the
	 * subfolder.
	 */
	private static final File appCacheDir = rootDir != null ? new File(rootDir, "/cache/") : null;

	private static final File imageCacheDir = rootDir != null ? new File(rootDir, "/ImageCache/") : null;

	private static final File externalFilesDir;

	private static final File externalAppCacheDir;

	private static final File externalImageCacheDir;

	private static final File externalTempDir;

	private static final File tempDir = rootDir != null ? new File(rootDir, "/temp/") : null;
	static {
		ensureDirs(rootDir, appCacheDir, imageCacheDir, tempDir);
		// Assigned after the shared dirs exist; every derived external folder is null when the
		// context or getExternalFilesDir yields null.
		externalFilesDir = App.getContext() != null ? App.getContext().getExternalFilesDir(null) : null;
		externalAppCacheDir = externalFilesDir != null ? new File(externalFilesDir, "/cache/") : null;
		externalImageCacheDir = externalFilesDir != null ? new File(externalFilesDir, "/ImageCache/") : null;
		externalTempDir = externalFilesDir != null ? new File(externalFilesDir, "/temp/") : null;
		// If externalFilesDir is null, ensureDirs fails on it first, and the swallowed exception
		// skips the rest.
		ensureDirs(externalFilesDir, externalAppCacheDir, externalImageCacheDir, externalTempDir);

	}

	private static File getDirectory(FileType fileType, Context context) {
		String state = Environment.getExternalStorageState();
		boolean writable = false;
		boolean readable = false;
		// Non-removable storage counts as readable and writable whatever its state; read-only
		// media leaves writable false, which rules out every external choice below.
		if (Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable()) {
			writable = readable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			readable = true;
		}
		File directory = null;
		if (fileType != null && (writable & readable)) {
			switch (fileType) {
				case filesDirPath:
					if (externalFilesDir != null) {
						directory = externalFilesDir;
					} else if (rootDir != null) {
						directory = rootDir;
					}
					break;
				case appCachePath:
					if (externalAppCacheDir != null) {
						directory = externalAppCacheDir;
					} else if (appCacheDir != null) {
						directory = appCacheDir;
					}
					break;
				case imageCachePath:
					if (externalImageCacheDir != null) {
						directory = externalImageCacheDir;
					} else if (imageCacheDir != null) {
						directory = imageCacheDir;
					}
					break;
				case tempPath:
					if (externalTempDir != null) {
						directory = externalTempDir;
					} else if (tempDir != null) {
						directory = tempDir;
					}
					break;
			}
		}
		// Fallback order is the app-specific external folder, then the shared folder, then
		// context.getFilesDir(); with no context the result is null.
		if (directory != null && writable && readable) {
			ensureDirs(directory);
		} else if (context != null) {
			directory = context.getFilesDir();
		} else {
			directory = null;
		}
		return directory;
	}

	public static String getAppCachePath() {
		return getDirectory(FileType.appCachePath, App.getContext()).getAbsolutePath();
	}

	public static String getSystemCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	public static void ensureDirs(File... files) {
		if (files != null) {
			try {
				for (int i = 0; i < files.length; i++) {
					// mkdirs also creates missing parents; its false result is ignored.
					if (!files[i].exists()) {
						files[i].mkdirs();
					}
				}
			} catch (ExceptionInInitializerError | RuntimeException e1) {
				ThrowableExtension.printStackTrace(e1);
			} catch (Exception e2) {
				ThrowableExtension.printStackTrace(e2);
			}
		}
	}

	public static synchronized boolean isNotExists(File imgFile) {
		// A null file counts as existing, so the method returns false for it.
		boolean result = imgFile != null ? !imgFile.exists() : false;
		return result;
	}

	public static synchronized boolean isPathNotExists(String path) {
		File imgFile = new File(path);
		boolean result = imgFile != null ? !imgFile.exists() : false;
		return result;
	}

	public static File getImageCacheDir() {
		return getDirectory(FileType.imageCachePath, App.getContext());
	}

	public static String getTempDirPath(Context context) {
		// Uses internal files storage, not the temp folders resolved by getDirectory.
		File dir = new File(context.getFilesDir(), "/temp/");
		ensureDirs(dir);
		return dir.getAbsolutePath();
	}

	public static synchronized void deleteFileByPath(String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e1) {
			ThrowableExtension.printStackTrace(e1);
		}
	}

	public static boolean isFile(File file) {
		return file.isFile();
	}

	public static void deleteDirByPath(String path) {
		File folder = new File(path);
		deleteDirectory(folder);
	}

	public static synchronized void deleteFile(File file) {
		try {
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e1) {
			ThrowableExtension.printStackTrace(e1);
		}
	}

	public static void deleteDirectory(File folder) {
		if (folder != null && folder.exists()) {
			if (folder.isDirectory()) {
				File[] files = folder.listFiles();
				// Depth first: files are deleted, then subfolders recurse, so each folder is empty
				// before its own delete below. A path naming a plain file is left in place.
				for (File file : files) {
					if (file.isFile()) {
						file.delete();
					} else if (file.isDirectory()) {
						deleteDirectory(file);
					}
				}
				folder.delete();

			} else {
				return;
			}
		}
	}
}
