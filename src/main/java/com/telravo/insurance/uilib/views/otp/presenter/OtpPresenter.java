/*
 * Wraps a SmsVerificationPresenter built in the constructor as the view; most methods just forward
 * to it for loading, hint, input, cancel and resend settings. Several fields are static, so every
 * instance shares them, and each constructor call resets dismissCallback, lastMessage, extras and
 * enabled. OtpSendCallback is a state listener for setStateListener or showWithListener. When its
 * setStateCallback is called, it dismisses any stored DismissCallback, hides the keyboard and
 * reports a state change. It then posts a success result to the shared ResultListener on the main
 * thread. Subclasses fill in the empty onSmsRequest hooks.
 */
package com.telravo.insurance.uilib.views.otp.presenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;

import com.telravo.rapairedoutside.sdk.base.KeyboardUtil;
import com.telravo.insurance.uilib.views.edittext.OCFTEditText;
import com.telravo.insurance.uilib.views.otp.listeners.PopupStateListener;
import com.telravo.insurance.uilib.views.otp.popup.SmsVerificationPresenter;

import java.util.Map;

/**
 * 验证码弹窗Presenter
 */

public class OtpPresenter extends
        BasePopupPresenter<SmsVerificationPresenter> {

    private static final String TAG = "e";
    protected static ResultListener resultListener;//短信验证回调
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static and cleared by every constructor; OtpSendCallback invokes it before reporting a state
     * change.
     */
    protected static DismissCallback dismissCallback;//Dismiss

    protected static String lastMessage;
    protected static Map<String, Object> extras;

    /**
     * Shared by all instances; the constructor sets it to true, and OtpSendCallback posts its
     * success result only while it is true.
     */
    protected static boolean enabled;

    protected Activity activity;

    /**
     * @param activity             Activity上下文
     * @param countDownSeconds 有效时长
     */
    public OtpPresenter(final Activity activity, int countDownSeconds) {
        // The view must exist before any inherited forwarding method is called. The static resets
        // below also affect every other OtpPresenter.
        view = new SmsVerificationPresenter(activity, 6, countDownSeconds);
        dismissCallback = null;
        lastMessage = "";
        extras = null;
        enabled = true;

        this.activity = activity;
    }


    /**
     * 设置监听器并显示弹窗
     * @param listener PopupStateListener
     */
    public void showWithListener(PopupStateListener listener) {
        // The listener is attached before show(), so it is in place when the popup first appears.
        this.setStateListener(listener);
        show();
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
     * 设置状态监听器
     * @param popupListener PopupStateListener
     */
    public void setStateListener(PopupStateListener popupListener) {
        this.view.setCallback(popupListener);
    }

    /**
     * 设置提示信息
     * @param resId 提示信息资源ID
     */
    public void setHintRes(@StringRes int resId) {
        final Resources resources = activity.getResources();
        // getString throws Resources.NotFoundException for an unknown resource ID.
        view.setInputHint(resources.getString(resId));
    }

    public void reset() {
        view.reset();
    }

    public void close() {
        // close() does not call hide(); it only forwards to enableResend, which SmsCodePresenter
        // relies on for its error codes.
        view.enableResend();
    }

    public void setInputEnabled(boolean enabled) {
        view.setEditTextEnabled(enabled);
    }

    public void setCancelable(boolean enabled) {
        view.setOutsideTouch(enabled);
    }

    public void resetState() {
        // Same call as hideLoading: both only hide the progress display.
        view.hideProgress();
    }

    public OCFTEditText getInputView() {
        return view.getEditText();
    }

    /**
     * 显示加载文字并清空消息
     * @param text
     */
    public void showLoading(String text) {
        // Shows the code as the loading text, then the loading row, and clears the message line.
        this.view.setLoadingText(text);
        this.view.showProgress();
        this.view.showText("");
    }

    public void hideLoading() {
        view.hideProgress();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShowing() {
        return view.isShowing();
    }

    /**
     * 发送验证码时的状态回调
     */
    public static class OtpSendCallback implements PopupStateListener {

        protected OtpPresenter presenter;
        protected String phone;
        protected String channel;
        protected Map<String, Object> params;

        public OtpSendCallback(OtpPresenter presenter,
                               String phone,
                               String channel,
                               Map<String, Object> params) {
            this.presenter = presenter;
            this.phone = phone;
            this.channel = channel;
            this.params = params;
        }

        @Override
        public synchronized void setStateCallback(StateCallback stateCallback) {
            // stateCallback must be non-null. These methods are synchronized on this callback
            // object, so concurrent calls on one callback run one at a time.
            if (dismissCallback != null) {
                dismissCallback.dismiss();
            }

            KeyboardUtil.hideKeyboard(presenter.getActivity(), presenter.getActivity().getCurrentFocus());

            // The state change is always reported before the result is delivered or queued.
            stateCallback.onStateChanged(true);

            if (enabled) {
                OtpPresenter.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // "1" is the same success code that SmsCodePresenter.onSmsRequestResult
                        // checks for.
                        resultListener.onResult("1", "验证码发送成功");
                    }
                });
            }
        }

        @Override
        public synchronized void onResult(Object obj) {
        }

        @Override
        public synchronized void onAction() {
        }
    }


    //在主线程执行
    private static void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread, so the result arrives before
        // setStateCallback returns; otherwise it is queued and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void setMaxLength(int maxLength) {

    }

    /**
     * 请求短信结果
     */
    public void onSmsRequestResult(String code, String msg, String tel) {

    }

    /**
     * 请求短信结果出现错误
     */
    public void onSmsRequestError(String code, String msg, String tel) {

    }
}
