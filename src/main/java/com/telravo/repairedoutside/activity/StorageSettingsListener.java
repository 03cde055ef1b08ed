/*
 * Positive button of the Android 11+ storage dialog: opens the all-files access settings with
 * request code 1, which onActivityResult answers.
 */
package com.telravo.repairedoutside.activity;

import com.telravo.rapairedoutside.sdk.base.dialog.SubmitOnClickListener;

class StorageSettingsListener extends SubmitOnClickListener {
    final LoginActivity activity;

    StorageSettingsListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        LoginActivity.openStorageSettings(this.activity);
    }
}
