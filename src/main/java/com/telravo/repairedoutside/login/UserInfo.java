package com.telravo.repairedoutside.login;

import com.telravo.user.User;

/**
 * The logged-in user, as the login answer's resultObject carries it.
 */
public class UserInfo implements User {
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
