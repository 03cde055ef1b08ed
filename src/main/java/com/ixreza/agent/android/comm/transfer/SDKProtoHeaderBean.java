package com.ixreza.agent.android.comm.transfer;

import com.ixreza.config.DeviceInfo;

/** Header of every request to the collector. */
public class SDKProtoHeaderBean {
    public String mApplicationToken;
    public long mDeviceIp;
    public DeviceInfo mDeviceInfo;
    public String mSdkVersion;
}
