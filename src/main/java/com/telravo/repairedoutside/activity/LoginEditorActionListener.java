/*
 * Password field action handler that turns the keyboard's done key into a login attempt.
 */
package com.telravo.repairedoutside.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final LoginActivity activity ;

    LoginEditorActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's done action logs in like the login button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            LoginActivity.login(this.activity);
            // True marks the action consumed; other actions return false and get the field's
            // default handling.
            return true;
        }
        return false;
    }
}
