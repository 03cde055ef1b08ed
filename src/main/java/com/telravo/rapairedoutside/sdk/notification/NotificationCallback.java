/*
 * Receives each push message that SdkManager has parsed from JSON into a Message.
 */
package com.telravo.rapairedoutside.sdk.notification;

import com.telravo.push.Message;

public interface NotificationCallback {
    void onMessage(Message message);
}
