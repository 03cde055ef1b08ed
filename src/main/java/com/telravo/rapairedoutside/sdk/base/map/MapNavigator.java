/*
 * Starts driving navigation in an installed map app to a destination given in Baidu (BD-09)
 * coordinates, and checks whether each app is installed. The Gaode path first converts the point
 * to GCJ-02 and targets that app's package explicitly. The Baidu path passes BD-09 unchanged with
 * coord_type=bd09ll. Callers should check the matching install method first, because startActivity
 * throws when no app handles the intent.
 */
package com.telravo.rapairedoutside.sdk.base.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.telravo.base.log.OcftLogger;
import com.telravo.base.util.AppInfo;

public class MapNavigator {

    /**
     * 高德地图导航
     *
     * @param context
     * @param lat     百度坐标纬度
     * @param lng     百度坐标经度
     * @param address 目的地名称
     */
    public static void openGaodeMap(Context context, double lat, double lng, String address) {
        // destination[0] is latitude and destination[1] is longitude, matching dlat and dlon
        // below.
        double[] destination = CoordinateConverter.bd09ToGcj02(lat, lng);
        String uri = "amapuri://route/plan?sourceApplication=" + AppInfo.getAppName(context);
        uri = uri + "&dlat=" + destination[0] + "&dlon=" + destination[1];
        uri = uri + "&dname=" + address;
        uri = uri + "&dev=0";
        uri = uri + "&t=0";
        OcftLogger.info("openGaoDe, uri=" + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage limits the intent to that one app, so startActivity throws
        // ActivityNotFoundException if the app is missing.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * 百度地图导航
     *
     * @param context
     * @param lat     百度坐标纬度
     * @param lng     百度坐标经度
     * @param address 目的地名称
     */
    public static void openBaiduMap(Context context, double lat, double lng, String address) {
        StringBuilder sb = new StringBuilder();
        sb.append("baidumap://map/direction?destination=")
                .append("name:" + address + "|latlng:"
                        + lat + "," + lng + "|addr:" + address)
                .append("&coord_type=bd09ll&mode=driving&src=" + AppInfo.getAppName(context));
        OcftLogger.info("openBaidu, uri=" + sb.toString());
        // No package is set, so any app registered for the baidumap scheme may handle this intent.
        context.startActivity(new Intent("android.intent.action.VIEW", android.net.Uri.parse(sb.toString())));
    }

    public static boolean isBaiduMapInstalled(Context context) {
        return isAppInstalled(context, "com.baidu.BaiduMap");
    }

    public static boolean isGaodeMapInstalled(Context context) {
        return isAppInstalled(context, "com.autonavi.minimap");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (packageInfo != null);
    }
}
