package com.telravo.repairedoutside.login;

import com.telravo.user.UserInfo2;

/**
 * The logged-in user as the server returns it in resultObject.
 */
public class UserInfo implements UserInfo2 {
    private String userId;
    private String userType;
    private String userName;
    private String mobileNo;

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getUserType() {
        return userType;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobileNo() {
        return mobileNo;
    }
}
