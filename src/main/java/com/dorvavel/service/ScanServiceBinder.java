/*
 * Binder that hands the ScanService it was built with to whoever holds it, through getService.
 */
package com.dorvavel.service;

import android.os.Binder;

public class ScanServiceBinder extends Binder {

    private ScanService scanService;

    public ScanServiceBinder(ScanService service) {
        this.scanService = service;
    }

    public ScanService getService() {
        return this.scanService;
    }

}
