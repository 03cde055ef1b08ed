package com.pingan.papush.push.service;

/**
 * Notification builder type of the public API (PushManager.setNotificationBuilder is a no-op).
 */
public class PushBaseNotificationBuilder {
}
