/*
 * Drives the SMS one-time-code login popup for the OtpPresenter framework. setStateCallback asks
 * the server to send a code to the phone, onResult submits the code typed in the popup for
 * checking, and onAction closes the popup. Both requests are marked custSafe, so they pass through
 * the encryption processors when encryption is on, and a response with resultCode 0000 counts as
 * success. A successful check parses resultObject into UserInfo and hands it to loginListener.
 */
package com.telravo.repairedoutside.sms;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.telravo.base.log.OcftLogger;
import com.telravo.base.net.HttpManager;
import com.telravo.base.net.callback.StringCallback;
import com.telravo.base.net.model.Response;
import com.telravo.base.util.NetworkUtil;
import com.telravo.insurance.uilib.views.ToastUtils;
import com.telravo.insurance.uilib.views.otp.listeners.PopupStateListener;
import com.telravo.insurance.uilib.views.otp.presenter.OtpPresenter;
import com.telravo.repairedoutside.R;
import com.telravo.repairedoutside.http.ResultCallback;
import com.telravo.repairedoutside.login.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerifyPresenter extends OtpPresenter.OtpSendCallback {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Optional. When it is null, a successful check still closes the popup but nobody receives the
     * UserInfo.
     */
    public OnLoginListener loginListener;

    /**
     * Passes null extra data to the full constructor.
     */
    public SmsVerifyPresenter(OtpPresenter presenter, String phone, String channel, OnLoginListener loginListener) {
        this(presenter, phone, channel, null, loginListener);
    }

    public SmsVerifyPresenter(OtpPresenter presenter, String phone, String channel,
                              Map<String, Object> data, OnLoginListener loginListener) {
        super(presenter, phone, channel, data);
        this.loginListener = loginListener;
    }

    @Override
    public void setStateCallback(PopupStateListener.StateCallback stateCallback) {
        OcftLogger.info("onRequestSmsVerification");
        Activity activity = presenter.getActivity();

        // Without a network only a toast is shown: the state callback is not called and no request
        // is made.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, activity.getString(R.string.sms_send_verify_request_err_1));
            return;
        }
        // The state flips to true before the visibility check, so it changes even when the popup
        // is hidden and no request follows.
        stateCallback.onStateChanged(true);

        if (presenter.isShowing()) {

            Map<String, String> map = new HashMap<>();
            map.put("mobileNo", phone);

            StringCallback callback = new StringCallback() {

                @Override
                public void onSuccess(Response<String> response) {
                    presenter.hideLoading();
                    String result = response.body();

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultCode = jsonObject.getString("resultCode");
                        String resultMsg = jsonObject.getString("resultMsg");
                        // resultCode 0000 reports a sent code, and any other code shows resultMsg
                        // in the popup. A body that is not JSON, or that lacks either field, shows
                        // a toast and closes the popup.
                        if ("0000".equals(resultCode)) {
                            presenter.onSmsRequestResult("1", "发送成功", phone);
                        } else {
                            presenter.showColoredMessage(resultMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        OcftLogger.info(e.getMessage());
                        ToastUtils.showBottomToast(activity, "验证码获取错误");
                        presenter.hide();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    presenter.hideLoading();
                    String msg = "获取验证码错误";
                    OcftLogger.info("onError," + response.body());
                    // The default message is kept when the error body is missing or lacks
                    // resultMsg.
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        String resultMsg = jsonObject.getString("resultMsg");
                        msg = resultMsg;
                    } catch (Exception e) {
                        e.printStackTrace();
                        OcftLogger.info(e.getMessage());
                    }
                    presenter.showColoredMessage(msg);
                }
            };
            presenter.showLoading("获取中");
            HttpManager.post("https://host.example/api/ros/gateway/v2/app/login/messageCode/send")
                    .params(map)
                    .custSafe()
                    .execute(new ResultCallback(callback));
        }

    }

    @Override
    public void onResult(Object verifyCode) {
        Map<String, String> map = new HashMap<>();
        map.put("verifyCode", presenter.getInputView().getEditView().getText().toString());
        map.put("mobileNo", phone);
        StringCallback callback = new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                presenter.hideLoading();
                String result = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("resultCode");
                    String resultMsg = jsonObject.getString("resultMsg");
                    if ("0000".equals(resultCode)) {
                        presenter.onSmsRequestResult("1", "验证成功", phone);
                        presenter.hide();

                        Gson gson = new Gson();
                        // resultObject, which holds decrypted JSON when encryption is on, is read
                        // as text and mapped to UserInfo by Gson.
                        UserInfo userInfo = gson.fromJson(jsonObject.getString("resultObject"), UserInfo.class);

                        if (loginListener != null) {
                            loginListener.onLogin(userInfo);
                        }
                    } else {
                        // A rejected code reports the server's code and message, then resets the
                        // popup for another try.
                        presenter.onSmsRequestError(resultCode, resultMsg, phone);
                        presenter.reset();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    OcftLogger.info(e.getMessage());
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                presenter.hideLoading();
                String resultCode = "-1";
                String resultMsg = "验证错误";
                // resultMsg is read before resultCode, so a body with only resultMsg keeps that
                // message while the code stays -1. A body without resultMsg keeps both defaults.
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    resultMsg = jsonObject.getString("resultMsg");
                    resultCode = jsonObject.getString("resultCode");
                } catch (Exception e) {
                    e.printStackTrace();
                    OcftLogger.info(e.getMessage());
                }

                //验证错误
                presenter.onSmsRequestError(resultCode, resultMsg, phone);
                presenter.reset();
                // Input is re-enabled only on this transport-error path.
                presenter.setInputEnabled(true);

            }
        };
        presenter.showLoading("验证中");
        HttpManager.post("https://host.example/api/ros/gateway/v2/app/login/messageCode/check")
                .params(map)
                .custSafe()
                .execute(new ResultCallback(callback));
    }

    @Override
    public void onAction() {
        presenter.resetState();
        presenter.hide();
    }

    public interface OnLoginListener {
        void onLogin(UserInfo userInfo);
    }
}
