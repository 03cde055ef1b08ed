/*
 * Carries the fields of an upgrade-check reply, all kept as strings exactly as received. isValid
 * decides whether the reply is enough to download and verify a package: it needs both a download
 * address and an MD5.
 */
package com.telravo.rapairedoutside.sdk.upgrade;

import android.text.TextUtils;

/**
 * 升级接口返回的data
 */
public class UpgradeBean {

    private String code;
    private String msg;
    /**
     * priority, size and version stay raw strings, and nothing in this class parses or compares
     * them.
     */
    private String priority;
    private String downloadUrl;
    private String md5;
    private String size;
    private String version;
    private String description;
    private String logo;

    /**
     * 下载地址和md5都有值时才能下载并校验
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so a reply with downloadUrl set but md5 null
        // or empty is invalid, and so is the reverse.
        return !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(md5);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
