package com.telravo.rapairedoutside.sdk.upgrade;

/**
 * 设置检查更新回调接口
 */

public interface UpgradeCallback {
    /**
     * 检查更新成功回调
     */
    void onCheckResult(boolean hasUpdate);

    /**
     * 检查更新失败回调
     */
    void onError();

    /**
     * 检查更新完成回调
     */
    void onComplete();
}
