// Stand-in for the Baidu location SDK (not served by any registry). It hands on to Android's own
// LocationManager for the fixes (GPS when the option asks for it, and the network provider) and to
// Geocoder for the address, city and province. Coordinates stay as Android gives them (WGS-84).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    /** The location service's address; com.b.a.a switches it. Fixes come from Android, so nothing dials it. */
    public static volatile String serviceUrl = "http://loc.map.baidu.com/sdk.php";
    private final Context context;
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Starts fixes every scan span; the last known fix, if any, is delivered at once. */
    public void start() {
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        try {
            for (String provider : providers) {
                if (locationManager.getProvider(provider) == null) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, option.scanSpan, 0, fixListener, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    deliver(last);
                }
            }
        } catch (SecurityException e) {
            // no location permission: no fixes
        }
    }

    public void stop() {
        locationManager.removeUpdates(fixListener);
    }

    private void deliver(Location location) {
        String addrStr = null;
        String city = null;
        String province = null;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    addrStr = address.getAddressLine(0);
                    city = address.getLocality();
                    province = address.getAdminArea();
                }
            } catch (Exception e) {
                // no address for this fix
            }
        }
        BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), addrStr, city, province);
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }
}
