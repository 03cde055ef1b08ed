/*
 * Plain EditTextHelper that applies length limits and focus listeners directly to the wrapped
 * EditText. Keyboard, decimal, mask, randomize, popup and option settings go to an
 * SmsCodeController, created lazily. Each setter that needs the controller creates it on first use
 * by casting the stored Context to Activity, so the controller exists only after one of those
 * setters has run. Once it exists, getText(0) and getLength read from it instead of the EditText,
 * and focus changes and max length are forwarded to it.
 */
package com.telravo.insurance.uilib.views.edittext;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.telravo.insurance.uilib.views.otp.listeners.PopupListener;
import com.telravo.insurance.uilib.views.otp.popup.SmsCodeController;

import java.util.HashMap;
import java.util.Map;

public class PlainEditTextHelper extends EditTextHelper {

    /**
     * Null until the first setter that needs it; methods that only read it check for null instead
     * of creating it.
     */
    protected SmsCodeController controller;
    private Map<String, Map<String, String>> matchRules;
    /**
     * Assigned only after super() returns, so it is still null while init() runs. It must be an
     * Activity, because every lazy controller creation casts it.
     */
    private Context context;

    public PlainEditTextHelper(Context context, EditText editText) {
        super(editText);
        this.context = context;
    }

    @Override
    public void init() {
    }

    /**
     * 设置输入内容的长度
     * @param length
     */
    @Override
    public void setMaxLength(int length) {
        if (editText != null) {
            // Replaces every filter already on the EditText with this single LengthFilter; with a
            // length of 5, at most five characters can be typed or pasted.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(length);
            editText.setFilters(filterArray);
        }

        // 同时设置控制器的输入长度
        if (controller != null) {
            // Only an existing controller is updated here; a controller created by a later setter
            // does not get this length from this call.
            controller.setMaxLength(length);
        }
    }

    @Override
    public void setKeyboardType(int keyboardType) {
        // 按需创建控制器
        if (controller == null) {
            // The cast throws ClassCastException when the helper was built with a non-Activity
            // Context, such as an application context.
            controller = new SmsCodeController((Activity)
                    context, editText);
        }
        controller.setKeyboardType(keyboardType);
    }

    @Override
    public void setPopupListener(PopupListener popupListener) {
        if (controller == null) {
            controller = new SmsCodeController((Activity)
                    context, editText);
        }
        controller.setInputListener(popupListener);
    }

    @Override
    public void setOkEnabled(boolean enabled) {
        if (controller == null) {
            controller = new SmsCodeController((Activity)
                    context, editText);
        }
        controller.setOkEnabled(enabled);
    }

    @Override
    public void setDecimalMode(boolean decimalMode) {
        if (controller == null) {
            controller = new SmsCodeController((Activity)
                    context, editText);
        }
        controller.setDecimalMode(decimalMode);
    }

    @Override
    public boolean isDecimalMode() {
        if (controller != null) {
          // Reports decimal mode only when a controller exists. Without one this is always false.
          return controller.isDecimalMode();
        }
        return false;
    }

    @Override
    public void setAllowLeadingZero(boolean allowLeadingZero) {
        if (controller == null) {
            controller = new SmsCodeController((Activity) context,
                    editText);
        }
        controller.setAllowLeadingZero(allowLeadingZero);
    }

    @Override
    public void setMaskEnabled(boolean maskEnabled) {
        if (controller == null) {
            controller = new SmsCodeController(
                    (Activity) context,
                    editText);
        }
        controller.setMaskEnabled(maskEnabled);
    }

    @Override
    public void setKeyboardOptions(EditTextOptions options) {
        if (controller == null) {
            controller = new SmsCodeController((Activity) context,
                    editText);
        }
        controller.setKeyboardOptions(options);
    }


    /**
     * 清空输入框内容
     */
    @Override
    public void clear() {
        if (editText != null) {
            editText.setText(null);
        }
    }


    /**
     * 获取用户输入内容
     * @param index 为0且存在控制器时,取控制器中的内容
     * @return
     */
    @Override
    public CharSequence getText(int index) {
        if (editText != null) {
            // With index 0 and a controller, the text comes from the controller. In decimal mode
            // commas are removed, so "1,234" becomes "1234".
            if (index == 0 && controller != null) {
                if (isDecimalMode()) {
                    return (controller
                            .getInputText()).replace(",", "");
                } else {
                    return controller
                            .getInputText();
                }
            }
            // Any index other than 0, or having no controller, reads the EditText directly.
            return editText.getText().toString();
        }
        // Without an EditText the result is empty even when a controller exists, so getLength
        // gives 0.
        return "";
    }

    /**
     * 设置焦点监听事件,并通知控制器
     * @param l
     */
    @Override
    public void setOnFocusChangeListener(final View.OnFocusChangeListener l) {
        if (editText != null) {
            // The caller's listener runs first and may be null. The controller is looked up at
            // each focus change, not when the listener is set, so a controller created later is
            // still notified.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (l != null) {
                        l.onFocusChange(v, hasFocus);
                    }

                    if (controller != null) {
                        controller.onFocusChanged(v, hasFocus);
                    }
                }
            });
        }
    }

    @Override
    public int getLength() {
        // In decimal mode commas are counted, so "1,234" gives 5. getText(0) would give
        // 4.
        if (controller != null && isDecimalMode()) {
            return controller.getInputText()
                    .length();
        }
        // Otherwise this is the length of getText(0): the controller text when a controller
        // exists, else the EditText text; a null EditText gives 0.
        return getText(0).toString()
                .length();
    }


    @Override
    public void setRandomizeEnabled(boolean randomize) {
        if (controller == null) {
            controller = new SmsCodeController((Activity) context,
                    editText);
        }
        controller.setRandomizeEnabled(randomize);
    }

    /**
     * 设置匹配表
     * @param rules
     */
    @Override
    public void setMatchRules(Map<String, Map<String, String>> rules) {
        // rules must be non-null, since HashMap.putAll throws NullPointerException on null. The
        // outer map is copied, but the inner maps are shared with the caller.
        if (matchRules == null) {
            matchRules = new HashMap<>();
        }

        // Clearing first makes each call replace the earlier rules instead of merging with them.
        matchRules.clear();
        matchRules.putAll(rules);
    }
}
