package com.telravo.repairedoutside.login;

/**
 * resultObject of the password-reset code check: the token that allows the reset.
 */
public class VerifyCode {
    private String token;

    public String getToken() {
        return token;
    }
}
