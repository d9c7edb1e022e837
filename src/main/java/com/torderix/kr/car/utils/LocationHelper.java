/*
 * Holds one location client whose fixes feed the App's coordinates. getClient creates it lazily
 * with the shared listener. createClient configures high-accuracy polling every 1000 ms with GPS
 * and address lookup, and replaces the stored client. startLocation and stopLocation act only when
 * the client's started state differs. Each fix is formatted and copied into App's latitude,
 * longitude and altitude fields.
 */
package com.torderix.kr.car.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torderix.kr.car.App;
import com.torderix.kr.car.coord.LocationFormatter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class LocationHelper {

	private static LocationClient client;

	public static LocationClient getClient() {
		if (client == null) {
			return createClient(App.getContext(), listener);
		}
		return client;
	}

	/**
	 * Any call replaces the static client, so a later getClient returns this one with the listener
	 * passed here.
	 */
	public static LocationClient createClient(Context context, BDAbstractLocationListener locationListener) {
		client = new LocationClient(context);
		client.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
		option.setIgnoreKillProcess(false);// 可选，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程
		option.SetIgnoreCacheException(false);
		// 如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位
		option.setWifiCacheTimeOut(5 * 60 * 1000);
		option.setEnableSimulateGps(false);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		return client;
	}

	public static void startLocation() {
		if (getClient() != null && !getClient().isStarted()) {
			getClient().start();
		}
	}

	public static void stopLocation() {
		if (getClient() != null && getClient().isStarted()) {
			getClient().stop();
		}
	}

	static BDAbstractLocationListener listener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			if (bdLocation != null) {
				try {
					// If formatting throws, the App fields keep the previous fix and the failure
					// is logged.
					LocationFormatter.formatLocation(bdLocation);
					App.mLat = bdLocation.getLatitude();
					App.mLong = bdLocation.getLongitude();
					App.mAltitude = bdLocation.getAltitude();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					App.getLogger().log("道道通定位异常:loc Exception");
				}
			} else {
				App.getLogger().log("道道通定位FAI:loc is null");
			}
		}
	};
}
