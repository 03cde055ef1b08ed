package com.telravo.rapairedoutside.sdk.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context content,View v){
        // content must not be null. A null View does nothing, because there is no window token to
        // hide.
        InputMethodManager im = (InputMethodManager) content.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (v != null) {
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
