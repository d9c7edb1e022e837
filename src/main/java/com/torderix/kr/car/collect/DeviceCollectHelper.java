package com.torderix.kr.car.collect;

import com.torderix.kr.car.App;
import com.torderix.kr.car.network.NetStatusUtil;
import com.torderix.kr.car.preference.PreferenceHelper;
import com.torderix.kr.car.utils.DeviceInfo;
import com.torderix.kr.car.utils.InstalledAppHelper;
import com.torderix.kr.car.utils.ScreenUtils;
import com.torderix.kr.car.utils.StorageUtils;
import com.torderix.kr.car.utils.PackageUtil;

/**
 * Keeps one cached record per type. The first call fills every field; later calls update only the
 * fields set in each getter's else branch and return the same object, so all callers share and
 * mutate one instance.
 */
public class DeviceCollectHelper
{
  /**
   * The init methods repeat these values as literals, so a change here must also be made there.
   */
  private static final String GPS_TYPE = "gaode";
  private static final String PROTOCOL_VERSION = "1.2.0";
  private static Action action;
  private static Install install;
  private static Push push;
  private static Start start;

  /**
   * Synchronized so concurrent first calls cannot create two instances; it does not guard the
   * returned object afterwards.
   */
  public static synchronized Action getInfoAction(Object data)
  {
    if (action == null)
    {
      action = new Action();
      initInfoAction(data);
    }
    else
    {
      // Only this getter refreshes TIME; the other getters keep the time of first creation.
      action.setTIME("" + System.currentTimeMillis());
      action.setLongitude(App.mLong);
      action.setLatitude(App.mLat);
      action.setCanal(App.currentChannelId);
      // A null argument keeps the data from the previous call rather than clearing it.
      if (data != null) {
        action.setData(data);
      }
    }
    return action;
  }

  public static synchronized Install getInfoInstall(){
      if (install == null)
      {
        install = new Install();
        initInstall();
      }
      else
      {
        // Altitude, device details and APPLIST are read once, on first creation, and never
        // refreshed.
        install.setLongitude(App.mLong);
        install.setLatitude(App.mLat);
        install.setCanal(App.currentChannelId);
      }
      return install;
  }

  public static synchronized Push getInfoPush(Object data)
  {
    if (push == null)
    {
      push = new Push();
      initPush(data);
    }
    else
    {
      push.setLongitude(App.mLong);
      push.setLatitude(App.mLat);
      push.setCanal(App.currentChannelId);
      if (data != null) {
        push.setData(data);
      }
    }
    return push;
  }

  public static synchronized Start getInfoStart(){
      if (start == null)
      {
        start = new Start();
        initInfoStart();
      }
      else
      {
        start.setLongitude(App.mLong);
        start.setLatitude(App.mLat);
        start.setCanal(App.currentChannelId);
      }
      return start;
  }

  private static void initInfoAction(Object data)
  {
    action.setUID(PreferenceHelper.getString("username"));
    action.setMEID(DeviceInfo.getDeviceId());
    action.setTIME("" + System.currentTimeMillis());
    action.setTYPE("GATHER");
    action.setAPP_CODE("KRQC");
    action.setAPP_VERSION(PackageUtil.getVersionName());
    action.setPROTOCOL_VERSION("1.2.0");
    // The preference int is turned into decimal text, e.g. 7 becomes "7".
    action.setSOURCE_VERSION("" + PreferenceHelper.getInt(201));
    action.setCanal(App.currentChannelId);
    action.setGps_type("gaode");
    action.setLongitude(App.mLong);
    action.setLatitude(App.mLat);
    action.setAltitude(App.mAltitude);
    if (data != null) {
      action.setData(data);
    }
  }

  private static void initInfoStart()
  {
    start.setUID(PreferenceHelper.getString("username"));
    start.setMEID(DeviceInfo.getDeviceId());
    start.setTIME("" + System.currentTimeMillis());
    start.setTYPE("STARTUP");
    start.setAPP_CODE("KRQC");
    start.setAPP_VERSION(PackageUtil.getVersionName());
    start.setPROTOCOL_VERSION("1.2.0");
    start.setSOURCE_VERSION("" + PreferenceHelper.getInt(201));
    start.setCanal(App.currentChannelId);
    start.setGps_type("gaode");
    start.setLongitude(App.mLong);
    start.setLatitude(App.mLat);
    start.setAltitude(App.mAltitude);
    // The installed-app scan runs only when the start record is first created.
    start.setAPPLIST(InstalledAppHelper.getInstalledApps(App.getContext()));
  }

  private static void initInstall()
  {
    install.setUID(PreferenceHelper.getString("username"));
    install.setMEID(DeviceInfo.getDeviceId());
    install.setTIME("" + System.currentTimeMillis());
    install.setTYPE("INSTALL");
    install.setAPP_CODE("KRQC");
    install.setAPP_VERSION(PackageUtil.getVersionName());
    install.setPROTOCOL_VERSION("1.2.0");
    install.setSOURCE_VERSION("" + PreferenceHelper.getInt(201));
    install.setCanal(App.currentChannelId);
    install.setGps_type("gaode");
    install.setLongitude(App.mLong);
    install.setLatitude(App.mLat);
    install.setAltitude(App.mAltitude);
    install.setPhonseSerialNumber(DeviceInfo.getSimSerial());
    install.setImei(DeviceInfo.getImei());
    install.setPhone(DeviceInfo.getPhoneNumber());
    install.setBrand(DeviceInfo.getBrand());
    install.setPhoneType(DeviceInfo.getModel());
    install.setOsVersion(DeviceInfo.getOsVersion());
    install.setCustomizationVersion(DeviceInfo.getBuildId());
    install.setCpu(DeviceInfo.getBoard());
    install.setRam(StorageUtils.getTotalMemory());
    install.setDisk(StorageUtils.formatSize(StorageUtils.getExternalStorageTotalSize(), false));
    install.setResolution(ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());
    install.setMobileStandard(NetStatusUtil.getNetworkType(App.getContext()));
    install.setAPPLIST(InstalledAppHelper.getInstalledApps(App.getContext()));
  }

  private static void initPush(Object data)
  {
    push.setUID(PreferenceHelper.getString("username"));
    push.setMEID(DeviceInfo.getDeviceId());
    push.setTIME("" + System.currentTimeMillis());
    push.setTYPE("PUSH");
    push.setAPP_CODE("KRQC");
    push.setAPP_VERSION(PackageUtil.getVersionName());
    push.setPROTOCOL_VERSION("1.2.0");
    push.setSOURCE_VERSION("" + PreferenceHelper.getInt(201));
    push.setCanal(App.currentChannelId);
    push.setGps_type("gaode");
    push.setLongitude(App.mLong);
    push.setLatitude(App.mLat);
    push.setAltitude(App.mAltitude);
    if (data != null) {
      push.setData(data);
    }
  }
}
