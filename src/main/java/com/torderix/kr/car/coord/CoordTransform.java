package com.torderix.kr.car.coord;

/**
 * 坐标转换
 * 地图：百度地图
 */

public class CoordTransform {
    public static double PI = 3.14159265358979324;

    /**
     * Equals PI * 3000 / 180, about 52.36. It serves only as the sine and cosine scale factor in
     * bd09ToGcj02.
     */
    public static double X_PI = 3.14159265358979324 * 3000.0 / 180.0;

    // 椭球长半轴，单位为米

    public static double EARTH_RADIUS = 6378245.0; // 克拉索夫斯基1940年

    public static double ECCENTRICITY_SQ = 0.00669342162296594323; // 偏心率平方

    /**
     * 百度坐标系(BD-09) 转 火星坐标系(GCJ-02)
     *
     * @param lat BD-09 纬度
     * @param lon BD-09 经度
     * @return GCJ-02 坐标：{纬度, 经度}
     */
    public static double[] bd09ToGcj02(double lat, double lon)

    {

        double x = lon - 0.0065;

        double y = lat - 0.006;

        // Radius and angle are nudged in polar form, then turned back into longitude and latitude
        // below.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);

        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);

        double gg_lon = z * Math.cos(theta);

        double gg_lat = z * Math.sin(theta);

        return new double[]{gg_lat, gg_lon};

    }
}
