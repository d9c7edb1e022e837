/*
 * Legacy-API scan callback that turns each advertisement seen by ScanService into broadcasts. It
 * sends an ACTION_RSSI intent when the device is the one in rssiAddress. For every device it also
 * sends an action_bluttoothService intent of type 3 with rssi, address and the device itself.
 * ScanResultCallback sends the same pair for the newer scanner API.
 */
package com.dorvavel.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

final class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback {
    private ScanService scanService;

    LeScanCallbackImpl(ScanService service) {
        this.scanService = service;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The extra ACTION_RSSI broadcast goes out only when the device address equals
        // scanService.rssiAddress.
        if (device.getAddress().equals(this.scanService.rssiAddress)) {// rssi
            Intent rssiIntent = new Intent("com.example.bluetooth.le.ACTION_RSSI");
            rssiIntent.putExtra("rssi", rssi);
            this.scanService.sendBroadcast(rssiIntent);
        }

        // This intent is sent for every result, so the tracked device produces two broadcasts per
        // advertisement.
        Intent mIntent = new Intent("action_bluttoothService");
        mIntent.putExtra("type", 3);
        mIntent.putExtra("rssi", rssi);//信号强度
        mIntent.putExtra("blutoothAddress", device.getAddress());
        mIntent.putExtra("device", device);
        this.scanService.sendBroadcast(mIntent);
    }
}
