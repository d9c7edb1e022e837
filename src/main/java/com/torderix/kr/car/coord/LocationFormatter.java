/*
 * Turns a Baidu location SDK result into a multi-line readable report, ending with the callback
 * time from formatTime. Both methods are synchronized on the class because they share one
 * SimpleDateFormat whose pattern is reapplied on each call.
 */
package com.torderix.kr.car.coord;

import android.text.TextUtils;

import com.baidu.location.BDLocation;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 用于格式化输出百度地图SDK 的定位结果
 */

public class LocationFormatter {
    /**
     * Created lazily on the first call and then reused. Each call switches its pattern, which is
     * why access must stay synchronized.
     */
    private static SimpleDateFormat dateFormat = null;

    /**
     * 时间戳转为时间字符串
     *
     * @param t        long型时间戳（毫秒）
     * @param dateform 时间输出格式，默认"yyyy-MM-dd HH:mm:ss"
     * @return 格式化后的时间，无法创建格式器时为"NULL"
     */
    public static synchronized String formatTime(long t, String dateform) {
        if (TextUtils.isEmpty(dateform))
            dateform = "yyyy-MM-dd HH:mm:ss";

        // If the first pattern is rejected, the formatter stays null, this call returns "NULL",
        // and the next call tries to create it again.
        if (dateFormat == null) {
            try {
                dateFormat = new SimpleDateFormat(dateform, Locale.CHINA);
            } catch (Throwable e) {
            }
        } else {
            dateFormat.applyPattern(dateform);
        }
        // DateFormat.format accepts the long as a Number and reads it as epoch milliseconds in the
        // default time zone.
        return (dateFormat == null) ? "NULL" : dateFormat.format(t);
    }

    /**
     * 将定位结果格式化输出
     *
     * @param location 定位结果
     * @return 格式化后的文本，location 为空时返回 null
     */
    public static synchronized String formatLocation(BDLocation location) {
        if (location == null)
            return null;
        StringBuffer sb = new StringBuffer();
        // Loc types 161 (network), 61 (satellite) and 66 (offline) get the full field listing. Any
        // other value is printed as the error code.
        if (location.getLocType() == 161 || location.getLocType() == 61 || location.getLocType() == 66) {
            sb.append("定位成功\n");
            sb.append("经    度    : " + location.getLongitude()).append("\n");
            sb.append("纬    度    : " + location.getLatitude()).append("\n");
            sb.append("海拔高度: " + location.getAltitude() + "米").append("\n");
            sb.append("精    度    : " + location.getGpsAccuracyStatus() + "米").append("\n");
            sb.append("速    度    : " + location.getSpeed() + "米/秒").append("\n");
            sb.append("星    数    : " + location.getSatelliteNumber()).append("\n");
            sb.append("国    家    : " + location.getCountry()).append("\n");
            sb.append("省            : " + location.getProvince()).append("\n");
            sb.append("市            : " + location.getCity()).append("\n");
            sb.append("城市编码 : " + location.getCityCode()).append("\n");
            sb.append("区            : " + location.getDistrict()).append("\n");
            sb.append("区域 码   : " + location.getAdCode()).append("\n");
            sb.append("地    址    : " + location.getAddress()).append("\n");
            sb.append("定位时间: " + location.getTime());
        } else {
            sb.append("定位失败").append("\n");
            sb.append("错误码:" + location.getLocType()).append("\n");
        }

        // formatTime is passed null so the default pattern applies. The nested call reenters the
        // class lock this method already holds.
        sb.append("回调时间: " + formatTime(System.currentTimeMillis(), null))
                .append("\n");

        return sb.toString();
    }

}
