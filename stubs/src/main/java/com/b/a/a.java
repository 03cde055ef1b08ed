package com.b.a;

import android.app.Application;
import android.content.Context;

import com.baidu.location.LocationClient;

/**
 * Stand-in for the outside helper that switches the Baidu location SDK's service address. The
 * address lives on the Baidu location stand-in ({@link LocationClient#serviceUrl}), so one switch
 * per process changes it for every client.
 */
public class a {
    /** The address the app switches to. */
    public static final String SWITCHED_URL = "https://loc.map.baidu.com/sdk.php";

    /** True when the location service address is already switched. */
    public static boolean a(Context context) {
        return SWITCHED_URL.equals(LocationClient.serviceUrl);
    }

    /** Switches the location service address. */
    public static void a(Application application) {
        LocationClient.serviceUrl = SWITCHED_URL;
    }
}
