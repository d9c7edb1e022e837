/*
 * Runs an endless polling loop that, every 120 ms while manager.busy is set, sends one frame
 * through handleHexData and then passes any data the Bluetooth service has received to
 * handleNotification. It shares currentFrame, currentCommand, sendCount, sequence and the pending
 * flags with BleVehicleManager. A frame is resent until the check below is met, and then a
 * heartbeat frame is picked from CarStatusManager according to the last command.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.CommandUtils;
import com.dorvavel.Utils.FileUtils;

import java.util.Date;

/** 心跳数据*/
final class HeartbeatTask implements Runnable {
	private BleVehicleManager manager;

	HeartbeatTask(BleVehicleManager bleVehicleManager) {
		this.manager = bleVehicleManager;
	}

	@Override
	public final void run() {
		// There is no break or return, and an interrupt during sleep is only printed, so the loop
		// keeps running.
		while (true) {
			synchronized (this) {
				try {
					Thread.sleep(120L);
				} catch (InterruptedException e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension
							.printStackTrace(e);
				}
				if (this.manager.busy) {
					// currentFrame needs at least 14 characters. The state is re-chosen when
					// characters 11–13 are "801" or after four repeat sends (sendCount reaches 4).
					if (this.manager.currentFrame.substring(11, 14).equals("801")
							|| this.manager.sendCount >= 4) {
						this.manager.sendCount = 0;
						//正常心跳
						if (!"".equals(this.manager.currentCommand)) {
							// currentCommand must be at least 22 characters long. Characters 20–21
							// pick the heartbeat: 01 unlock zone, 02 trunk zone, 03
							// heartbeatFrame03, 00 lock zone. Any other value keeps currentFrame
							// as it is.
							if (this.manager.currentCommand.substring(20, 22).equals(
									"01")) {
								// A pending flag keeps currentFrame unchanged for this cycle, so
								// that frame is built and sent once more below, and the flag then
								// clears itself.
								if (!this.manager.unlockPending) {
									this.manager.currentFrame = CarStatusManager
											.getInstance().unlockZoneHeartbeatFrame();
								} else {
									this.manager.unlockPending = false;
								}
							}else if (this.manager.currentCommand.substring(20, 22).equals(
										"02")) {
								if (!this.manager.trunkPending) {
									this.manager.currentFrame = CarStatusManager
											.getInstance().trunkZoneHeartbeatFrame();
								} else {
									this.manager.trunkPending = false;
								}
							} else if (this.manager.currentCommand.substring(20, 22).equals(
										"03")) {
								// Commands 03 and 00 both consume the same lockPending flag.
								if (!this.manager.lockPending) {
									this.manager.currentFrame = CarStatusManager.getInstance().heartbeatFrame03();
								} else {
									this.manager.lockPending = false;
								}
							} else if (this.manager.currentCommand.substring(20, 22).equals(
										"00")) {
								if (!this.manager.lockPending) {
									this.manager.currentFrame = CarStatusManager.getInstance().lockZoneHeartbeatFrame();
								} else {
									this.manager.lockPending = false;
								}
							}
						} else {
							// With an empty command, the lock-zone heartbeat is the default.
							this.manager.currentFrame = CarStatusManager.getInstance().lockZoneHeartbeatFrame();
						}
						this.manager.handleHexData(CommandUtils.buildCommand(this.manager.currentFrame, this.manager.context));
					} else {
						//替换序号
						if (manager.currentFrame.substring(11, 14).equals(
								"4F2")) {
							// For 4F2 frames the one character at index 27 is replaced by sequence
							// in lowercase hex with no padding. For example, sequence 10 gives
							// "a", while 26 gives "1a" and makes the frame one character longer.
							String sequencedFrame = this.manager.currentFrame
									.substring(0, 27)
									+ Integer.toHexString(this.manager.sequence)
									+ this.manager.currentFrame.substring(28,
											this.manager.currentFrame.length());
							this.manager.handleHexData(CommandUtils.buildCommand(sequencedFrame, manager.context));
						} else {
							this.manager.handleHexData(CommandUtils.buildCommand(this.manager.currentFrame, this.manager.context));
						}
						// sendCount counts repeat sends since the last reset.
						this.manager.sendCount = (1 + this.manager.sendCount);
						if (this.manager.debugLog)
							FileUtils
									.writeLog("心跳发送指令:" + this.manager.currentFrame
											+ "==" + "count:" + this.manager.sendCount
											+ "=="
											+ this.manager.logDateFormat
													.format(new Date()));
					}
					// After each busy cycle, received data, if any, is handed on; the null check
					// skips this when no Bluetooth service is set.
					if ((this.manager.bluetoothService != null)
							&& (this.manager.bluetoothService.hasReceivedData())) {
						this.manager.handleNotification(this.manager.bluetoothService.getReceivedData());
					}
				}
			}
		}
	}
}
