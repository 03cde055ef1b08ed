package com.b.a;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the outside helper that switches the Baidu location SDK's service address. The
 * address is a shared static: the Baidu location stand-in (com.baidu.location) reads {@link #b}
 * for the service it talks to, so one switch per process changes it for every client.
 */
public class a {
    /** The location service's default address. */
    public static final String DEFAULT_URL = "http://loc.map.baidu.com/sdk.php";
    /** The address the app switches to. */
    public static final String SWITCHED_URL = "https://loc.map.baidu.com/sdk.php";
    /** The location service address in use. */
    public static volatile String b = DEFAULT_URL;

    /** True when the location service address is already switched. */
    public static boolean a(Context context) {
        return SWITCHED_URL.equals(b);
    }

    /** Switches the location service address. */
    public static void a(Application application) {
        b = SWITCHED_URL;
    }
}
