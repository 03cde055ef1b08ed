package com.telravo.repairedoutside.activity;

import com.telravo.rapairedoutside.sdk.base.dialog.SubmitOnClickListener;

/**
 * Dialog submit callback acting on the activity given at construction.
 */
class LoginActivity$11 extends SubmitOnClickListener {
    final LoginActivity activity;

    LoginActivity$11(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        LoginActivity.exitApp(this.activity);
    }
}
