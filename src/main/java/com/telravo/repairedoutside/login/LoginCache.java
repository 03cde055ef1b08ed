package com.telravo.repairedoutside.login;

import com.telravo.base.AppContext;
import com.telravo.base.util.PreferenceStore;

/**
 * The mobile of the login in progress, and the account remembered for the next start.
 */
public class LoginCache {
    private static LoginCache instance;
    private String mobile;

    public static synchronized LoginCache getInstance() {
        if (instance == null) {
            instance = new LoginCache();
        }
        return instance;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The remembered account, or null when none is remembered.
     */
    public String getAccount() {
        return prefs().getString("loginAccount", null);
    }

    public void setAccount(String account) {
        if (account == null) {
            prefs().remove("loginAccount");
        } else {
            prefs().putString("loginAccount", account);
        }
    }

    private PreferenceStore prefs() {
        return new PreferenceStore(AppContext.getInstance().getApplication());
    }
}
