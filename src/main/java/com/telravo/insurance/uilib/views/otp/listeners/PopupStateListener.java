/*
 * Extends PopupListener so the listener can receive a StateCallback, whose onStateChanged reports
 * a boolean state change.
 */
package com.telravo.insurance.uilib.views.otp.listeners;

/**
 * 窗口状态监听器
 *
 */
public interface PopupStateListener extends PopupListener {
    /**
     * 设置状态回调
     * @param callback StateCallback
     */
    void setStateCallback(StateCallback callback);

    interface StateCallback{
        //状态改变的时候
        void onStateChanged(boolean back);
    }
}
