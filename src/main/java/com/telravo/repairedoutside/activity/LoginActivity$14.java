package com.telravo.repairedoutside.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A separate watcher from LoginActivity$13, with the same callback order: before, on, after for
 * each change.
 */
class LoginActivity$14 implements TextWatcher {
    final LoginActivity activity ;

    LoginActivity$14(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        LoginActivity.updateLoginButton(this.activity);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
