package com.telravo.rapairedoutside.sdk.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context,View view){
        // context must not be null. A null View does nothing, because there is no window token to
        // hide.
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
