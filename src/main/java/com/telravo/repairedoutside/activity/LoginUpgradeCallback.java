package com.telravo.repairedoutside.activity;

import com.telravo.base.log.OcftLogger;
import com.telravo.rapairedoutside.sdk.upgrade.UpgradeCallback;

/**
 * Upgrade callback bound to the activity. The Runnables UpgradeResultRunnable and UpgradeErrorRunnable can reach the
 * activity through it.
 */
class LoginUpgradeCallback implements UpgradeCallback {

    final LoginActivity activity ;

    LoginUpgradeCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckResult(boolean hasNewVersion) {
        LoginActivity.getActivity(this.activity).runOnUiThread(new UpgradeResultRunnable(this, hasNewVersion));
    }

    @Override
    public void onError() {
        LoginActivity.getActivity(this.activity).runOnUiThread(new UpgradeErrorRunnable(this));
    }

    @Override
    public void onComplete() {
        OcftLogger.info("upgrade check complete");
    }
}
