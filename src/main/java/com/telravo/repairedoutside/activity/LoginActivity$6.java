package com.telravo.repairedoutside.activity;

import com.telravo.base.log.OcftLogger;
import com.telravo.rapairedoutside.sdk.upgrade.UpgradeCallback;

/**
 * Upgrade callback bound to the activity. The Runnables LoginActivity$6$1 and $6$2 can reach the
 * activity through it.
 */
class LoginActivity$6 implements UpgradeCallback {

    final LoginActivity activity ;

    LoginActivity$6(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckResult(boolean hasNewVersion) {
        LoginActivity.getActivity(this.activity).runOnUiThread(new LoginActivity$6$1(this, hasNewVersion));
    }

    @Override
    public void onError() {
        LoginActivity.getActivity(this.activity).runOnUiThread(new LoginActivity$6$2(this));
    }

    @Override
    public void onComplete() {
        OcftLogger.info("upgrade check complete");
    }
}
