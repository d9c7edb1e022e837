/*
 * Binds the manager to a Bluetooth service: on connect it casts the binder to BluetoothBinder,
 * stores its service in manager.bluetoothService and initializes it; on disconnect it sets that
 * field back to null.
 */
package com.dorvavel.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * 绑定逻辑
 */
final class BluetoothServiceConnection implements ServiceConnection {

    private BleVehicleManager manager;
    BluetoothServiceConnection(BleVehicleManager bleVehicleManager) {
        this.manager = bleVehicleManager;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast needs the bound service to return a BluetoothBinder; any other binder throws
        // ClassCastException here.
        this.manager.bluetoothService = ((BluetoothBinder) service).getService();
        if (!this.manager.bluetoothService.initialize()) {
            Log.e("BluetoothService:", "Unable to initialize Bluetooth");
        }
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.manager.bluetoothService = null;
    }

}
