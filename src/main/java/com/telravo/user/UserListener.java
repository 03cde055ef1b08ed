/*
 * Callbacks UserManager sends on logout and on each setLoginState call.
 */
package com.telravo.user;

public interface UserListener {
    <T extends User> void onUserChanged(T userInfo);

    <T extends User> void onLoginStateChanged(boolean loggedIn, T userInfo);
}
