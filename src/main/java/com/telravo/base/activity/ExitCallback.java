/*
 * Called by AppContext.exitApp just before the process is killed.
 */
package com.telravo.base.activity;

public interface ExitCallback {
    void onExit();
}
