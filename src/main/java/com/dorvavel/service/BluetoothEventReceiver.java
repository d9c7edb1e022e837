/*
 * Turns GATT, write and pairing broadcasts into state changes on one shared BleVehicleManager,
 * choosing a branch by the intent action. A connect sets the manager's flags, notifies its
 * listener and, with debugLog on, loads RSSI thresholds from the config file. Loss events clear
 * the flags, replace carState, drop the bond on some phone models and, when autoReconnect is set,
 * post a task one second later that restarts scanning. Data and write acknowledgements are passed
 * to the manager's frame handlers, and a successful pairing result stops the scan and schedules a
 * connect. The receiver keeps no state of its own; the posted tasks reach the manager through its
 * field.
 */
package com.dorvavel.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Utils.BluetoothPairUtils;
import com.dorvavel.Utils.DeviceInfo;
import com.dorvavel.Utils.FileUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.dorvavel.bean.CarState;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Date;

final class BluetoothEventReceiver extends BroadcastReceiver {
    /**
     * The posted Runnables read the manager through this package-visible field, so the receiver
     * and its tasks always act on the same instance.
     */
    BleVehicleManager manager;

    BluetoothEventReceiver(BleVehicleManager bleVehicleManager) {
        this.manager = bleVehicleManager;
    }

