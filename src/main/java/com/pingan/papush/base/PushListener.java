package com.pingan.papush.base;

/**
 * Callback from a vendor channel to the PA push core.
 */
public interface PushListener {
    /** The vendor channel got its registration id. */
    void onRegister(String channel, String regId);
}
