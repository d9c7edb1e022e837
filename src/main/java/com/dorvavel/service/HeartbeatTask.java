package com.dorvavel.service;

import com.dorvavel.Utils.CommandUtils;
import com.dorvavel.Utils.FileUtils;

import java.util.Date;

/** 心跳数据*/
final class HeartbeatTask implements Runnable {
	private BleVehicleManager service;

	HeartbeatTask(BleVehicleManager paramBleVehicleManager) {
		this.service = paramBleVehicleManager;
	}

	@Override
	public final void run() {
		// This loop has no exit, and each pass sleeps about 120 ms. An interrupt is only printed,
		// and the loop carries on.
		while (true) {
			synchronized (this) {
				try {
					Thread.sleep(120L);
				} catch (InterruptedException e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension
							.printStackTrace(e);
				}
				if (this.service.busy) {
					// currentState needs at least 14 characters. The state is re-chosen when
					// characters 11–13 are "801" or after four repeat sends (mode reaches 4).
					if (this.service.currentState.substring(11, 14).equals("801")
							|| this.service.mode >= 4) {
						this.service.mode = 0;
						//正常心跳
						if (!"".equals(this.service.currentCommand)) {
							// currentCommand needs at least 22 characters, and characters 20–21
							// pick the next state. A set pending flag skips one replacement and is
							// then cleared. "00" checks lockPending, the same flag as "03".
							if (this.service.currentCommand.substring(20, 22).equals(
									"01")) {
								if (!this.service.unlockPending) {
									this.service.currentState = CarStatusManager
											.getInstance().getDeviceName();
								} else {
									this.service.unlockPending = false;
								}
							}else if (this.service.currentCommand.substring(20, 22).equals(
										"02")) {
								if (!this.service.trunkPending) {
									this.service.currentState = CarStatusManager
											.getInstance().getUserName();
								} else {
									this.service.trunkPending = false;
								}
							} else if (this.service.currentCommand.substring(20, 22).equals(
										"03")) {
								if (!this.service.lockPending) {
									this.service.currentState = CarStatusManager.getInstance().getPassword();
								} else {
									this.service.lockPending = false;
								}
							} else if (this.service.currentCommand.substring(20, 22).equals(
										"00")) {
								if (!this.service.lockPending) {
									this.service.currentState = CarStatusManager.getInstance().getAddress();
								} else {
									this.service.lockPending = false;
								}
							}
						} else {
							this.service.currentState = CarStatusManager.getInstance().getAddress();
						}
						this.service.handleHexData(CommandUtils.buildCommand(this.service.currentState, this.service.context));
					} else {
						BleVehicleManager localBleVehicleManager = this.service;
						//替换序号
						if (service.currentState.substring(11, 14).equals(
								"4F2")) {
							String str1 = this.service.currentState
									.substring(0, 27)
									+ Integer.toHexString(this.service.sequence)
									+ this.service.currentState.substring(28,
											this.service.currentState.length());
							localBleVehicleManager.handleHexData(CommandUtils.buildCommand(str1, service.context));
						} else {
							localBleVehicleManager.handleHexData(CommandUtils.buildCommand(this.service.currentState, this.service.context));
						}
						// mode counts repeat sends since the last reset.
						this.service.mode = (1 + this.service.mode);
						if (this.service.debugLog)
							FileUtils
									.writeLog("心跳发送指令:" + this.service.currentState
											+ "==" + "count:" + this.service.mode
											+ "=="
											+ this.service.logDateFormat
													.format(new Date()));
					}
					// Incoming data is handled on this thread after each send.
					if ((this.service.bluetoothService != null)
							&& (this.service.bluetoothService.hasReceivedData())) {
						this.service.handleNotification(this.service.bluetoothService.getReceivedData());
					}
				}
			}
		}
	}
}
