/*
 * Scan callback for the android.bluetooth.le scanner used by ScanService. Each result becomes an
 * ACTION_RSSI broadcast when its address equals rssiAddress, plus an action_bluttoothService
 * intent of type 3 carrying rssi, address and device. This is the same pair LeScanCallbackImpl
 * sends for the legacy API. A failed scan start is only written to the file log with a timestamp.
 */
package com.dorvavel.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.dorvavel.Utils.FileUtils;

import java.util.Date;

final class ScanResultCallback extends ScanCallback {
    private ScanService scanService;

    ScanResultCallback(ScanService service) {
        this.scanService = service;
    }

    /**
     * 如果扫描未能开始，则调用回调。
     */
    @Override
    public final void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        Log.i("onScanFailed", "搜索失败");
        // The failure is only logged: nothing is broadcast and no retry is made, so listeners just
        // see no results.
        FileUtils.writeLog("onScanFailed:搜索失败，请重启蓝牙尝试连接:" + scanService.dateFormat.format(new Date()));
    }

    /**
     * 当找到设备时调用
     */
    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        // Results are forwarded only at API level 21 or higher; below that nothing is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothDevice device = result.getDevice();
            if (device.getAddress().equals(this.scanService.rssiAddress)) {// rssi
                Intent rssiIntent = new Intent("com.example.bluetooth.le.ACTION_RSSI");
                rssiIntent.putExtra("rssi", result.getRssi());
                scanService.sendBroadcast(rssiIntent);
            }
            Intent mIntent = new Intent("action_bluttoothService");
            mIntent.putExtra("type", 3);
            mIntent.putExtra("rssi", result.getRssi());//信号强度
            mIntent.putExtra("blutoothAddress", device.getAddress());
            mIntent.putExtra("device", device);
            this.scanService.sendBroadcast(mIntent);
        }
    }
}
