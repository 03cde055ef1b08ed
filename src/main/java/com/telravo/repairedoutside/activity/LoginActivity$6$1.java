package com.telravo.repairedoutside.activity;

/**
 * Runnable capturing a boolean result and its LoginActivity$6 callback for later execution.
 */
class LoginActivity$6$1 implements Runnable {
    final LoginActivity$6 callback;
    final boolean checkResult;

    LoginActivity$6$1(LoginActivity$6 callback, boolean checkResult) {
        this.callback = callback;
        this.checkResult = checkResult;
    }

    @Override
    public native void run();
}
