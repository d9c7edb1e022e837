package com.dorvavel.service;

final class ScanStarter implements Runnable {
    private ScanService scanService;

    ScanStarter(ScanService service) {
        this.scanService = service;
    }

    @Override
    public final void run() {
        // With a null leScanner this run does nothing and nothing retries it.
        if (this.scanService.leScanner != null) {
            this.scanService.leScanner.startScan(ScanService.getScanFilters(this.scanService), ScanService.getScanSettings(this.scanService), this.scanService.scanCallback);
        }
    }
}
