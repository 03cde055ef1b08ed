/*
 * Static helpers for decimal values: two-place formatting with a dot separator, float parsing that
 * falls back to zero, and attaching DecimalInputFilter to an EditText.
 */
package com.telravo.insurance.uilib.views;

import android.text.InputFilter;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalUtils {
    
    public static String formatDouble(double value) {
        String strValue = "0";
        // Zero returns "0". Because "#.00" has no mandatory integer digit, 0.5 gives ".50" and
        // 3.14159 gives "3.14".
        if (value != 0) {
            DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            strValue = decimalFormat.format(value);
        }
        return strValue;
    }

    public static float parseFloatSafely(String str) {
        if (str == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException e){
            return 0f;
        }
    }

    /**
     * 为EditText设置数字过滤器
     * @param editText 需要过滤的edittext
     * @param decimal 保留位数
     */
    public static void setDecimalFilter(EditText editText, int decimal) {
        InputFilter filter = new DecimalInputFilter(decimal);
        // setFilters replaces any filters already on the EditText, including a length limit.
        editText.setFilters(new InputFilter[] { filter });
    }
}
