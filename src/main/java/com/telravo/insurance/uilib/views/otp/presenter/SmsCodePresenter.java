/*
 * Interprets the result of a code request for the popup. Code "1" shows a title built from a
 * string resource and the formatted phone number, and any other code goes to onSmsRequestError.
 * The error path shows a non-empty message in red and calls close() unless the code is in
 * SKIP_COUNTDOWN_CODES. It also hides the popup for "1102".
 */
package com.telravo.insurance.uilib.views.otp.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.telravo.base.util.StringUtils;
import com.telravo.insurance.uilib.R;

/**
 * 短信验证码
 */

public class SmsCodePresenter extends OtpPresenter {

    public static final String[] ERROR_CODES = new String[]{"000004", "000002", "000005"};
    //遇到这些返回码时不调用 close()
    public static final String[] SKIP_COUNTDOWN_CODES = new String[]{"010104", "000200", "010103", "010105"};

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private Activity hostActivity;

    public SmsCodePresenter(Activity activity) {
        // Defaults the countdown to 60 seconds.
        this(activity, 60);
    }


    public SmsCodePresenter(Activity activity, int countDownSeconds) {
        super(activity, countDownSeconds);

        this.hostActivity = activity;
    }

    /**
     * 显示弹窗
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * 隐藏弹窗
     */
    @Override
    public void hide() {
        super.hide();
    }

    /**
     * 请求短信结果
     */
    @Override
    public void onSmsRequestResult(String code, String msg, String tel) {
        Log.i("", "onRequestSmsSuccess, code=" + code + "|msg=" + msg);
        // Any other code, including null, is handled as an error.
        if ("1".equals(code)) {
            showTitle(hostActivity.
                    getString(R.string.sms_send_verify_request_ok_1) +
                    formatPhone(tel));
        } else {
            onSmsRequestError(code, msg, tel);
        }
        super.onSmsRequestResult(code, msg, tel);
    }

    /**
     * 请求返回错误信息
     * @param code
     * @param msg
     * @param tel
     */
    @Override
    public void onSmsRequestError(String code, String msg, String tel) {
        if (!TextUtils.isEmpty(msg)) {
            showColoredMessage(msg);
        }

        // For example, "010104" is in the skip list and close() is not called, while "999" or null
        // calls close().
        if (shouldResetCountdown(code)) {
            close();
        }

        super.onSmsRequestError(code, msg, tel);

        // Hiding comes last, after the message and close() have already been applied.
        if ("1102".equals(code)) {
           hide();
        }
    }

    private String formatPhone(String phone) {
        return StringUtils.formatPhone(phone);
    }

    /**
     * s.equals(code) is false for a null code, so null falls through and returns true.
     */
    private boolean shouldResetCountdown(String code) {
        for (String s : SKIP_COUNTDOWN_CODES) {
            if (s.equals(code)) {
                return false;
            }
        }
        return true;
    }
}
