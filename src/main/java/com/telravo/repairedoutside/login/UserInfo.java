package com.telravo.repairedoutside.login;

import com.telravo.user.UserInfo2;

/**
 * The logged-in user, as the login answer's resultObject carries it.
 */
public class UserInfo implements UserInfo2 {
    private String userId;
    private String userType;

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getUserType() {
        return userType;
    }
}
