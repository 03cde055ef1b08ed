/*
 * Positive button of the dialog finish() shows; exitApp sets loggingIn first, so a later finish()
 * closes without asking.
 */
package com.telravo.repairedoutside.activity;

import com.telravo.rapairedoutside.sdk.base.dialog.SubmitOnClickListener;

class ExitConfirmListener extends SubmitOnClickListener {
    final LoginActivity activity;

    ExitConfirmListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        LoginActivity.exitApp(this.activity);
    }
}
