package com.dorvavel.service;

/** 连接倒计时*/
final class ConnectTimeoutTask implements Runnable {
	private BleVehicleManager service;

	ConnectTimeoutTask(BleVehicleManager paramBleVehicleManager) {
		this.service = paramBleVehicleManager;
	}


	@Override
	public final void run() {
		// The timeout only takes effect when no pairing was requested. It then marks the scan
		// timed out and allows a new connection.
		if(!this.service.pairRequested){
			this.service.scanService.scanLeDevice(true);
			this.service.readyToConnect = true;
		}
	}
}
