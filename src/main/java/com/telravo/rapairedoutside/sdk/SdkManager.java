/*
 * Keeps the process-wide SDK state in one eagerly built instance: the environment flag set by init
 * and the listener that push messages go to. init must run with the Application before any push
 * message can arrive. Each raw message is parsed with the shared Gson into a Message before it
 * reaches the listener.
 */
package com.telravo.rapairedoutside.sdk;

import android.app.Application;

import com.pingan.papush.push.PushManager;
import com.pingan.papush.push.service.PushReceiverListener;
import com.telravo.base.util.GsonProvider;
import com.telravo.push.Message;
import com.telravo.rapairedoutside.sdk.notification.NotificationCallback;

/**
 * SDK bootstrap: holds the test/production switch, starts push (a tapped notification opens the
 * app) and hands each push message to the one listener.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    private boolean useTestEnv;
    private NotificationCallback notificationCallback;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Application application, boolean useTestEnv) {
        this.useTestEnv = useTestEnv;
        PushManager.initPAPush(application);
        PushManager.allowPushClickEvent();
        PushManager.startPushService(application, new PushReceiverListener() {
            @Override
            public void onMessage(String message) {
                // The listener is read into a local once, so a concurrent
                // setNotificationCallback(null) cannot clear it between the null check and the
                // call. Messages that arrive with no listener set are dropped.
                NotificationCallback callback = notificationCallback;
                if (callback != null) {
                    callback.onMessage(GsonProvider.getInstance().fromJson(message, Message.class));
                }
            }
        });
    }

    public boolean isUseTestEnv() {
        return useTestEnv;
    }

    /**
     * May be called before or after init; passing null stops delivery.
     */
    public void setNotificationCallback(NotificationCallback notificationCallback) {
        this.notificationCallback = notificationCallback;
    }
}
