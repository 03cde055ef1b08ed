package com.telravo.insurance.uilib.views.otp.listeners;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * 弹窗视图，负责显隐与信息显示
 */
public interface PopupView {
    /**
     * 显示弹窗
     */
    void show();

    /**
     * 显示消息内容
     * @param message
     */
    void showMessage(CharSequence message);

    /**
     * Takes a plain String, unlike showMessage, which accepts a styled CharSequence.
     */
    void showText(final String text);

    /**
     * 设置消失监听器
     * @param dismissListener
     */
    void setOnDismissListener(PopupWindow.OnDismissListener dismissListener);

    /**
     * 隐藏弹窗
     */
    void hide();

    /**
     * 显示标题
     * @param title 标题
     */
    void showTitle(String title);

    /**
     * Presenters forward their getActivity calls to this.
     */
    Activity getActivity();
}
