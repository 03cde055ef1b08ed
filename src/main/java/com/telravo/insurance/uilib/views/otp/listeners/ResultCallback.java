package com.telravo.insurance.uilib.views.otp.listeners;

/**
 * 返回结果回调
 */

public interface ResultCallback {
    /**
     * Reports failures only, with a numeric code and a message.
     */
    void onError(int code, String message);
}
