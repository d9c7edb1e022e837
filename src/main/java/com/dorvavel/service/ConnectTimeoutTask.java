/*
 * When a connection wait times out and no pairing request is pending (pairRequested), restarts the
 * BLE scan and sets readyToConnect.
 */
package com.dorvavel.service;

/** 连接倒计时*/
final class ConnectTimeoutTask implements Runnable {
	private BleVehicleManager manager;

	ConnectTimeoutTask(BleVehicleManager bleVehicleManager) {
		this.manager = bleVehicleManager;
	}


	@Override
	public final void run() {
		if(!this.manager.pairRequested){
			this.manager.scanService.scanLeDevice(true);
			this.manager.readyToConnect = true;
		}
	}
}
