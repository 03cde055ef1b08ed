package com.telravo.user;

/**
 * Called on the thread that calls setLoginState or logout, in list order.
 */
public interface UserListener {
    <T extends UserInfo2> void onUserChanged(T userInfo);

    <T extends UserInfo2> void onLoginStateChanged(boolean loggedIn, T userInfo);
}
