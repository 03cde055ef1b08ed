package com.ixreza.config;

import android.content.Context;

import com.ixreza.agent.android.IxreZa;

import java.util.concurrent.atomic.AtomicBoolean;

/** Stand-in for the monitoring agent's settings (not served by any registry). */
public class AgentSettings {
    private static final AgentSettings INSTANCE = new AgentSettings();

    public final AtomicBoolean debugLogEnabled = new AtomicBoolean(false);
    public final AtomicBoolean verboseLogEnabled = new AtomicBoolean(false);
    public final AtomicBoolean compressEnabled = new AtomicBoolean(true);

    public static AgentSettings getInstance() {
        return INSTANCE;
    }

    public boolean isCompressEnabled() {
        return compressEnabled.get();
    }

    /** The monitored app's id: its package name. */
    public String getAppId() {
        Context context = IxreZa.getApplicationContext();
        return context == null ? "" : context.getPackageName();
    }

    @Override
    public String toString() {
        return "AgentSettings{debugLog=" + debugLogEnabled + ", verboseLog=" + verboseLogEnabled
                + ", compress=" + compressEnabled + ", appId=" + getAppId() + "}";
    }
}
