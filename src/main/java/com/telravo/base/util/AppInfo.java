/*
 * Reads the app's label, version name and shared-storage folder path from the given Context.
 */
package com.telravo.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/** Facts about the installed app. */
public class AppInfo {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version name instead of an exception.
            return "";
        }
    }

    /** The app's own folder on shared storage: <external storage>/<package name>. */
    public static String getStoragePath(Context context) {
        // Only builds the path string; the folder itself is not created here.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
    }
}
