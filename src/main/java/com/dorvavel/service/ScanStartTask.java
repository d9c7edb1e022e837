/*
 * Restarts scanning through the owner's manager, then clears the manager's characteristics.
 */
package com.dorvavel.service;

final class ScanStartTask implements Runnable {
	private BluetoothEventReceiver owner;

	ScanStartTask(BluetoothEventReceiver owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.manager.scanService.scanLeDevice(true);
		this.owner.manager.clearCharacteristics();
	}
}
