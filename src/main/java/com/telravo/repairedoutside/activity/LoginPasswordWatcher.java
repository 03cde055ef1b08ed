package com.telravo.repairedoutside.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A separate watcher from AccountWatcher, with the same callback order: before, on, after for
 * each change.
 */
class LoginPasswordWatcher implements TextWatcher {
    final LoginActivity activity ;

    LoginPasswordWatcher(LoginActivity activity) {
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
