package com.telravo.repairedoutside.activity;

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
    public native void a();

    @Override
    public native void a(boolean hasNewVersion);

    @Override
    public native void b();
}
