package com.telravo.rapairedoutside.sdk;

import android.app.Application;

import com.telravo.rapairedoutside.sdk.notification.NotificationCallback;

/**
 * SDK bootstrap: holds the test/production switch and the one listener for push messages.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    private Application application;
    private boolean useTestEnv;
    private NotificationCallback notificationCallback;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Application application, boolean useTestEnv) {
        this.application = application;
        this.useTestEnv = useTestEnv;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isUseTestEnv() {
        return useTestEnv;
    }

    public void setNotificationCallback(NotificationCallback notificationCallback) {
        this.notificationCallback = notificationCallback;
    }

    public NotificationCallback getNotificationCallback() {
        return notificationCallback;
    }
}
