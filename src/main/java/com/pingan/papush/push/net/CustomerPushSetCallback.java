package com.pingan.papush.push.net;

/**
 * Result of a push setting sent to the server (alias, tags, styles, uid).
 */
public interface CustomerPushSetCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
