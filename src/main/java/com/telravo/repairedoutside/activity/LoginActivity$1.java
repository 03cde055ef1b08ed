package com.telravo.repairedoutside.activity;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Editor-action listener bound to one LoginActivity and keeping it reachable while registered.
 */
class LoginActivity$1 implements TextView.OnEditorActionListener {
    final LoginActivity activity ;

    LoginActivity$1(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public native boolean onEditorAction(TextView v, int actionId, KeyEvent event);
}
