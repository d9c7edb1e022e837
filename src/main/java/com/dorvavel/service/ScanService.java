/*
 * Runs BLE scanning inside a bound service. onCreate acquires a partial wake lock and fetches the
 * adapter. scanLeDevice stops the current scan and posts ScanStarter to restart it 200 ms later,
 * and scanCallback and leScanCallback receive the results. buildScanFilters and buildScanSettings
 * supply the filter list and balanced settings for a scan. onDestroy stops scanning and then
 * releases the wake lock held since onCreate.
 */
package com.dorvavel.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.dorvavel.Utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScanService extends Service {
	private BluetoothAdapter bluetoothAdapter;
	BluetoothLeScanner leScanner;
	private BluetoothManager bluetoothManager;
	String rssiAddress="";
	SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	 public BluetoothAdapter.LeScanCallback leScanCallback=new LeScanCallbackImpl(this);

	 /**
	  * The same callback instance must be passed to stopScan as to startScan, since the platform
	  * identifies the scan to stop by its callback object.
	  */
	 public ScanCallback scanCallback = new ScanResultCallback(this);

	// No filters are added, so every device is reported.
	static List<ScanFilter> buildScanFilters(ScanService service) {
		List<ScanFilter> filters = new ArrayList<>();
		new ScanFilter.Builder();
		return filters;
	}

	static ScanSettings buildScanSettings(ScanService service) {
		ScanSettings.Builder builder = new ScanSettings.Builder();
		// Balanced mode sits between the low-power and low-latency modes in scan latency and power
		// use.
		builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
		return builder.build();
	}

	/**
	 * With start true, the current scan is stopped and ScanStarter is posted 200 ms later; with
	 * false, scanning only stops. Nothing happens while the adapter is off.
	 */
	public void scanLeDevice(boolean start){
		if (bluetoothAdapter == null) return;
		// The scanner is fetched again on each call; the platform returns null while Bluetooth is
		// off, which is why isEnabled is checked before the scanner is used.
		leScanner=bluetoothAdapter.getBluetoothLeScanner();
		if(bluetoothAdapter.isEnabled()) {
			if (start) {
				if(BleVehicleManager.getInstance().debugLog){
					FileUtils.writeLog("scanLeDevice:执行扫描动作:"+dateFormat.format(new Date()));
				}
				leScanner.stopScan(scanCallback);
				// new Handler() binds to the calling thread's Looper, so start requests must come
				// from a thread that has one, such as the main thread.
				new Handler().postDelayed(new ScanStarter(this), 200);
			} else {
				if(BleVehicleManager.getInstance().debugLog){
					FileUtils.writeLog("scanLeDevice:执行停止扫描动作:"+dateFormat.format(new Date()));
				}
				if(leScanner != null)
					leScanner.stopScan(scanCallback);
			}
		}
	}

	/**
	 * The manager is cached, but the adapter is fetched again on each call, overwriting the one
	 * onCreate stored; returns false if either is unavailable.
	 */
	public boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e("BluetoothManager", "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e("BluetoothManager", "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	  private final IBinder binder=new ScanServiceBinder(this);
	  /**
	   * 当绑定service时使用 onBind()方法来进行绑定,这是固定用法 
	   */
	  @Override
	  public IBinder onBind(Intent intent) {
		  return binder;
	  }
	  /**
	   * 当创建service时使用 
	   */
	  @Override
	  public void onCreate() {
	   super.onCreate();
		  if (wakeLock == null) {
			  //获取电源管理器对象
			  PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			  // A partial wake lock keeps the CPU running with the screen off so scanning can
			  // continue; it is acquired without a timeout and held until onDestroy.
			  wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, this.getClass()
					  .getCanonicalName());
			  if (wakeLock != null)
			  {
				  wakeLock.acquire();
			  }
		  }
		  // Missing BLE support only shows a toast, and onCreate carries on.
		  if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			  Toast.makeText(this,"不支持的蓝牙设备",Toast.LENGTH_SHORT).show();
		  }

		  // Initializes Bluetooth adapter.
		  final BluetoothManager bluetoothManager =
				  (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		  bluetoothAdapter = bluetoothManager.getAdapter();
		  // With no adapter, scanLeDevice returns at once on every call.
		  if(bluetoothAdapter == null){
				  Toast.makeText(this,"不支持的蓝牙设备",Toast.LENGTH_SHORT).show();
		  }
	
	  }
	  /** 
	   * 服务销毁时的回调 
	   */
	  @Override
	  public void onDestroy() {
       // Scanning is stopped before the wake lock is released.
       this.scanLeDevice(false);
	    if (wakeLock!=null&&wakeLock.isHeld()) {
	    	wakeLock.release();
			wakeLock=null;
	    }
	   super.onDestroy();
	 
	  }
	  @Override
	  public boolean onUnbind(Intent intent) {
	    return super.onUnbind(intent);
	  }
	  private PowerManager.WakeLock wakeLock;
}
