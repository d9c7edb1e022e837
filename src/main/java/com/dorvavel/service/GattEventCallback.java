/*
 * Receives GATT events for BluetoothService's connection and republishes them as broadcasts
 * through the service's static helpers. Notifications and successful reads send the characteristic
 * as ACTION_DATA_AVAILABLE, and writes send their status as ACTION_CHARATERISTIC_WROTE. A
 * successful connect sets connectionState, broadcasts ACTION_GATT_CONNECTED and starts service
 * discovery, whose success is broadcast separately. A disconnect or any failed status closes the
 * service, marks it disconnected and broadcasts ACTION_GATT_DISCONNECTED or ACTION_ERROR, after
 * first refreshing the device cache on listed phone models.
 */
package com.dorvavel.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.dorvavel.Utils.DeviceInfo;

final class GattEventCallback extends BluetoothGattCallback {
    private BluetoothService service;

    GattEventCallback(BluetoothService service) {
        this.service = service;
    }

    /**
     * 特征数值发生变化
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (BleVehicleManager.getInstance().debugLog) {
            System.out.println("onCharacteristicChanged:" + gatt.getDevice().getUuids());
        }
        // Notifications use the same action as successful reads, so receivers cannot tell the two
        // apart by action.
        BluetoothService.broadcastData(this.service, "com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
    }

    //服务读特征
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A failed read sends no broadcast at all.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothService.broadcastData(this.service, "com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        }
    }

    /**
     * 写入特征（向特征写入数据）
     */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (BleVehicleManager.getInstance().debugLog) {
            System.out.println("onCharacteristicWrite:" + gatt.getDevice().getUuids());
        }
        // The status is forwarded even when it is not GATT_SUCCESS, so receivers must check it
        // themselves.
        BluetoothService.broadcastState(this.service, "com.example.bluetooth.le.ACTION_CHARATERISTIC_WROTE", status, characteristic);
    }

    //连接状态变化
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (BleVehicleManager.getInstance().debugLog) {
            System.out.println("onConnectionStateChange:" + status + "==" + newState + "==" + gatt.toString());
        }
        // Any non-success status takes the else branch whatever newState is, and is handled as an
        // error.
        if (status == BluetoothGatt.GATT_SUCCESS) {//连接成功
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(BluetoothService.TAG, "Connected to GATT server.");
                if (BleVehicleManager.getInstance().debugLog) {
                    System.out.println("services_uuidss:===========================discover_conect111111========================");
                }
                try {//睡眠1s后再去发现服务
                    // The one-second sleep blocks the callback thread before connectionState is
                    // set and ACTION_GATT_CONNECTED is sent. If the sleep is interrupted, the
                    // state is left unchanged, nothing is broadcast and discovery is never
                    // started.
                    Thread.sleep(1000);
                    service.connectionState = BluetoothProfile.STATE_CONNECTED;
                    BluetoothService.broadcastAction(this.service, "com.example.bluetooth.le.ACTION_GATT_CONNECTED");
                    // discoverServices() only starts discovery, and its boolean is just logged;
                    // the outcome arrives later in onServicesDiscovered.
                    Log.i(BluetoothService.TAG, "Attempting to start service discovery:" + service.gatt.discoverServices());
                    if (BleVehicleManager.getInstance().debugLog) {
                        System.out.println("services_uuids:===========================discover_conect222222========================" + service.gatt);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (BleVehicleManager.getInstance().debugLog) {
                        System.out.println("services_uuids:===========================discover_conect异常========================");
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//断开
                // Only the exact model KIW-TL00, or a model name containing one of the other
                // listed strings, gets its device cache refreshed before the close, which runs for
                // every model.
                if ("KIW-TL00".equals(DeviceInfo.getDeviceModel()) || DeviceInfo.getDeviceModel().contains("OPPO") || DeviceInfo.getDeviceModel().contains("MI MAX 2") || DeviceInfo.getDeviceModel().contains("vivo")||DeviceInfo.getDeviceModel().contains("SM")) {//是否是指定的手机型号
                    service.refreshDeviceCache();
                }
                // The service is closed before connectionState is set and the broadcast is sent,
                // so receivers find the connection already torn down.
                this.service.close();
                service.connectionState = BluetoothProfile.STATE_DISCONNECTED;
                Log.i(BluetoothService.TAG, "Disconnected from GATT server.");
                BluetoothService.broadcastAction(this.service, "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
            }
        } else {
            if ("KIW-TL00".equals(DeviceInfo.getDeviceModel()) || DeviceInfo.getDeviceModel().contains("OPPO") || DeviceInfo.getDeviceModel().contains("MI MAX 2") || DeviceInfo.getDeviceModel().contains("vivo")||DeviceInfo.getDeviceModel().contains("SM")) {//是否是指定的手机型号
                service.refreshDeviceCache();
            }
            service.close();
            service.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            // Failures send ACTION_ERROR rather than ACTION_GATT_DISCONNECTED, so receivers can
            // tell a failed link from a clean disconnect.
            BluetoothService.broadcastAction(this.service, "com.example.bluetooth.le.ACTION_ERROR");
        }
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        // The latest value is only stored on the service; no broadcast is sent.
        service.rssi = rssi;
    }

    @Override
    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        if (BleVehicleManager.getInstance().debugLog) {
            System.out.println("onReliableWriteCompleted:" + status);
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (BleVehicleManager.getInstance().debugLog) {
            System.out.println("services_uuidss:===========================onServicesDiscovered========================");
        }
        // A failed discovery is only logged, so a receiver waiting for
        // ACTION_GATT_SERVICES_DISCOVERED receives nothing.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (BleVehicleManager.getInstance().debugLog) {
                System.out.println("services_uuidss:===========================onServicesDiscovered_sucess========================" + status);
            }
            BluetoothService.broadcastAction(this.service, "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
            return;
        }
        if (BleVehicleManager.getInstance().debugLog) {
            System.out.println("services_uuidss:==============蓝牙异常，请重启蓝牙后再次尝试连接=============onServicesDiscovered——failed========================" + status);
        }

        Log.w(BluetoothService.TAG, "onServicesDiscovered received: " + status);
    }
}
