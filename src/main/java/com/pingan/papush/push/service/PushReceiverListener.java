package com.pingan.papush.push.service;

/**
 * App callback for a push message; message is the message JSON (id, title, content, ex, action).
 */
public interface PushReceiverListener {
    void onMessage(String message);
}
