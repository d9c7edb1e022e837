/*
 * Offers a choice of map apps for driving to one destination. It hands the destination to the
 * chosen app. Coordinates arrive in the Baidu system: the Baidu option uses them as given, while
 * the Amap and Tencent options first convert them with bd09ToGcj02. The installed-app options
 * launch an intent limited to that app's package and fall back to a long toast when it is missing
 * or the launch throws. The Tencent option opens a web URL instead.
 */
package com.torderix.kr.car.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torderix.kr.car.R;
import com.torderix.kr.car.annotation.ViewHelper;
import com.torderix.kr.car.annotation.ViewInject;
import com.torderix.kr.car.coord.CoordTransform;
import com.torderix.kr.car.utils.PackageUtil;
import com.torderix.kr.car.utils.ScreenUtils;
import com.torderix.kr.car.utils.ToastUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 选择地图应用进行导航的对话框
 */

public class GpsNavigationDialog extends BaseDialog {
  private String destName;
  /**
   * These are kept in the Baidu coordinate system. The constructor takes longitude before
   * latitude.
   */
  private double latitude, longitude;

  @ViewInject(id = R.id.tv_baidu_map, click = true) private TextView baiduButton;
  @ViewInject(id = R.id.tv_gaode_map, click = true) private TextView gaodeButton;
  @ViewInject(id = R.id.tv_cancel, click = true) private TextView cancelButton;
  @ViewInject(id = R.id.tv_tencent_map, click = true) private TextView tencentButton;


  public GpsNavigationDialog(Context context, String destName, double longitude, double latitude) {
    super(context);
    this.destName = destName;
    this.longitude = longitude;
    this.latitude = latitude;
  }

  private void openBaiduMap(String destName, double longitude, double latitude) {
    // 百度坐标系
    Log.i("zhege", "latlng:" + latitude + "," + longitude + "|name:" + destName);
    // The toast below is reached when the package check fails or startActivity throws. A
    // successful launch returns early.
    if (PackageUtil.isPackageInstalled("com.baidu.BaiduMap")) {
      try {
        StringBuffer buffer = new StringBuffer("baidumap://map/");
        buffer.append("direction?")
            .append("origin=").append("我的位置").append("&")
            .append("destination=latlng:" + latitude + "," + longitude + "|name:" + destName).append("&")
            .append("mode=driving");
        Intent intent = new Intent();
        intent.setData(Uri.parse(buffer.toString()));
        intent.setPackage("com.baidu.BaiduMap");
        getContext().startActivity(intent);
        return;
      } catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
      }
    }
    ToastUtil.showLongToast("如果您没有安装百度地图，可能无法正常使用导航，建议下载或选择其他地图");
  }

  // 高德坐标系
  private void openAmap(String desName, double longitude, double latitude) {
    if (PackageUtil.isPackageInstalled("com.autonavi.minimap")) {
      try {
        String intent = "amapuri://route/plan/?sourceApplication=" + PackageUtil.getAppName() + "&" +
            "sid=&slat=&slon=&sname=我的位置&did=&dlat=" + latitude + "&dlon=" + longitude + "&dname=" + desName + "&dev=0&t=0";

        Intent amap = new Intent();
        amap.setAction(Intent.ACTION_VIEW);
        amap.addCategory(Intent.CATEGORY_DEFAULT);
        amap.setData(Uri.parse(intent));
        amap.setPackage("com.autonavi.minimap");
        amap.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(amap);
        return;
      } catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
      }
    }
    ToastUtil.showLongToast("如果您没有安装高德地图，可能无法正常使用导航，建议下载或选择其他地图");
  }

  private void setupViews() {
    baiduButton.setText("百度地图");
    gaodeButton.setText("高德地图");
    tencentButton.setText("腾讯地图（网页版）");
    cancelButton.setText(R.string.share_cancel);

    Window dialogWindow = getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    // The dialog takes 80% of the screen width, for example 864 px on a screen 1080 px wide.
    lp.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
    dialogWindow.setAttributes(lp);
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_gps_skip;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_baidu_map:
        openBaiduMap(destName, longitude, latitude);
        break;
      case R.id.tv_gaode_map:
        // The converted array is read as latitude at index 0 and longitude at index 1. That is why
        // the two are swapped into openAmap's longitude-then-latitude parameters.
        double[] gcj02 = CoordTransform.bd09ToGcj02(latitude, longitude);
        openAmap(destName, gcj02[1], gcj02[0]);
        break;
      case R.id.tv_tencent_map:
        double[] tencent = CoordTransform.bd09ToGcj02(latitude, longitude);
        // The converted pair goes into tocoord as latitude,longitude. This option needs no
        // installed map app, because the https URL opens in whatever handles ACTION_VIEW.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apis.map.qq.com/uri/v1/routeplan?type=drive&to="
            + destName + "&tocoord=" + tencent[0] + "," + tencent[1] + "&referer=" + PackageUtil.getAppName())));
        break;
      // Cancel does nothing here except fall through to the shared dismiss below.
      case R.id.tv_cancel:
        break;
      default:
        // Views with any other id return here and leave the dialog open.
        return;
    }
    dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setupViews reads the injected fields, so it must follow ViewHelper.inject. Injection in turn
    // needs the layout that super.onCreate set.
    ViewHelper.inject(this);
    setupViews();
  }
}
