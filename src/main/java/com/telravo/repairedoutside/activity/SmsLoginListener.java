/*
 * Ends SMS verification: when the presenter reports a login, it saves the mobile that started the
 * flow to LoginCache and passes the UserInfo to LoginActivity.confirmSmsLogin.
 */
package com.telravo.repairedoutside.activity;

import com.telravo.repairedoutside.login.LoginCache;
import com.telravo.repairedoutside.login.UserInfo;
import com.telravo.repairedoutside.sms.SmsVerifyPresenter;

/**
 * SMS-verification login listener; keeps the mobile number that started this flow.
 */
class SmsLoginListener implements SmsVerifyPresenter.OnLoginListener {
    final LoginActivity activity;
    final String mobile ;

    SmsLoginListener(LoginActivity activity, String mobile) {
        this.activity = activity;
        this.mobile = mobile;
    }

    @Override
    public void onLogin(UserInfo info) {
        // This is set first because SmsLoginCallback takes the mobile for completeLogin from
        // LoginCache rather than from its own fields.
        LoginCache.getInstance().setMobile(this.mobile);
        LoginActivity.confirmSmsLogin(this.activity, info);
    }
}
