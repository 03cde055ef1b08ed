/*
 * Reports whether location is on by asking LocationManager about the GPS and network providers.
 * Returns true when at least one is enabled.
 */
package com.telravo.base.location;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {
    public final static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gps_enabled || network_enabled;
    }
}
