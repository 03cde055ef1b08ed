/*
 * EditText for money amounts that right-aligns its text and takes only numeric decimal input,
 * limited by DecimalUtils to a set number of decimal places. A TextWatcher checks every edit: when
 * the value reaches the maximum it shows a toast, trims digits with trimToMax, writes the result
 * back and fires onLimitReached; otherwise notifyMoneyChanged hands getMoney's float to the
 * MoneyChangeListener. The maximum and decimal places come from XML attributes, defaulting to
 * 10,000,000 and 2.
 */
package com.telravo.insurance.uilib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.telravo.base.log.OcftLogger;
import com.telravo.insurance.uilib.R;

/**
 * 组件规格:
 * 可以自定义最大值
 *
 */

public class MoneyEditText extends AppCompatEditText {

    int maxValue = 10000000;
    int decimalPlaces = 2;

    public MoneyEditText(Context context) {
        this(context, null);
    }

    public MoneyEditText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public MoneyEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MoneyEditText, defStyleAttr, 0);
        // decimalPlaces is used only when setupListeners installs the filter, while maxValue is
        // read again on every edit.
        this.maxValue = a.getInteger(R.styleable.MoneyEditText_max, this.maxValue);
        this.decimalPlaces = a.getInteger(R.styleable.MoneyEditText_decimal, this.decimalPlaces);
        OcftLogger.info("MoneyEditText max:" + maxValue + " decimal:" + decimalPlaces);
        if (a != null) {
            a.recycle();
        }
        setupListeners();
    }

    private void setupListeners() {

        setGravity(Gravity.RIGHT);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        DecimalUtils.setDecimalFilter(this, decimalPlaces);

        // 获得焦点后，光标放到最后
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    String value = getText().toString();
                    if (!TextUtils.isEmpty(value)){
                        setSelection(value.length());
                    }
                }
            }
        });


        // 监听最大值
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                OcftLogger.info("beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String value = s.toString();
                if (!TextUtils.isEmpty(value)){
                    try {
                        // The limit is inclusive: a value of exactly 10000000 is trimmed too.
                        if (Double.parseDouble(value) >= maxValue) {
                            ToastUtils.showBottomToast(getContext(), String.format("金额不得大于%d", maxValue));
                            String newVal = trimToMax(value);
                            // setText re-enters this watcher with the trimmed value, which is
                            // below the limit, so that nested call sends onMoneyChanged; the
                            // return then keeps this outer call from notifying a second time.
                            setText(newVal);
                            OcftLogger.info("newVal " + newVal + " length:" + newVal.length());
                            setSelection(newVal.length());

                            if (changeListener != null) changeListener.onLimitReached();
                            return;
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                        OcftLogger.info("输入字符有误，字符=" + value);
                    }
                }

                // 不是最大值，可以通知数据改变
                notifyMoneyChanged();

            }
        });



    }

    /**
     * Removes one integer digit per pass until the value drops below maxValue. With no dot the
     * last character goes, so "12345678" becomes "1234567"; with a dot the digit just before it
     * goes, so "123456789.12" becomes "12345679.12" and then "1234569.12", keeping the decimals.
     */
    private String trimToMax(String value) {
        double val = Double.parseDouble(value);
        while (val >= maxValue) {
            // 查找到.的位置，删除.之前的字符即可
            int i = value.indexOf('.');
            if (i == -1) {
                // 没有. 删除最后一个
                value = value.substring(0, value.length() - 1);
            } else {
                // 有.,删除.之前的一个数字，.不能在0位置上
                if (i > 0) {
                    value = value.substring(0, i-1) + value.substring(i);
                }
            }

            val = Double.parseDouble(value);
        }
        return value;
    }

    private MoneyChangeListener changeListener;

    public void notifyMoneyChanged() {
        if (changeListener != null) changeListener.onMoneyChanged(getMoney());
    }

    /** 设置数字监听 */
    public void setMoneyChangeListener(MoneyChangeListener l) {
        changeListener = l;
    }

    /**
     * Empty input clears the field; otherwise the text is parsed and reformatted through
     * DecimalUtils. Both paths call setText, which runs the watcher and so notifies the listener.
     */
    public void setMoney(String money) {
        if (TextUtils.isEmpty(money)) {
            setText("");
        } else {
            float v = DecimalUtils.parseFloatSafely(money);
            setMoney(v);
        }
    }

    public void setMoney(float v) {
        setText(DecimalUtils.formatDouble(v));
    }

    /**
     * Returns 0 for empty or unparseable text.
     */
    public float getMoney() {
        float f = 0.0f;
        String value = getEditableText().toString();
        if (!TextUtils.isEmpty(value)) {
            try {
                f = Float.parseFloat(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return f;
    }

    /**
     * From the outer watcher call, onLimitReached is sent in place of onMoneyChanged when input
     * reaches the maximum.
     */
    public interface MoneyChangeListener {

        void onLimitReached();

        void onMoneyChanged(float money);

    }
}
