package com.ixreza.config;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ixreza.agent.android.IxreZa;

import java.util.UUID;

/** Stand-in for the monitoring agent's device facts (not served by any registry). */
public class DeviceInfo {
    private static DeviceInfo instance;

    private final String mDeviceId;
    private final CpuInfo mCpuInfo = new CpuInfo();

    private DeviceInfo(Context context) {
        String androidId = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mDeviceId = androidId != null ? androidId : UUID.randomUUID().toString();
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo(IxreZa.getApplicationContext());
        }
        return instance;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public CpuInfo getCpuInfo() {
        return mCpuInfo;
    }

    public static class CpuInfo {
        private final String mCpuType = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : System.getProperty("os.arch");

        public String getCpuType() {
            return mCpuType;
        }
    }
}
