/*
 * Callback with one no-argument method; OtpSendCallback calls dismiss before reporting a state
 * change.
 */
package com.telravo.insurance.uilib.views.otp.presenter;

/**
 * Dismiss
 */

public interface DismissCallback {
    void dismiss();
}
