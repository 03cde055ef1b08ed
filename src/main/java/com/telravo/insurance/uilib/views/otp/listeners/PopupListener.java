package com.telravo.insurance.uilib.views.otp.listeners;

/**
 * 弹窗回调
 */
public interface PopupListener {
    /**
     * 获取输入情况
     * @param input 用户输入内容
     */
    void onResult(Object input);

    /**
     * Takes no arguments. OtpSendCallback implements it as a no-op.
     */
    void onAction();
}
