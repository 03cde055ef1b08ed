/*
 * Keeps the login button in step with the account field: after each edit the activity re-checks
 * both inputs; the other two callbacks do nothing.
 */
package com.telravo.repairedoutside.activity;

import android.text.Editable;
import android.text.TextWatcher;

class AccountWatcher implements TextWatcher {
    final LoginActivity activity ;

    AccountWatcher(LoginActivity activity) {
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
