/*
 * Forwards the system's Bluetooth adapter on and off broadcasts to the manager's status listener.
 * STATE_ON calls onConnected and STATE_OFF calls onDisconnected, and each is logged with a
 * timestamp when debugLog is set. Transitional states and other actions are ignored.
 */
package com.dorvavel.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvavel.Utils.FileUtils;

import java.util.Date;

final class BluetoothStateReceiver extends BroadcastReceiver {
    private BleVehicleManager manager;

    BluetoothStateReceiver(BleVehicleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // The fallback 0, used when the extra is missing, matches none of the adapter state
            // constants, so that case does nothing.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
                case BluetoothAdapter.STATE_ON:
                    this.manager.statusListener.onConnected();
                    if (this.manager.debugLog) {
                        FileUtils.writeLog("mStatusReceive:蓝牙打开:" + manager.logDateFormat.format(new Date()));
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    break;
                case BluetoothAdapter.STATE_OFF:
                    if (this.manager.debugLog) {
                        FileUtils.writeLog("mStatusReceive:蓝牙关闭:" + manager.logDateFormat.format(new Date()));
                    }
                    // For STATE_OFF the log line is written before the listener is told, which is
                    // the reverse of the STATE_ON order.
                    this.manager.statusListener.onDisconnected();
                default:
            }
        }
    }
}
