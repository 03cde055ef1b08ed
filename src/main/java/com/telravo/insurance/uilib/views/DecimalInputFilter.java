package com.telravo.insurance.uilib.views;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Either '.' or ',' counts as the decimal separator. Returning null keeps the input and "" drops
 * it.
 */
public class DecimalInputFilter implements InputFilter {
    private final int maxDecimals;

    public DecimalInputFilter(int maxDecimals) {
        this.maxDecimals = maxDecimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 查找当前是否存在小数点
        int dotPos = -1;
        int len = dest.length();
        for (int i = 0; i < len; i++) {
            char c = dest.charAt(i);
            if (c == '.' || c==',') {
                dotPos = i;
                break;
            }
        }

        if (dotPos >= 0) {
            // A second separator typed on its own is refused.
            if (".".contentEquals(source) || ",".contentEquals(source))
                return "";

            // 在小数点之前输入时不限制
            if (dend <= dotPos)
                return null;

            // len - dotPos - 1 counts the digits after the separator; the input adds end - start
            // and replaces dend - dstart. With maxDecimals 2, "4" after "3.1" gives 2 and is
            // allowed, while "4" after "3.14", or "45" after "3.1", gives 3 and is refused.
            if (len - dotPos - 1 + (end - start) - (dend - dstart) > maxDecimals)
                return "";
        }

        return null;
    }
}
