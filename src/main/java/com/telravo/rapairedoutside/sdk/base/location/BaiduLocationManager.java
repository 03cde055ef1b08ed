/*
 * Wraps a Baidu LocationClient in a process-wide singleton. Call order is getInstance, init,
 * optionally setOnLocationListener, then openLocation or startLocation, and closeLocation to
 * finish. init creates the client and registers the inner listener. Opening applies high-accuracy,
 * GPS and address options with the given scan interval and starts periodic fixes. Each fix updates
 * the public latitude, longitude and address strings and passes city and province to the callback
 * if one is set. Closing stops the client and drops the callback.
 */
package com.telravo.rapairedoutside.sdk.base.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telravo.base.log.OcftLogger;

/**
 * 百度定位SDK
 */
public class BaiduLocationManager {

    /**
     * Coordinates are kept as decimal strings, which stay empty until the first fix with a nonzero
     * value arrives.
     */
    public String latitude = "";        //纬度
    public String longitude = "";       //经度
    public String address = "";         //地址

    /**
     * volatile makes the double-checked locking in getInstance safely publish a fully constructed
     * instance to other threads.
     */
    private static volatile BaiduLocationManager instance;
    private LocationCallback listener;

    public LocationClient locationClient;

    private BaiduLocationManager() {
    }

    public static BaiduLocationManager getInstance() {
        if (instance == null) {
            synchronized (BaiduLocationManager.class) {
                if (instance == null) {
                    instance = new BaiduLocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化定位
     */
    public void init(Context context){
        // The application context is used so the client does not hold a reference to an Activity.
        locationClient = new LocationClient(context.getApplicationContext());
        locationClient.registerLocationListener(new BaiduLocationListener());
        OcftLogger.info("LocationManagerBaidu, init");
    }

    /**
     * 开启定位
     */
    public void startLocation() {
        openLocation(30);//定位间隔30s
    }

    /**
     * 开启定位
     */
    public void openLocation(int intervalSeconds) {
        OcftLogger.info("定位 openLocation！");
        // Options are applied before the client starts. If init has not run, locationClient is
        // null and both steps are skipped without any error.
        applyOption(intervalSeconds);
        if (locationClient != null) {
            locationClient.start();
        }
    }

    /**
     * 停止定位
     */
    public void closeLocation() {
        OcftLogger.info("定位 closeLocation！");
        if (locationClient != null) {
            locationClient.stop();
        }
        // The callback is cleared, so it must be registered again after the location is reopened.
        setOnLocationListener(null);
    }

    /**
     * 制定定位时的各种参数
     *
     * @param intervalSeconds 定位间隔（秒）
     */
    private void applyOption(int intervalSeconds) {
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setOpenGps(true);
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationOption.setIsNeedAddress(true);
        // Converts seconds to milliseconds; the default of 30 gives a scan span of 30000.
        locationOption.setScanSpan(intervalSeconds * 1000);
        if (locationClient != null) {
            locationClient.setLocOption(locationOption);
        }
    }

    public void setOnLocationListener(LocationCallback listener) {
        this.listener = listener;
    }

    /**
     * This is an inner class, so each fix writes the fields of the enclosing singleton.
     */
    public class BaiduLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                OcftLogger.info("location == null");
                return;
            }
            OcftLogger.info("location.getLongitude()="+location.getLongitude()
                    +"|location.getAddrStr()="+location.getAddrStr()
                    +"|location.getCity()="+location.getCity());

            // A zero value is treated as no reading, and the previous coordinate is kept. A null
            // address below likewise keeps the previous address.
            if (location.getLongitude() != 0) {
                longitude = "" + location.getLongitude();
            }
            if (location.getLatitude() != 0) {
                latitude = "" + location.getLatitude();
            }
            if (location.getAddrStr() != null) {
                address = location.getAddrStr();
            }

            // City and province are passed on separately, each only when it is present and a
            // callback is set.
            if (location.getCity() != null && listener != null) {
                listener.onCityReceived(location.getCity());
            }

            if (location.getProvince() != null && listener != null) {
                listener.onProvinceReceived(location.getProvince());
            }

        }
    }

    public interface LocationCallback {
        void onCityReceived(String city);
        void onProvinceReceived(String province);
    }

}
