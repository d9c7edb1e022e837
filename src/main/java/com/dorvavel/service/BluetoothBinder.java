/*
 * Binder that hands bound clients the BluetoothService instance it was built with, through
 * getService.
 */
package com.dorvavel.service;

import android.os.Binder;

public class BluetoothBinder extends Binder {
    private BluetoothService service;

    public BluetoothBinder(BluetoothService service) {
        this.service = service;
    }

    public BluetoothService getService() {
        return this.service;
    }
}
