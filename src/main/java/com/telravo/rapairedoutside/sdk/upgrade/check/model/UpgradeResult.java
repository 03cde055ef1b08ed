/*
 * Holds a parsed update response: the outer code that UpgradeChecker compares with "000000", the
 * message, and the inner UpgradeBean, which stays null when parsing fails.
 */
package com.telravo.rapairedoutside.sdk.upgrade.check.model;

import com.telravo.rapairedoutside.sdk.upgrade.UpgradeBean;

public class UpgradeResult {

    private String code;
    private String msg;
    private UpgradeBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public UpgradeBean getData() {
        return data;
    }

    public void setData(UpgradeBean data) {
        this.data = data;
    }
}
