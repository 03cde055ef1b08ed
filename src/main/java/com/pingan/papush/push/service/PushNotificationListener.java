package com.pingan.papush.push.service;

/**
 * App callback for a push message that was shown as a notification.
 */
public interface PushNotificationListener {
    void onNotification(int notificationId, String message);
}
