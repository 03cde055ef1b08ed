package com.telravo.repairedoutside.activity;

/**
 * Runnable keeping its LoginActivity$6 callback for deferred work; it carries no result.
 */
class LoginActivity$6$2 implements Runnable {
    final LoginActivity$6 callback;

    LoginActivity$6$2(LoginActivity$6 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        LoginActivity.onUpgradeCheckFailed(this.callback.activity);
    }
}
