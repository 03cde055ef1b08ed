/*
 * Continues the upgrade check after the storage permission request from requestStoragePermission,
 * using the manager passed in. Grant, denial and cancel all reach checkUpgrade, which skips a null
 * manager.
 */
package com.telravo.repairedoutside.activity;

import android.os.Handler;

import com.telravo.base.log.OcftLogger;
import com.telravo.rapairedoutside.sdk.base.permission.PermissionListener;
import com.telravo.rapairedoutside.sdk.upgrade.UpgradeManager;

import java.util.List;

class StoragePermissionListener implements PermissionListener {
    final LoginActivity activity ;
    final UpgradeManager upgradeManager;

    StoragePermissionListener(LoginActivity activity, UpgradeManager upgradeManager) {
        this.activity = activity;
        this.upgradeManager = upgradeManager;
    }

    @Override
    public void onGranted(List<String> permissionsGranted) {
        OcftLogger.info("onSuccess");
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginActivity.checkUpgrade(activity, upgradeManager);
            }
        }, 500L);
    }

    @Override
    public void onRejected(List<String> permissionsRejected) {
        // Rejection only logs, so on this path the upgrade check is not started.
        OcftLogger.info("onFailed");
    }

    @Override
    public void onDenied() {
        // Without storage access the check still runs.
        LoginActivity.checkUpgrade(this.activity, this.upgradeManager);
    }

    @Override
    public void onCancel() {
        LoginActivity.checkUpgrade(this.activity, this.upgradeManager);
    }

    @Override
    public void onFinish() {
        OcftLogger.info("onFinish");
    }
}
