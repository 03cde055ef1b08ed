package com.telravo.repairedoutside.activity;

import android.os.Handler;

import com.telravo.base.log.OcftLogger;
import com.telravo.rapairedoutside.sdk.base.permission.PermissionListener;
import com.telravo.rapairedoutside.sdk.upgrade.UpgradeManager;

import java.util.List;

/**
 * Permission listener tied to one UpgradeManager, captured so later work acts on that instance.
 */
class LoginActivity$7 implements PermissionListener {
    final LoginActivity activity ;
    final UpgradeManager upgradeManager;

    LoginActivity$7(LoginActivity activity, UpgradeManager upgradeManager) {
        this.activity = activity;
        this.upgradeManager = upgradeManager;
    }

    @Override
    public void onGranted(List<String> permissionsGranted) {
        OcftLogger.info("onSuccess");
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public native void run();
        }, 500L);
    }

    @Override
    public void onRejected(List<String> permissionsRejected) {
        // Rejection is only logged; no fallback runs here.
        OcftLogger.info("onFailed");
    }

    @Override
    public native void a();

    @Override
    public native void b();

    @Override
    public native void c();
}
