/*
 * Lists user-installed apps as InstallAppInfo entries of label, package name and version name. It
 * leaves out this app itself and any package flagged as a system app.
 */
package com.torderix.kr.car.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torderix.kr.car.collect.Install;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppHelper {
	
	
	public static List<Install.InstallAppInfo> getInstalledApps(Context context){
		List<Install.InstallAppInfo> installAppInfosList = new ArrayList<Install.InstallAppInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packageInfos) {
			String packageName = packageInfo.packageName;
			//不记录自己的应用
			if(packageName.equals(context.getPackageName())){
				continue;
			}
			String appName = (String) packageInfo.applicationInfo.loadLabel(pm);
			String version = packageInfo.versionName;
			//过滤系统应用
			if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0){
				continue;
			}
			installAppInfosList.add(new Install.InstallAppInfo(appName, packageName, version));
			
		}
		return installAppInfosList;
	}

}