    /**
     * Actions are compared with equals in turn, so an intent runs at most one branch and an
     * unknown action does nothing.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BleVehicleManager.ACTION_GATT_CONNECTED.equals(action)) {
            if (this.manager.listener != null) {
                // The listener runs before any flag changes, so during onStart it still sees the
                // flag values from before the connection.
                this.manager.listener.onStart();
            }
            this.manager.readyToConnect = true;
            this.manager.scanning = false;
            // Set on every connect, so each later disconnect or error posts a reconnect or rescan
            // task.
            this.manager.autoReconnect = true;
            this.manager.bindingInProgress = false;
            FileUtils.writeLog("mGattUpdateReceiver:连接成功:" + this.manager.logDateFormat.format(new Date()));
            if (this.manager.debugLog) {
                // readConfig is called again for parsing; when it returns an empty string the
                // defaults from getDefaultThresholds are written to the file instead of being
                // parsed.
                if (!"".equals(FileUtils.readConfig())) {
                    try {
                        // A missing key reads as 0 through getIntValue, which fails the positivity
                        // check; any exception during parsing is swallowed and leaves every field
                        // unchanged.
                        JSONObject parseObject = JSON.parseObject(FileUtils.readConfig());
                        // The file's values are applied only if a, b, c and d are all positive and
                        // strongRssi, level1Rssi and level3Rssi are all still negative. Once they hold
                        // non-negative values, later connections keep the current values.
                        if (!(parseObject.getIntValue("a") <= 0 || parseObject.getIntValue("b") <= 0 || parseObject.getIntValue("c") <= 0 || parseObject.getIntValue("d") <= 0 || this.manager.strongRssi >= 0 || this.manager.level1Rssi >= 0 || this.manager.level3Rssi >= 0)) {
                            this.manager.level1Threshold = parseObject.getIntValue("a");
                            this.manager.level2Threshold = parseObject.getIntValue("b");
                            this.manager.level3Threshold = parseObject.getIntValue("c");
                            this.manager.strongThreshold = parseObject.getIntValue("d");
                            this.manager.strongRssi = parseObject.getIntValue("e");
                            this.manager.level1Rssi = parseObject.getIntValue("f");
                            this.manager.level3Rssi = parseObject.getIntValue("g");
                            this.manager.minRssi = parseObject.getIntValue("h");
                            this.manager.lockThreshold = parseObject.getIntValue("i");
                            FileUtils.writeLog("mGattUpdateReceiver:配置文件配置成功:a:" + this.manager.level1Threshold + ":b:" + this.manager.level2Threshold + ":c:" + this.manager.level3Threshold + ":d:" + this.manager.level1Rssi + ":e:" + this.manager.level3Rssi + ":f:" + this.manager.minRssi + ":" + this.manager.logDateFormat.format(new Date()));
                        }
                    } catch (Exception e) {
                    }
                } else {
                    FileUtils.writeConfig(this.manager.getDefaultThresholds());
                }
            }
            // The vehicle list is queried only when addressList parses as a JSON array with two or
            // more entries and no reconnect is under way.
            if (!"".equals(this.manager.addressList) && !this.manager.reconnecting) {
                if (JSON.parseArray(this.manager.addressList).size() > 1) {
                    if (this.manager.debugLog) {
                        FileUtils.writeLog("mGattUpdateReceiver:连接成功上报绑定信息:" + this.manager.addressList + ":" + this.manager.logDateFormat.format(new Date()));
                    }
                    // The vin comes from preferences, with an empty string as the default; the
                    // second argument of queryVehicleList is passed as null.
                    String obj = PrefsUtils.getValue(context, "vin", "").toString();
                    this.manager.queryVehicleList(obj, null);
                }
            }
        } else if (BleVehicleManager.ACTION_GATT_DISCONNECTED.equals(action)) {
            if (this.manager.debugLog) {
                FileUtils.writeLog("mGattUpdateReceiver:断开连接:" + this.manager.logDateFormat.format(new Date()));
            }
            if (this.manager.listener != null) {
                // A GATT disconnect reports progress 1, while ACTION_ERROR and ACTION_DISCONNECT
                // report 2.
                this.manager.listener.onProgress(1);
            }
            this.manager.readyToConnect = false;
            this.manager.scanning = false;
            this.manager.bindingInProgress = false;
            this.manager.disconnected = true;
            this.manager.busy = false;
            this.manager.carState = null;
            // Whatever was parsed from the vehicle is discarded, because carState is replaced with
            // a new object.
            this.manager.carState = new CarState();
            // Remove the bond on these device models
            if ("KIW-TL00".equals(DeviceInfo.getDeviceModel()) || DeviceInfo.getDeviceModel().contains("OPPO") || DeviceInfo.getDeviceModel().contains("vivo") || DeviceInfo.getDeviceModel().contains("SM")) {
                try {
                    // A failed unpair is only printed; the flags have already been reset, so the
                    // reconnect below is still scheduled.
                    BluetoothPairUtils.unpairDevice(BluetoothDevice.class, this.manager.remoteDevice);
                    if (this.manager.debugLog) {
                        FileUtils.writeLog("isHavePin:删除配对:" + this.manager.logDateFormat.format(new Date()));
                    }
                } catch (Exception e2) {
                    ThrowableExtension.printStackTrace(e2);
                }
            }
            if (this.manager.autoReconnect) {
                // After 1000 ms ReconnectTask restarts the BLE scan and then clears the discovered
                // characteristics.
                this.manager.delayHandler.postDelayed(new ReconnectTask(this), 1000);
            }
        } else if (BleVehicleManager.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            this.manager.discoverCharacteristics();
        } else if (BleVehicleManager.ACTION_DATA_AVAILABLE.equals(action)) {
            // The regex removes only CR followed by LF: "AB\r\nCD" becomes "ABCD", but a lone "\n"
            // stays.
            this.manager.extraInfo = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA").replaceAll("\\r\\n", "");
            // Notifications reach handleNotification only until the isSucessWriteInfo preference
            // holds "success"; the two calls below run on every data event.
            if (!"success".equals(PrefsUtils.getValue(context, "isSucessWriteInfo", ""))) {
                this.manager.handleNotification(this.manager.extraInfo);
            }
            this.manager.parseAuthFrame(this.manager.extraInfo);
            this.manager.handleCarStatus(this.manager.extraInfo);
        } else if (BleVehicleManager.ACTION_CHARATERISTIC_WROTE.equals(action)) {
            // pendingData is used once: it is turned into currentFrame with sendCount reset to 1,
            // then cleared, so later write acknowledgements do not rebuild the frame.
            if (!this.manager.pendingData.equals("")) {
                this.manager.sendCount = 1;
                this.manager.currentFrame = CarStatusManager.getInstance().writeInfoFrame(this.manager.pendingData);
                this.manager.pendingData = "";
            }
            if (this.manager.currentFrame.contains("0803")) {
                FileUtils.writeLog("0803指令写入成功:" + this.manager.currentFrame);
            }
            // Until the write-info step is stored as a success, each write acknowledgement calls
            // beginConnection again.
            if (!"success".equals(PrefsUtils.getValue(context, "isSucessWriteInfo", ""))) {
                this.manager.beginConnection();
            }
        } else if (BleVehicleManager.ACTION_ERROR.equals(action)) {
            if (this.manager.debugLog) {
                FileUtils.writeLog("mGattUpdateReceiver:断开连接ACTION_ERROR:" + this.manager.logDateFormat.format(new Date()));
            }
            // Unlike the GATT-disconnect branch, the flags are reset before the listener is told
            // about progress 2.
            this.manager.readyToConnect = false;
            this.manager.scanning = false;
            this.manager.bindingInProgress = false;
            this.manager.disconnected = true;
            this.manager.busy = false;
            this.manager.carState = null;
            this.manager.carState = new CarState();
            if (this.manager.listener != null) {
                this.manager.listener.onProgress(2);
            }
            if ("KIW-TL00".equals(DeviceInfo.getDeviceModel()) || DeviceInfo.getDeviceModel().contains("OPPO") || DeviceInfo.getDeviceModel().contains("vivo") || DeviceInfo.getDeviceModel().contains("SM")) {
                try {
                    BluetoothPairUtils.unpairDevice(BluetoothDevice.class, this.manager.remoteDevice);
                    if (this.manager.debugLog) {
                        FileUtils.writeLog("isHavePin:删除配对:" + this.manager.logDateFormat.format(new Date()));
                    }
                } catch (Exception e3) {
                    ThrowableExtension.printStackTrace(e3);
                }
            }
            if (this.manager.autoReconnect) {
                // ErrorReconnectTask does the same work as ReconnectTask: it rescans and clears
                // characteristics after 1000 ms.
                this.manager.delayHandler.postDelayed(new ErrorReconnectTask(this), 1000);
            }
        } else if (BleVehicleManager.ACTION_DISCONNECT.equals(action)) {
            // This branch unpairs first, then notifies the listener, and resets the flags last.
            if ("KIW-TL00".equals(DeviceInfo.getDeviceModel()) || DeviceInfo.getDeviceModel().contains("OPPO") || DeviceInfo.getDeviceModel().contains("vivo") || DeviceInfo.getDeviceModel().contains("SM")) {
                try {
                    BluetoothPairUtils.unpairDevice(BluetoothDevice.class, this.manager.remoteDevice);
                    if (this.manager.debugLog) {
                        FileUtils.writeLog("isHavePin:删除配对:" + this.manager.logDateFormat.format(new Date()));
                    }
                } catch (Exception e4) {
                    ThrowableExtension.printStackTrace(e4);
                }
            }
            if (this.manager.debugLog) {
                FileUtils.writeLog("mGattUpdateReceiver:断开连接ACTION_DISCONNECT:" + this.manager.logDateFormat.format(new Date()));
            }
            if (this.manager.listener != null) {
                this.manager.listener.onProgress(2);
                // The rescan is posted only when a listener is set; with no listener, nothing is
                // scheduled even if autoReconnect is true.
                if (this.manager.autoReconnect) {
                    this.manager.delayHandler.postDelayed(new ScanStartTask(this), 1000);
                }
            }
            this.manager.disconnected = true;
            this.manager.scanning = false;
            this.manager.readyToConnect = false;
            this.manager.bindingInProgress = false;
            this.manager.busy = false;
            this.manager.carState = null;
            this.manager.carState = new CarState();
        } else if (BleVehicleManager.ACTION_BLUETOOTHSERVICE.equals(action)) {
            // A missing isSucess extra counts as false, so the scan keeps running and no connect
            // is scheduled.
            if (intent.getBooleanExtra("isSucess", false)) {
                this.manager.pairRequested = true;
                // Removes any pending message with what 0 from timeoutHandler before the scan is
                // stopped.
                this.manager.timeoutHandler.removeMessages(0);
                this.manager.scanService.scanLeDevice(false);
                if (this.manager.debugLog) {
                    FileUtils.writeLog("BluetoothService.ACTION_SCAN:配对回调成功停止扫描:" + this.manager.logDateFormat.format(new Date()));
                }
                // "SM" and the other checks are substring matches on the model. These models wait
                // retryDelay ms; all others wait 1000 ms.
                if ((!DeviceInfo.getDeviceModel().contains("OPPO") && !DeviceInfo.getDeviceModel().contains("MI MAX 2") && !DeviceInfo.getDeviceModel().contains("vivo")) && !DeviceInfo.getDeviceModel().contains("SM")) {
                    // new Handler() binds to the looper of the thread running onReceive, so the
                    // connect runs on that thread.
                    new Handler().postDelayed(new PairConnect1sTask(this), 1000);
                } else {
                    new Handler().postDelayed(new PairConnect2sTask(this), this.manager.retryDelay);
                }
            }
            // The address and RSSI are handled whether or not pairing succeeded; a missing rssi
            // extra reads as -100.
            String stringExtra = intent.getStringExtra("blutoothAddress");
            int intExtra = intent.getIntExtra("rssi", -100);
            // addressList is checked with String.contains, a substring match on its raw text
            // rather than on parsed entries.
            if (stringExtra != null && this.manager.addressList.contains(stringExtra)) {
                // While reconnecting only strong samples pass: -55 reaches onRssiSample, but -70
                // and the default -100 are dropped.
                if (!this.manager.reconnecting || intExtra > -60) {
                    this.manager.onRssiSample(intExtra, stringExtra);
                }
            }
        }
    }
}
