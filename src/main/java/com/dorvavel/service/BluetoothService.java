/*
 * Holds a single BLE GATT connection inside a bound Android service. initialize must run first,
 * because connect, disconnect, writeCharacteristic and setNotification return early while
 * bluetoothAdapter is null. connect then opens a new connection or reuses the existing one, and
 * gattCallback receives the platform's GATT events for it. The static broadcast helpers turn a
 * characteristic value into hex text and send it as an intent extra; broadcastData also keeps that
 * text in receivedData for hasReceivedData and getReceivedData. Unbinding disconnects but keeps
 * the gatt object, so a later connect to the same address can reuse it.
 */
package com.dorvavel.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dorvavel.ble.GattUuids;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothService extends Service {
  static final String TAG = "BluetoothService";
  private String deviceAddress;
  private BluetoothManager bluetoothManager;
  private BluetoothAdapter bluetoothAdapter;
  public BluetoothGatt gatt;
  /**
   * Only connect changes this, setting STATE_CONNECTING after gatt.connect or connectGatt
   * succeeds.
   */
  public int connectionState=STATE_DISCONNECTED;
  private static final int STATE_DISCONNECTED = 0;
  private static final int STATE_CONNECTING = 1;
  /**
   * Stays 0 until a reading is stored here; readRssi only asks the stack, which reports the value
   * later through the GATT callback.
   */
  int rssi=0;
  public List discoveredServices=new ArrayList();
  public List characteristics= new ArrayList();
  public List descriptors= new ArrayList();
  public List pendingWrites= new ArrayList();
  public int maxRetries=5;
  public int retryLimit=5;
  public int retryCount=0;
  public StringBuffer logBuffer=new StringBuffer();
  /**
   * Parsed once when the class loads; a malformed GattUuids.SERVICE_UUID makes UUID.fromString
   * throw, and class initialization fails.
   */
  public static final UUID serviceUuid=UUID.fromString(GattUuids.SERVICE_UUID);
  
  /**
   * Sends an intent with no extras, so receivers learn only the action.
   */
  static void broadcastAction(BluetoothService service, String action) {
    service.sendBroadcast(new Intent(action));
  }

  // Sends the characteristic value as compact hex together with the given state.
  static void broadcastState(BluetoothService service, String action, int state, BluetoothGattCharacteristic characteristic) {
    Intent intent = new Intent(action);
    byte[] data = characteristic.getValue();
    if (data != null && data.length > 0) {
      // Each byte becomes two uppercase hex digits with no separator, and a negative byte prints
      // as its unsigned value, so {0x0A, (byte) 0xFF} gives "0AFF". A null or empty value adds no
      // data extra, but the state extra is always added.
      StringBuilder stringBuilder = new StringBuilder(data.length);
      for (byte byteChar : data)
        stringBuilder.append(String.format("%02X", byteChar));
      intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", stringBuilder.toString());
    }
    intent.putExtra("state", state);
    service.sendBroadcast(intent);
  }

  // The two hex characteristics are sent as compact hex; all others as text followed by spaced hex.
  static void broadcastData(BluetoothService service, String action, BluetoothGattCharacteristic characteristic) {
    Intent intent = new Intent(action);
    if (!GattUuids.PRIMARY_HEX_CHARACTERISTIC.equals(characteristic.getUuid().toString())
        && !GattUuids.SECONDARY_HEX_CHARACTERISTIC.equals(characteristic.getUuid().toString())) {
      Log.i("jsmith", "data available1");
      byte[] data = characteristic.getValue();
      if (data != null && data.length > 0) {
        StringBuilder stringBuilder = new StringBuilder(data.length);
        for (byte byteChar : data)
          stringBuilder.append(String.format("%02X ", byteChar));
        // new String(data) decodes with the platform default charset, so {0x41, 0x42} yields
        // "AB\n41 42 ", with a trailing space after the last pair.
        intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", new String(data) + "\n" + stringBuilder.toString());
      }
    } else {
      byte[] data = characteristic.getValue();
      if (data != null && data.length > 0) {
        StringBuilder stringBuilder = new StringBuilder(data.length);
        for (byte byteChar : data)
          stringBuilder.append(String.format("%02X", byteChar));
        intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", stringBuilder.toString());
      }
    }
    // getStringExtra returns null when no extra was added, so an empty value resets receivedData
    // and hasReceivedData reports false again.
    service.receivedData = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
    service.sendBroadcast(intent);
  }

  // The last notified or read value, for the heartbeat to check.
  private String receivedData;

  public boolean hasReceivedData() {
    return receivedData != null;
  }

  public String getReceivedData() {
    return receivedData;
  }
  
	/**
	 * The value written is whatever was set on ch beforehand; the boolean from
	 * gatt.writeCharacteristic is dropped, and the outcome arrives only through the GATT callback.
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic ch) {
		if ((bluetoothAdapter == null) || (gatt == null) || (ch == null)) {
			Log.w(TAG, "BluetoothAdapter not initialized");
		} else {
			if(gatt != null && ch != null)
				try{
        		gatt.writeCharacteristic(ch);
      	} catch(Exception e){
      		// write failures are ignored
      	}
		}
	}

	public void setNotification(BluetoothGattCharacteristic ch, boolean enabled) {
		if ((bluetoothAdapter == null) || (gatt == null)) {
			if(BleVehicleManager.getInstance().debugLog) System.out.println("services_uuids:===================================================" + bluetoothAdapter + "==" + gatt);
			return;
		}
		// Local delivery alone is not enough, because the peripheral only starts notifying once
		// the client characteristic configuration descriptor is written below.
		boolean status = gatt.setCharacteristicNotification(ch, enabled);
		if (status) {			
			BluetoothGattDescriptor descriptor = ch
			     .getDescriptor(UUID
			       .fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG));
			// When the characteristic has no such descriptor, only the local notification flag
			// stays set.
			if((descriptor != null && gatt != null)){
			   descriptor
			       .setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			   boolean writeDescriptor = gatt.writeDescriptor(descriptor);	
			   // If the descriptor write cannot be started, the link is dropped.
			   if(!writeDescriptor){
				   disconnect();
			   }
			   if(BleVehicleManager.getInstance().debugLog) System.out.println("services_uuids:=========================writeDescriptor=========================="+writeDescriptor);
			}
		   	 }
		   	 if(BleVehicleManager.getInstance().debugLog) System.out.println("services_uuids:==================================================="+status);			
   }

  /**
   * Looks up a refresh method on the BluetoothGatt object by name through reflection. If the
   * method is absent, getMethod throws, the catch logs, and false is returned, just as when gatt
   * is null.
   */
  public boolean refreshDeviceCache() {
		if (gatt != null) {
			try {
				Method refresh = gatt.getClass().getMethod(
						"refresh", new Class[0]);
				if (refresh != null) {
					return (Boolean) refresh.invoke(gatt, new Object[0]);
				}
			} catch (Exception e) {
				Log.i(TAG, "An exception occured while refreshing device");
			}
		}
		return false;
	}
  /**
   * Reuses the open gatt with gatt.connect() only when the address equals the last one and gatt is
   * set. Otherwise it closes any old gatt and calls connectGatt with autoConnect false.
   * deviceAddress is updated only when connectGatt returns an object.
   */
  public boolean connect(String address) {
	    if (bluetoothAdapter == null || address == null) {
	      Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
	      return false;
	    }
	    // Previously connected device.  Try to reconnect.
	    if (deviceAddress != null && address.equals(deviceAddress) && gatt != null) {
	      Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
	      if (gatt != null) {
	      	if (gatt.connect()){
		        Log.d(TAG, "mBluetoothGatt.connect()");
		        connectionState=STATE_CONNECTING;
		        return true;
	      	} else {
	      		return false;
	      	}
	      }
	    }
	    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
	    if (device == null) {
	      Log.w(TAG, "Device not found.  Unable to connect.");
	      return false;
	    }
	    // We want to directly connect to the device, so we are setting the autoConnect
	    // parameter to false.
	    if (gatt != null) gatt.close();
	    // The previous gatt is closed just above, so its resources are released before this field
	    // is overwritten.
	    gatt = device.connectGatt(this,false,gattCallback);
	    if(gatt != null) {
	      Log.d(TAG, "Trying to create a new connection.");
	      deviceAddress = address;
	      connectionState=STATE_CONNECTING;
	     
	    }
	    return true;
	  }
  /**
   * The manager is fetched once and cached, while the adapter is fetched again on every call;
   * returns false when either is unavailable.
   */
  public boolean initialize() {
	  if (this.bluetoothManager == null) {
		  this.bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		  if (this.bluetoothManager == null) {
		  	Log.e(TAG, "Unable to initialize BluetoothManager.");
		  	return false;
		  } 
	  }
	  this.bluetoothAdapter = this.bluetoothManager.getAdapter();
	  if (this.bluetoothAdapter == null) {
	  	Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
	  	return false;
	  } 
	return true;
	}
  
  /**
   * Only asks the stack to drop the link. gatt stays set, so connect to the same address can call
   * gatt.connect() again; close is what releases it.
   */
  public  void disconnect() {
		if ((this.bluetoothAdapter == null) || (this.gatt == null)) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		this.gatt.disconnect();
	}

	public void close() {
	if (this.gatt == null) {
		return;
	}
		this.gatt.close();
		// Clearing gatt makes the next connect go through connectGatt, and makes getServices
		// return null and readRssi return false.
		this.gatt = null;
	}

	public List getServices() {
	  	// Null when there is no gatt; the platform list stays empty until service discovery
	  	// completes.
	  	if(this.gatt==null)return null;
		return this.gatt.getServices();
	}

    public int getRssi(){
        return rssi;
    }

    public boolean readRssi(){
    	if(gatt==null)return false;
        return gatt.readRemoteRssi();
    }

  /**
   * The callback holds this service and is passed to every connectGatt call; the binder is what
   * onBind hands to clients.
   */
  private final BluetoothGattCallback gattCallback = new GattEventCallback(this);
  private final IBinder binder = new BluetoothBinder(this);
  
  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    // Disconnects without close, so the gatt object survives the unbind.
    disconnect();
    return super.onUnbind(intent);
  }
  
}
