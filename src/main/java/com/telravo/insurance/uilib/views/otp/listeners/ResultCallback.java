package com.telravo.insurance.uilib.views.otp.listeners;

/**
 * 返回结果回调
 */

public interface ResultCallback {
    /**
     * Reports a key press with its key code and label.
     */
    void onKeyPressed(int keyCode, String keyLabel);
}
