/*
 * Forwards every PopupView call to the view held in the protected field. Subclasses must assign
 * that field before any method runs; until then each call throws NullPointerException. Because the
 * presenter implements PopupView itself, it can be used wherever a PopupView is expected.
 */
package com.telravo.insurance.uilib.views.otp.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.PopupWindow;

import com.telravo.insurance.uilib.views.otp.listeners.PopupView;

/**
 * 基础弹窗Presenter,将调用转发给弹窗视图
 *
 * @param <T>  PopupView  弹框
 */
public class BasePopupPresenter<T extends PopupView> implements PopupView {
    protected T view;

    /**
     * 显示弹窗
     */
    public void show() {
        this.view.show();
    }

    /**
     * 隐藏弹窗
     */
    public void hide() {
        this.view.hide();
    }

    public void showText(String text) {
        this.view.showText(text);
    }

    /**
     * 显示标题
     * @param title 标题
     */
    public void showTitle(String title) {
        this.view.showTitle(title);
    }

    /**
     * 显示消息内容
     * @param message
     */
    public void showMessage(CharSequence message) {
        this.view.showMessage(message);
    }

    /**
     * 以红色显示消息
     * @param message
     */
    public void showColoredMessage(CharSequence message) {
        // Null or empty messages are ignored and nothing is shown.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        // The red span covers the whole text, from 0 to its length; SPAN_EXCLUSIVE_EXCLUSIVE
        // leaves text inserted later at either end uncolored.
        builder.setSpan(new ForegroundColorSpan(Color.RED), 0,
                message.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Goes through this.showMessage, so a subclass override of showMessage also receives the
        // colored text.
        this.showMessage(builder);
    }

    /**
     * 设置弹框消失监听器
     *
     * @param onDismissListener 窗口消失监听器
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.view.setOnDismissListener(onDismissListener);
    }

    public Activity getActivity() {
        return this.view.getActivity();
    }
}
