/*
 * Checks and requests Android runtime permissions for an activity through the support-library
 * compat helpers. Each has… method passes one or two permission names to has, which is true only
 * when every one is granted. The three request methods each ask for a fixed set under their own
 * request code. The answer arrives later in the activity's onRequestPermissionsResult with that
 * code, so the set a caller gets depends on which method it calls, not on the method's name.
 */
package com.torderix.kr.car.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查与申请；请求码与 MainActivity 的结果处理对应
 */
public class PermissionUtil {

    /**
     * Stops at the first permission not granted; a permission that was denied and one never asked
     * for both count as missing.
     */
    private static boolean has(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasStoragePermission(Activity activity) {
        return has(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasReadStoragePermission(Activity activity) {
        return has(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasWriteStoragePermission(Activity activity) {
        return has(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasCallPhonePermission(Activity activity) {
        return has(activity, Manifest.permission.CALL_PHONE);
    }

    public static boolean hasLocationPermission(Activity activity) {
        return has(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasBluetoothPermission(Activity activity) {
        return has(activity, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
    }

    public static boolean hasCameraPermission(Activity activity) {
        return has(activity, Manifest.permission.CAMERA);
    }

    /**
     * 启动时申请定位、蓝牙与存储权限，结果码 4369
     */
    public static void requestStoragePermission(Activity activity) {
        // Asks for both location levels, both Bluetooth permissions and both storage permissions
        // in one dialog; the grant results come back in this same array order.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4369);
    }

    /**
     * 拍照选图所需的相机与存储权限，结果码 4370
     */
    public static void requestPermissions(Activity activity) {
        // Camera plus both storage permissions; no location or Bluetooth permission is asked for
        // here.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4370);
    }

    /**
     * 定位所需的定位与蓝牙权限，结果码 4372
     */
    public static void requestAllPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, 4372);
    }
}
