/*
 * Runnable that starts a filtered scan on ScanService's leScanner, using the filters, settings and
 * callback the service provides. If leScanner is null it does nothing.
 */
package com.dorvavel.service;

final class ScanStarter implements Runnable {
    private ScanService scanService;

    ScanStarter(ScanService service) {
        this.scanService = service;
    }

    @Override
    public final void run() {
        if (this.scanService.leScanner != null) {
            // Filters and settings are rebuilt by the service's static builders on every run.
            this.scanService.leScanner.startScan(ScanService.buildScanFilters(this.scanService), ScanService.buildScanSettings(this.scanService), this.scanService.scanCallback);
        }
    }
}
