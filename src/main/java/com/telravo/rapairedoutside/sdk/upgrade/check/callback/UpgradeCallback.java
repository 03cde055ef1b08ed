/*
 * Receives the outcome of UpgradeChecker.checkUpdate; failure data may be null.
 */
package com.telravo.rapairedoutside.sdk.upgrade.check.callback;

import com.telravo.rapairedoutside.sdk.upgrade.UpgradeBean;

public interface UpgradeCallback {
    void onSuccess(UpgradeBean data);
    void onFailure(UpgradeBean data);
}
