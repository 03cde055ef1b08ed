/*
 * Receives a result code and a message; OtpSendCallback reports success with code "1".
 */
package com.telravo.insurance.uilib.views.otp.presenter;

/**
 *结果响应监视器
 */

public interface ResultListener {
    void onResult(String code, String message);
}
