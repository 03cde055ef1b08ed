package com.telravo.repairedoutside.activity;

import com.telravo.rapairedoutside.sdk.base.dialog.ExitSubmitOnClickListener;

/**
 * Cancel button of the storage dialog, acting on the activity given at construction.
 */
class StorageDialogCancelListener extends ExitSubmitOnClickListener {
    final LoginActivity activity ;

    StorageDialogCancelListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        // Storage access refused: the upgrade check runs without it.
        LoginActivity.checkUpgrade(this.activity, LoginActivity.getUpgradeManager(this.activity));
    }
}
