/*
 * Process-wide singleton that carries the settings of the next web page to the WebActivity it
 * starts. open stores url, title, tag, data and params and sets paramsSet before starting the
 * activity. openDirect only sets directOpen and starts the activity with the given url, leaving
 * earlier fields in place. configure sets the JS SDK debug flag and the login and password-change
 * activity class names.
 */
package com.telravo.rapairedoutside.sdk.web;

import android.content.Context;

import com.jssdk.sdk.JsSdkConfig;
import com.telravo.base.util.GsonProvider;
import com.telravo.base.util.StringUtils;
import com.telravo.rapairedoutside.sdk.WebActivity;
import com.telravo.user.UserManager;

public class WebConfig {

    private static WebConfig instance = null;

    public String getTitle() {
        // An empty or null title falls back to the saved user info from UserManager, and that
        // value is then kept in title.
        if (StringUtils.isEmpty(title)) {
            title = UserManager.getInstance().getSavedUserInfo();
        }
        return title;
    }

    /**
     * 跳转到login页面
     */
    private String loginActivity;

    public String getLoginActivity() {
        // Falls back to a fixed class name when unset or configured empty, so configure may pass
        // null here.
        if (StringUtils.isEmpty(loginActivity))
            loginActivity = "com.telravo.repairedoutside.activity.LoginActivity";
        return loginActivity;
    }

    public String getPasswordChangeActivity() {
        if (StringUtils.isEmpty(passwordChangeActivity))
            passwordChangeActivity = "com.telravo.repairedoutside.activity.PasswordChangeActivity";
        return passwordChangeActivity;
    }

    private String passwordChangeActivity;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private String tag;

    /**
     * Created on first use and then shared by every caller.
     */
    public static WebConfig getInstance() {
        if (instance == null) {
            synchronized (WebConfig.class) {
                if (instance == null) {
                    instance = new WebConfig();
                }
            }
        }
        return instance;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private String data;
    private String title;
    private String url;
    private WebParams params;
    private boolean paramsSet;
    private boolean fullScreen;
    private String msgType;
    private boolean directOpen; // 由 openDirect 打开时为 true

    private WebConfig() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isParamsSet() {
        return paramsSet;
    }

    public void setParamsSet(boolean paramsSet) {
        this.paramsSet = paramsSet;
    }

    public boolean isDirectOpen() {
        return directOpen;
    }

    public void setDirectOpen(boolean directOpen) {
        this.directOpen = directOpen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * debug is unboxed when passed to setJsSdkDebug, so a null value throws NullPointerException.
     */
    public void configure(Boolean debug, String loginAct, String pwdChangeAct) {
        // 设置 jssdk 调试开关
        setJsSdkDebug(debug);
        loginActivity = loginAct;
        passwordChangeActivity = pwdChangeAct;
    }

    private void setJsSdkDebug(boolean enable) {
        JsSdkConfig.setDebug(enable);
    }

    public void open(Context context, String url, String title, String tag, String data, WebParams params) {
        this.url = url;
        this.title = title;
        this.tag = tag;
        this.data = data;
        // paramsSet marks that params came from open; openDirect does not change it.
        paramsSet = true;
        this.params = params;
        WebActivity.startWebActivity(context, url);
    }

    public void openDirect(Context context, String url) {
        // Nothing in this class sets directOpen back to false except setDirectOpen.
        directOpen = true;
        WebActivity.startWebActivity(context, url);
    }

    public String buildParamsJson() {
        // Gson serializes the stored params. If open was never called or was given null params,
        // the result is the text "null".
        return GsonProvider.getInstance().toJson(params);
    }
}
