package com.telravo.repairedoutside.activity;

/**
 * Runnable keeping its LoginUpgradeCallback callback for deferred work; it carries no result.
 */
class UpgradeErrorRunnable implements Runnable {
    final LoginUpgradeCallback callback;

    UpgradeErrorRunnable(LoginUpgradeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        LoginActivity.onUpgradeCheckFailed(this.callback.activity);
    }
}
