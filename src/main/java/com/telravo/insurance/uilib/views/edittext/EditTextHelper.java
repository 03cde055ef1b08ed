/*
 * Abstract wrapper around an EditText. Subclasses implement reading the text and its length,
 * clearing, the keyboard type and focus handling. They may override the no-op setters for decimal,
 * mask, popup, randomize and other options.
 */
package com.telravo.insurance.uilib.views.edittext;

import android.view.View;
import android.widget.EditText;

import com.telravo.insurance.uilib.R;
import com.telravo.insurance.uilib.views.otp.listeners.PopupListener;

import java.util.Map;

/**
 * EditText 包装类
 */
public abstract class EditTextHelper {
    protected EditText editText;
    /**
     * Set to true by the constructor; no method in this class changes it.
     */
    protected boolean enabled;// 启用标识

    public EditText getEditText() {
        return editText;
    }

    public abstract void init();

    /**
     * editText must be non-null, since the hint color is set on it here. init() is called last,
     * before any subclass constructor body runs, so overrides cannot rely on subclass fields yet.
     */
    public EditTextHelper(EditText editText) {
        this.editText = editText;
        this.editText.setHintTextColor(editText.getResources().getColor(R.color.common_text_weak));

        enabled = true;
        init();

    }


    /**
     * 设置输入内容的长度
     * @param length
     */
    public abstract void setMaxLength(int length);

    public abstract void setKeyboardType(int keyboardType);

    /**
     * 获取用户输入内容
     * @param index
     * @return
     */
    public abstract CharSequence getText(int index);

    public abstract void clear();

    public boolean isEnabled() {
        return enabled;
    }

    public void setKeyboardOptions(EditTextOptions options) {
    }

    public void setDecimalMode(boolean decimalMode) {
    }

    /**
     * Defaults to false, which subclasses without decimal support keep.
     */
    public boolean isDecimalMode() {
        return false;
    }

    public void setAllowLeadingZero(boolean allowLeadingZero) {
    }

    public void setPopupListener(PopupListener popupListener) {
    }

    public void setMatchRules(Map<String, Map<String, String>> rules) {

    }

    public void setMaskEnabled(boolean maskEnabled) {
    }


    public abstract int getLength();

    /**
     * 设置焦点状态监听
     * @param l
     */
    public abstract void setOnFocusChangeListener(View.OnFocusChangeListener l);

    public void setRandomizeEnabled(boolean randomize) {

    }

    public void setOkEnabled(boolean enabled) {

    }
}
