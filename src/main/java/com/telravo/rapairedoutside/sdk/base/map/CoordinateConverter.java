/*
 * Converts BD-09 coordinates to GCJ-02 with a closed-form formula. MapNavigator uses it before
 * handing a destination to the Gaode app.
 */
package com.telravo.rapairedoutside.sdk.base.map;

/**
 * 坐标转换类
 */
public class CoordinateConverter {

    public static double PI = 3.14159265358979324;
    /**
     * PI multiplied by 3000/180, about 52.36; it sets the frequency of the small sine and cosine
     * corrections.
     */
    public static double X_PI = 3.14159265358979324 * 3000.0 / 180.0;

    public static double SEMI_MAJOR_AXIS = 6378245.0;// 长半轴
    public static double ECCENTRICITY_SQUARED = 0.00669342162296594323;

    /**
     * 百度坐标系 (BD-09) 转换为 火星坐标系 (GCJ-02)
     *
     * @param lat 纬度
     * @param lng 经度
     * @return {纬度, 经度}
     */
    public static double[] bd09ToGcj02(double lat, double lng) {
        // Shifts the point by fixed offsets and switches to polar form. The radius z and the angle
        // theta each get a small periodic correction, then the point is converted back. The result
        // is returned as {latitude, longitude}, in the same order as the arguments.
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gcjLat = z * Math.sin(theta);
        double gcjLng = z * Math.cos(theta);
        return new double[]{gcjLat, gcjLng};
    }

}
