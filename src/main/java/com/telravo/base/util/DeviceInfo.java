package com.telravo.base.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about the device that requests carry.
 */
public class DeviceInfo {
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device's ANDROID_ID, stable per app signing key and user. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
