package com.ixreza.agent.android;

import android.content.Context;

/** Entry of the monitoring agent: holds the application context the agent was started with. */
public class IxreZa {
    private static volatile Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
