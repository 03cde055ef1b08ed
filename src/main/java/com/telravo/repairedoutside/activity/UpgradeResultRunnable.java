package com.telravo.repairedoutside.activity;

import com.telravo.rapairedoutside.sdk.upgrade.UpgradeManager;

/**
 * Runnable capturing a boolean result and its LoginUpgradeCallback callback for later execution.
 */
class UpgradeResultRunnable implements Runnable {
    final LoginUpgradeCallback callback;
    final boolean checkResult;

    UpgradeResultRunnable(LoginUpgradeCallback callback, boolean checkResult) {
        this.callback = callback;
        this.checkResult = checkResult;
    }

    @Override
    public void run() {
        // A newer version shows the upgrade dialog on this screen; the current one shows nothing.
        UpgradeManager manager = LoginActivity.getUpgradeManager(this.callback.activity);
        if (this.checkResult && manager != null) {
            manager.showUpgradeDialog(LoginActivity.getActivity(this.callback.activity));
        }
    }
}
