package com.telravo.base.security;

import android.content.Context;
import android.widget.Toast;

import com.telravo.base.R;

import java.io.File;

/**
 * Warns the user when the device looks rooted (an su binary on one of the usual paths).
 */
public class SafetyChecker {
    private static final SafetyChecker instance = new SafetyChecker();
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su"};

    public static SafetyChecker getInstance() {
        return instance;
    }

    public void showSecurityWarning(Context context) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                Toast.makeText(context, R.string.security_warning_rooted, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
