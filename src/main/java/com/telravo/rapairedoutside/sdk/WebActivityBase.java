/*
 * Runs an H5 app inside a BridgeWebView, starting from the "url" intent extra, and lets page
 * script call native features through named JsBridge handlers. Those features include logout,
 * dialing, the clipboard, map apps, the camera and photo pickers, cache clearing, the app version
 * and upgrade checks. Flags in the WebConfig singleton decide what onNewIntent and onResume load
 * or reload, and onResume clears those flags once the user is logged in. A delayed Runnable on a
 * Handler and the page status callbacks together show the error layout. Activity results resume
 * the photo upload, the storage-permission and upgrade chain, and the logout that follows a
 * password reset.
 */
package com.telravo.rapairedoutside.sdk;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jssdk.core.BridgeWebView;
import com.jssdk.core.JsCallback;
import com.jssdk.core.JsHandler;
import com.jssdk.core.PageStatusListener;
import com.jssdk.sdk.JsBridge;
import com.telravo.base.AppContext;
import com.telravo.base.log.OcftLogger;
import com.telravo.base.net.HttpManager;
import com.telravo.base.net.callback.ResponseCallback;
import com.telravo.base.net.model.Response;
import com.telravo.base.util.AppInfo;
import com.telravo.base.util.GsonProvider;
import com.telravo.base.util.NetworkUtil;
import com.telravo.base.util.StatusBarUtil;
import com.telravo.base.util.StringUtils;
import com.telravo.push.Message;
import com.telravo.rapairedoutside.sdk.base.CacheCleaner;
import com.telravo.rapairedoutside.sdk.base.ExifLocationUtil;
import com.telravo.rapairedoutside.sdk.base.ImageUtil;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.rapairedoutside.sdk.base.dialog.MessageDialog;
import com.telravo.rapairedoutside.sdk.base.dialog.SubmitOnClickListener;
import com.telravo.rapairedoutside.sdk.base.location.BaiduLocationManager;
import com.telravo.rapairedoutside.sdk.base.map.MapNavigator;
import com.telravo.rapairedoutside.sdk.base.permission.PermissionListener;
import com.telravo.rapairedoutside.sdk.base.permission.PermissionRequester;
import com.telravo.rapairedoutside.sdk.camera.CameraActivity;
import com.telravo.rapairedoutside.sdk.camera.PhotoWatermarker;
import com.telravo.rapairedoutside.sdk.notification.NotificationCallback;
import com.telravo.rapairedoutside.sdk.photos.PhotoNavigator;
import com.telravo.rapairedoutside.sdk.photos.PhotoOutlineActivity;
import com.telravo.rapairedoutside.sdk.photos.image.ImageItem;
import com.telravo.rapairedoutside.sdk.upgrade.UpgradeCallback;
import com.telravo.rapairedoutside.sdk.upgrade.UpgradeManager;
import com.telravo.rapairedoutside.sdk.web.ImageDataH5;
import com.telravo.rapairedoutside.sdk.web.PhotoNumber;
import com.telravo.rapairedoutside.sdk.web.WebConfig;
import com.telravo.user.UserManager;
import com.pingan.papush.push.PushManager;
import com.ixreza.agent.android.harvest.crash.CrashTrail;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the layout and menu ids that BaseActivity asks for, and uses BaseActivity's
 * showLoading, hideLoading, getActivityContext and getFragmentActivity helpers throughout.
 */
public class WebActivityBase extends BaseActivity {

    private BridgeWebView webView;
    /**
     * Holds the callback of the latest toCameraActivity or toPhotoActivity call; each new request
     * overwrites the previous one.
     */
    private JsCallback pendingCallback;
    private LinearLayout errorLayout;
    private String url;
    /**
     * Created with no Looper argument while the activity is constructed, so it binds to the main
     * thread and the timeout Runnable may touch views.
     */
    Handler handler = new Handler();
    /**
     * Non-null only while a page-load timeout is pending; cancelPageTimeout removes it and resets
     * it to null.
     */
    Runnable timeoutRunnable;
    /**
     * Seconds before a page that has not finished loading is treated as failed; startPageTimeout
     * turns 30 into a 30 * 1000 = 30000 ms delay.
     */
    private final int pageTimeoutSeconds = 30;
    /**
     * Maps an exact page URL, query included, to the flag the page last sent through "h5GoBack";
     * onBackPressed only acts on the value "1". It is emptied on every page start and whenever the
     * page sends "0".
     */
    private Map<String, String> goBackStates = new HashMap<>();
    /**
     * When non-null at onCreate it replaces the default PageStatusHandler, which means the timeout
     * and error-layout handling in that class are not installed.
     */
    PageStatusListener pageStatusListener = null;
    /**
     * Replaced by a new requester on every requestStoragePermission call.
     */
    PermissionRequester permissionRequest;

    @Override
    protected int getContentLayoutId() {
        // The layout must contain the ids webview and layout_error, because onCreate casts them to
        // BridgeWebView and LinearLayout.
        return R.layout.activity_webview;
    }

    @Override
    protected int getMenuLayoutId() {
        return 0;
    }

    @Override
    protected void onRightClick() {

    }
    /**
     * Takes effect only when called before onCreate, since onCreate reads this field once when it
     * wires the WebView.
     */
    public void setPageStatusListener(PageStatusListener pageStatusListener){
        this.pageStatusListener = pageStatusListener;
    }
    /**
     * Picks one back action by checking the current URL, without its query, in a fixed order. Root
     * pages ask whether to exit. The list pages jump to WebConfig's initial URL. Pages that have
     * sent h5GoBack "1" let the page handle back. All other pages use WebView history and then the
     * default activity back.
     */
    @Override
    public void onBackPressed() {
        OcftLogger.info("mBridgeWebView.getUrl()=" + webView.getUrl());
        String initUrl = WebConfig.getInstance().getUrl();
        // The lookup uses the full URL, so a flag stored for "…/a?x=1" does not match "…/a?x=2".
        String goBackState = goBackStates.get(webView.getUrl());
        boolean isH5GoBack = "1".equals(goBackState);
        // split on "?" keeps only the part before the query, so "…#/tab/order?refresh=1" becomes
        // "…#/tab/order" and matches the suffix check.
        if (webView.getUrl().split("\\?")[0].endsWith("/tab/order") || webView.getUrl().split("\\?")[0].endsWith("/homePage")) {
            // Confirming the dialog calls AppContext.exitApp; cancelling leaves the page as it is.
            MessageDialog.builder()
                    .setMessage("是否需要退出系统?")
                    .setPositiveText("退出")
                    .setNegativeText("取消")
                    .setSubmitListener(new SubmitOnClickListener() {
                        @Override
                        public void onClick() {
                            AppContext.getInstance().exitApp();
                        }
                    }).show(getSupportFragmentManager());
        } else if ((webView.getUrl().split("\\?")[0].endsWith("/recManage/orderList") ||
                webView.getUrl().split("\\?")[0].endsWith("/storeManage/storeList")) && StringUtils.isNotEmpty(initUrl)) {
            // Reached only when WebConfig holds a non-empty initial URL; otherwise these list
            // pages fall through to the generic branch below.
            webView.loadUrl(initUrl);    //返回初始页面
        } else {
            if (isH5GoBack) {
                // Native calls the page's own "h5GoBack" handler with empty data and does no
                // navigation itself; the reply is only logged.
                JsBridge.callHandler(webView, "h5GoBack", "", new JsCallback() {
                    @Override
                    public void call(String data) {
                        OcftLogger.info("h5GoBack data=" + data);
                    }
                });
                OcftLogger.info("返回操作交给H5，h5GoBack=" + isH5GoBack);
            } else {
                // Steps back through WebView history first, and finishes or backs out of the
                // activity only when no history is left.
                if (webView.canGoBack()) {   //检查是否可以返回到上一步
                    webView.goBack();
                } else {
                    super.onBackPressed();
                }
            }

        }
    }

    /**
     * The order matters: the status listener and the JS handlers are installed before loadUrl, so
     * the first page start arms the timeout and the page can call native handlers as soon as it
     * runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBar(this, R.color.colorWhite, true);

        webView = (BridgeWebView) findViewById(R.id.webview);
        errorLayout = (LinearLayout) findViewById(R.id.layout_error);
        // Tapping the error layout hides it and reloads the current page, which starts a fresh
        // timeout through onPageStarted.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, WebActivityBase.class);
                errorLayout.setVisibility(View.GONE);
                if (webView != null){
                    webView.reload();
                }
            }
        });
        // The start URL comes only from the intent extra "url"; onResume and onNewIntent read the
        // same extra later.
        url = getIntent().getStringExtra("url");

        if (pageStatusListener == null) {
            webView.setPageStatusListener(new PageStatusHandler());
        }else {
            webView.setPageStatusListener(pageStatusListener);
        }

        registerJsHandlers();

        if (webView != null){
            webView.loadUrl(url);
        }
        // Resets the params flag for this new activity; onNewIntent and onResume read it to choose
        // between reload and load.
        WebConfig.getInstance().setParamsSet(false);

        errorLayout.setVisibility(View.GONE);
        // Push messages reach the page through notifyNewOrder while this activity exists;
        // onDestroy sets the callback back to null.
        SdkManager.getInstance().setNotificationCallback(new NotificationCallback() {
            @Override
            public void onMessage(Message message) {
                OcftLogger.info("receivePush, message=" + message.getTitle());
                notifyNewOrder(message);
            }
        });
    }


    /**
     * setIntent is needed so that the onResume that follows reads the new "url" extra. This method
     * loads that URL only when neither WebConfig flag is set, because onResume handles both
     * flagged cases itself.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        OcftLogger.info("onNewIntent");
        setIntent(intent);
        if (!WebConfig.getInstance().isDirectOpen() && !WebConfig.getInstance().isParamsSet()) {
            webView.loadUrl(intent.getStringExtra("url"));
        }

    }

    /**
     * Works in three exclusive branches: directOpen (opened from a notification), paramsSet
     * (returning from login), and neither. After the branch, the WebConfig flags are cleared only
     * if the user is logged in.
     */
    @Override
    protected void onResume() {
        super.onResume();

        OcftLogger.info("onResume");
        if (WebConfig.getInstance().isDirectOpen()) {
            url = getIntent().getStringExtra("url");
            OcftLogger.info("isWebIsFromNotification,url =" + url);
            String msgType = WebConfig.getInstance().getMsgType();
            // An empty or missing msgType falls back to "2_01", which then goes into the rewritten
            // URL.
            if (StringUtils.isEmpty(msgType)) {
                msgType = "2_01";
            }
            // Drops any query and appends fixed parameters. For example, "…#/detail?id=5" with
            // msgType "11" becomes "…#/detail?refresh=1&fromNotification=11".
            url = url.split("\\?")[0] + "?" + "refresh=1&fromNotification=" + msgType;
            OcftLogger.info("toWebActivity url=" + url + "｜msgType=" + msgType);
            String currentUrl = webView.getUrl();
            // On the order tab, no page is loaded; the message type and user info are pushed to
            // the live page instead.
            if (currentUrl.contains("/tab/order")) {
                pushTabMessage(msgType);
            } else if (UserManager.getInstance().isSpecialUser()) {
                webView.loadUrl(url);
            } else {
                // For msgType "11" or "12", the matching list page is reloaded if it is already
                // showing. Otherwise the home page is loaded with fromNotification=1 or 2
                // respectively.
                if ("11".equals(msgType)) {
                    if (currentUrl.contains("/recManage/orderList")) {
                        webView.reload();
                    } else {
                        webView.loadUrl("https://app.example/repairedOutside_h5/index.html#/homePage?refresh=1&fromNotification=1");
                    }

                } else if ("12".equals(msgType)) {
                    if (currentUrl.contains("/storeManage/storeList")) {
                        webView.reload();
                    } else {
                        webView.loadUrl("https://app.example/repairedOutside_h5/index.html#/homePage?refresh=1&fromNotification=2");
                    }
                } else {
                    webView.loadUrl(url);

                }
            }
        } else if (WebConfig.getInstance().isParamsSet()) {
            url = getIntent().getStringExtra("url");
            OcftLogger.info("isWebIsFromLogin,url =" + url + "|mBridgeWebView.getUrl()=" + webView.getUrl());
            String currentUrl = webView.getUrl();
            // After login, the order tab and the home page reload in place, and any other page is
            // replaced by the intent URL.
            if (currentUrl.contains("/tab/order")) {
                webView.reload();
            } else if (currentUrl.contains("/homePage")) {
                webView.reload();
            } else {
                webView.loadUrl(url);
            }
        } else {
            OcftLogger.info("isWebIsFromNotification isWebIsFromLogin else");
            // Only special users get a pending msgType pushed to the page here; for other users
            // this branch only logs.
            if (UserManager.getInstance().isSpecialUser()) {
                String msgType = WebConfig.getInstance().getMsgType();
                OcftLogger.info("msgType=" + msgType);
                if (StringUtils.isNotEmpty(msgType)) {
                    pushTabMessage(msgType);
                }
            }
        }
        // If the user is not logged in, the flags stay set, so the next onResume takes the same
        // branch again.
        if (UserManager.getInstance().isLoggedIn()) {
            OcftLogger.info("isLogin");
            WebConfig.getInstance().setMsgType("");
            WebConfig.getInstance().setDirectOpen(false);
            WebConfig.getInstance().setParamsSet(false);
        } else {
            OcftLogger.info("isLogin not");
        }

    }

    /**
     * The timeout is cancelled first so that its Runnable cannot call stopLoading on a destroyed
     * WebView. Clearing the notification callback stops SdkManager from calling into this finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPageTimeout();
        if (webView != null && webView.isAlive()) {
            webView.destroy();
        }
        SdkManager.getInstance().setNotificationCallback(null);
    }

    /**
     * The default PageStatusListener. It arms the load timeout when a page starts, disarms it when
     * the page finishes or fails, and shows the error layout for main-frame errors and host lookup
     * failures.
     */
    private class PageStatusHandler implements PageStatusListener {

        /**
         * Clears every back flag, because the flags describe the page that is being left.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            OcftLogger.debug("onPageStarted");
            startPageTimeout(pageTimeoutSeconds);
            goBackStates.clear();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            OcftLogger.debug("onPageFinished， url=" + url);
            cancelPageTimeout();
        }

        /**
         * A failed main-frame load shows the error layout at once instead of waiting for the
         * timeout.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            OcftLogger.debug("onReceivedError, errorCode=" + errorCode + "|description=" + description + "|failingUrl=" + failingUrl);
            cancelPageTimeout();
            showErrorLayout();
        }

        /**
         * The WebResourceError getters need API 23, so below that level only the timeout is
         * cancelled. From API 23, only ERROR_HOST_LOOKUP shows the error layout; other resource
         * errors are logged and ignored.
         */
        @Override
        public void onReceivedResourceError(WebView view, WebResourceRequest request, WebResourceError error) {
            OcftLogger.debug("onReceivedError 2");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                OcftLogger.debug("onReceivedError 2, errorCode=" + error.getErrorCode() + "|description=" + error.getDescription());
                // -11: SSL握手失败，-2: 域名解析失败
                if (error.getErrorCode() != WebViewClient.ERROR_FAILED_SSL_HANDSHAKE && error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP) {
                    showErrorLayout();
                }
            }
            cancelPageTimeout();

        }

        /**
         * handler.cancel() blocks the page that has the certificate error. Only the loading
         * indicator is hidden; the error layout is not shown.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
            cancelPageTimeout();
            hideLoading();
        }
    }

    /**
     * Registers each native feature under the name the page uses to call it. Handlers such as
     * nativeCopyFn, openMapBaidu, isNetworkAvailable, getUserInfo, getWebParams, clearCache and
     * getAppVersion answer through jsCallback. The others reply nothing, or, for the camera and
     * photo pickers, keep the callback in pendingCallback.
     */
    private void registerJsHandlers() {
        JsBridge.registerHandler(webView, "logout", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                OcftLogger.info("data=" + data);
                // Data "1" also starts the asynchronous push unbind; logout runs right after
                // without waiting for its response.
                if ("1".equals(data)) {
                    unbindPrincipal();
                }
                logout();
            }
        });

        //toast
        JsBridge.registerHandler(webView, "toast", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                OcftLogger.info("data=" + data);
                showToast(data);
            }
        });

        //h5处理返回
        JsBridge.registerHandler(webView, "h5GoBack", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                OcftLogger.info("h5GoBack data=" + data);
                // "0" wipes the flags of every URL, not just the current one; any other value is
                // stored under the current URL.
                if ("0".equals(data)) {
                    goBackStates.clear();
                } else {
                    goBackStates.put(webView.getUrl(), data);
                }
            }
        });

        //重置密码跳转
        JsBridge.registerHandler(webView, "resetPassword", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                startResetPassword();
            }
        });

        //拨打电话
        JsBridge.registerHandler(webView, "callPhone", new JsHandler() {
            @Override

            public void handle(String data, JsCallback jsCallback) {
                final String phone = data;
                // Dialing happens only after the user confirms. ACTION_DIAL opens the dialer with
                // the number filled in and does not place the call.
                MessageDialog.builder()
                        .setTitle(getString(R.string.tips))
                        .setMessage(getString(R.string.dialog_call_phone, phone))
                        .setPositiveText(getString(R.string.dialog_confirm))
                        .setNegativeText(getString(R.string.dialog_cancel))
                        .setCancelable(true)
                        .setSubmitListener(new SubmitOnClickListener() {
                            @Override
                            public void onClick() {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                startActivity(intent);
                            }
                        }).show(getSupportFragmentManager());
            }
        });

        //复制文本到手机剪贴板
        JsBridge.registerHandler(webView, "nativeCopyFn", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                copyToClipboard(data);
                // Echoes the copied text back to the page as confirmation.
                jsCallback.call(data);
            }
        });

        //打开百度地图
        JsBridge.registerHandler(webView, "openMapBaidu", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                openBaiduMap(data, jsCallback);
            }
        });

        //打开高德地图
        JsBridge.registerHandler(webView, "openMapGaode", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                openGaodeMap(data, jsCallback);
            }
        });

        //h5日志打印
        JsBridge.registerHandler(webView, "printLogToNative", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                printLog(data);
            }
        });
        //用来检查网络状态
        JsBridge.registerHandler(webView, "isNetworkAvailable", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // Answers with the string "1" when connected and "0" otherwise.
                jsCallback.call(isNetworkConnected() ? "1" : "0");
            }
        });

        //需要打开外部网页时使用
        JsBridge.registerHandler(webView, "loadUrl", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // Expects JSON such as {"url":"…"}. Bad JSON or a missing "url" key is caught and
                // logged, so nothing opens and the page gets no reply.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    WebActivity.startWebActivity(WebActivityBase.this, url);//打开外部h5页面
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //已登录时返回用户信息，否则返回"empty"
        JsBridge.registerHandler(webView, "getUserInfo", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // The value sent when logged in is WebConfig.getTitle(); logged-out callers get
                // the literal "empty".
                if (UserManager.getInstance().isLoggedIn()) {
                    OcftLogger.info("getUserInfo=" + WebConfig.getInstance().getTitle());
                    jsCallback.call(WebConfig.getInstance().getTitle());
                } else {
                    jsCallback.call("empty");
                }
            }
        });


        //已登录时返回web参数，否则返回"empty"
        JsBridge.registerHandler(webView, "getWebParams", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                if (UserManager.getInstance().isLoggedIn()) {
                    OcftLogger.info("getWebParams=" + WebConfig.getInstance().buildParamsJson());
                    jsCallback.call(WebConfig.getInstance().buildParamsJson());
                } else {
                    jsCallback.call("empty");
                }
            }
        });
        //打开相册
        JsBridge.registerHandler(webView, "toPhotoOutlineActivity", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                PhotoNavigator navigator = new PhotoNavigator();
                navigator.startPhotoOutline(getFragmentActivity());
            }
        });

        //打开摄像机界面
        JsBridge.registerHandler(webView, "toCameraActivity", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                OcftLogger.info("data=" + data);
                // The data must be JSON that Gson maps to PhotoNumber; its remainNum caps how many
                // photos the multi-shot camera may take.
                PhotoNumber number = GsonProvider.getInstance().fromJson(data, PhotoNumber.class);
                PhotoNavigator navigator = new PhotoNavigator();
                navigator.startCamera(getFragmentActivity(),CameraActivity.modeMulti, number.getRemainNum());
                pendingCallback = jsCallback;
            }
        });

        //打开相册
        JsBridge.registerHandler(webView, "toPhotoActivity", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                OcftLogger.info("data=" + data);
                PhotoNumber number = GsonProvider.getInstance().fromJson(data, PhotoNumber.class);
                OcftLogger.info("number.getRemainNum()=" + number.getRemainNum() + "|number.getNameList().size()=" + number.getNameList().size());
                PhotoNavigator navigator = new PhotoNavigator();
                // Opens the picker in TYPE_EDIT mode, passing the remaining count and the name
                // list taken from the page's JSON.
                navigator.startPhotoOutlineForResult(getFragmentActivity(),PhotoOutlineActivity.TYPE_EDIT, number.getRemainNum(), number.getNameList());
                pendingCallback = jsCallback;
            }
        });

        //清除缓存
        JsBridge.registerHandler(webView, "clearCache", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                clearCache();
                // Replies with an empty string once CacheCleaner.clear returns.
                jsCallback.call("");
            }
        });

        //用户协议
        JsBridge.registerHandler(webView, "userAgreement", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                WebActivityBar.startWebActivityWithTitle(getActivityContext(),
                        "https://app.example/repairedOutside_h5/index.html#/userAgreement",
                        getActivityContext().getString(R.string.login_service_title));
            }
        });

        //隐私政策
        JsBridge.registerHandler(webView, "privacyAgreement", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                WebActivityBar.startWebActivityWithUndo(getActivityContext(),
                        "https://app.example/repairedOutside_h5/index.html#/privacyAgreement",
                        getString(R.string.login_agreement_title),true);
            }
        });

        //获取当前版本号
        JsBridge.registerHandler(webView, "getAppVersion", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                jsCallback.call(AppInfo.getVersionName(getActivityContext()));
            }
        });

        //Apk升级
        JsBridge.registerHandler(webView, "getAppUpgrade", new JsHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // Starts the chain checkStoragePermission → requestStoragePermission →
                // checkForUpgrade; the page gets no jsCallback reply.
                checkStoragePermission();
            }
        });
    }

    private void clearCache() {
        CacheCleaner.clear(getActivityContext());
    }

    private void openBaiduMap(String data, JsCallback jsCallback) {
        openMap(data, jsCallback, 1);
    }

    private void openGaodeMap(String data, JsCallback jsCallback) {
        openMap(data, jsCallback, 2);
    }

    /**
     * mapType 1 uses the openBaiduMap helpers and 2 uses the openGaodeMap helpers; any other value
     * leaves installed false and replies "0001". The page receives "0000" after launching, "0001"
     * when the app is absent, and "9999" on any exception.
     */
    private void openMap(String data, JsCallback jsCallback, int mapType) {
        try {
            boolean installed = false;
            if (mapType == 1) {
                installed = MapNavigator.isBaiduMapInstalled(this);
            } else if (mapType == 2) {
                installed = MapNavigator.isGaodeMapInstalled(this);
            }

            if (installed) {
                // The JSON is parsed only when the app is installed. It needs the string fields
                // latitude, longitude and address; a missing key or a non-numeric value such as
                // "abc" throws and is answered with "9999".
                JSONObject jsonObject = new JSONObject(data);
                String latitude = jsonObject.getString("latitude");
                String longitude = jsonObject.getString("longitude");
                String address = jsonObject.getString("address");

                if (mapType == 1) {
                    // Double.valueOf turns "31.23" into 31.23 before it is passed to the
                    // navigator.
                    MapNavigator.openBaiduMap(this, Double.valueOf(latitude), Double.valueOf(longitude), address);
                } else if (mapType == 2) {
                    MapNavigator.openGaodeMap(this, Double.valueOf(latitude), Double.valueOf(longitude), address);
                }

                jsCallback.call(buildResultJson("0000"));
            } else {
                jsCallback.call(buildResultJson("0001"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.call(buildResultJson("9999"));
        }
    }

    /**
     * Wraps a code as a one-field JSON object; for example, "0001" gives {"code":"0001"}.
     */
    private String buildResultJson(String resultCode) {
        Map map = new HashMap();
        map.put("code", resultCode);

        String resultJson = GsonProvider.getInstance().toJson(map);
        OcftLogger.info("resultJson =" + resultJson);
        return resultJson;
    }

    private boolean isNetworkConnected() {
        return NetworkUtil.isConnected(this);
    }

    /**
     * Safe to call repeatedly: with nothing pending it does nothing.
     */
    private void cancelPageTimeout() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    /**
     * The parameter shadows the field of the same name. Cancelling first keeps at most one timeout
     * pending, so a new page start restarts the full delay.
     */
    private void startPageTimeout(int pageTimeoutSeconds) {
        cancelPageTimeout();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showErrorLayout();
                webView.stopLoading();
            }
        };
        handler.postDelayed(timeoutRunnable, pageTimeoutSeconds * 1000);
    }

    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Case 1 expects an "Images" extra with image file paths, case 10 follows the all-files access
     * settings screen, and case 100 follows the password reset screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    ArrayList<String> chooseImage = data.getStringArrayListExtra("Images");
                    // imageType defaults to 1 when the extra is missing and is sent to the page as
                    // a string.
                    int imageType = data.getIntExtra("imageType", 1);
                    //将选择的图片file转换为H5可使用的图片类
                    ImageDataH5 imageDataH5 = new ImageDataH5();
                    // Sends one "addPhoto" call per image. Each call carries a fresh one-item list
                    // plus the index i and the batch size; for example, three images send index 0,
                    // 1 and 2, each with length 3. The same ImageDataH5 object is reused and
                    // serialized on every pass.
                    for (int i = 0; i < chooseImage.size(); i++) {
                        byte[] imageBinary = ImageUtil.readFileBytes(chooseImage.get(i));
                        // Base64.DEFAULT inserts line breaks into the encoded text, and the page
                        // receives it that way.
                        byte[] encode = Base64.encode(imageBinary, Base64.DEFAULT);
                        ImageDataH5.ImageDetail imageDetail = imageDataH5.new ImageDetail();
                        imageDetail.setImageData(new String(encode));
                        imageDetail.setImagePath(chooseImage.get(i));
                        // Location is resolved in order: the watermark address for the file, then
                        // the file's EXIF data, then BaiduLocationManager's current values with
                        // the current time as creation time. Each later source is tried only when
                        // the earlier one gives no url.
                        ImageItem imageItem = new PhotoWatermarker(getActivityContext()).getAddressForImage(imageDetail.getImagePath());
                        if (imageItem == null || StringUtils.isEmpty(imageItem.getUrl())){
                            imageItem = ExifLocationUtil.loadLocation(imageDetail.getImagePath());
                            if (imageItem == null || StringUtils.isEmpty(imageItem.getUrl())){
                                String lat = BaiduLocationManager.getInstance().latitude;
                                String lon = BaiduLocationManager.getInstance().longitude;
                                String addr = BaiduLocationManager.getInstance().address;
                                String time = System.currentTimeMillis() + "";
                                imageItem.setTitle(lat);
                                imageItem.setPath(lon);
                                imageItem.setUrl(addr);
                                imageItem.setThumbPath(time);
                            }
                        }
                        // Field mapping: path goes to GpsX, title to GpsY, url to the address and
                        // thumbPath to the creation millis. In the fallback above, GpsX therefore
                        // receives the longitude and GpsY the latitude.
                        imageDetail.setAttachGpsX(imageItem.getPath());
                        imageDetail.setAttachGpsY(imageItem.getTitle());
                        imageDetail.setAttachAddr(imageItem.getUrl());
                        imageDetail.setCreatedDateMills(imageItem.getThumbPath());

                        ArrayList<ImageDataH5.ImageDetail> imageDetailArrayList = new ArrayList<>();
                        imageDetailArrayList.add(imageDetail);
                        imageDataH5.setImageDetailList(imageDetailArrayList);
                        imageDataH5.setImageType(String.valueOf(imageType));
                        imageDataH5.setIndex(i);//第几张图片（每次上传一张）
                        imageDataH5.setLength(chooseImage.size());   //这批图片共几张
                        uploadPhotoToH5(GsonProvider.getInstance().toJson(imageDataH5));
                    }
                }

                break;

            case 10://所有文件访问权限设置返回
                // isExternalStorageManager exists only from API 30 (R). On granted access the
                // permission request continues; otherwise the user sees a toast and the upgrade
                // chain stops.
                if (requestCode == 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        requestStoragePermission();
                    } else {
                        ToastUtil.show(getActivityContext(),"存储权限获取失败");
                    }
                }
                break;
            case 100:
                // Only result code 100 from the reset screen finishes this activity and logs out;
                // any other result leaves the user on the page.
                if (resultCode == 100){
                    finish();
                    logout();
                }
                break;
        }
    }

    private void uploadPhotoToH5(String json) {
        // The page's reply to "addPhoto" is only logged.
        JsBridge.callHandler(webView, "addPhoto", json, new JsCallback() {
            @Override
            public void call(String data) {
                OcftLogger.info("uploadPhotoToH5 data=" + data);
            }
        });
    }

    private void notifyNewOrder(Message message) {
        // Uses "1" when the message carries no extra payload; otherwise the payload's msgType is
        // sent, even if that value is null.
        String msgType = "1";
        if (message.getEx() != null) {
            msgType = message.getEx().getMsgType();
        }
        JsBridge.callHandler(webView, "pushNewOrder", msgType, new JsCallback() {
            @Override
            public void call(String data) {
                OcftLogger.info("pushNewOrder JsCallback.call data=" + data);
            }
        });
    }

    private void pushTabMessage(String tabId) {
        OcftLogger.info("pushNewMessage tabId=" + tabId + "|userInfo=" + UserManager.getInstance().getSavedUserInfo());
        // Builds the JSON by string concatenation. msgType is quoted, but the saved user info is
        // inserted raw, so that info must already be JSON text; for example, "3" and {"id":7} give
        // {"msgType":"3","userInfo":{"id":7}}.
        String json = "{\"msgType\":" + "\"" + tabId + "\"" + "," + "\"userInfo\":" + UserManager.getInstance().getSavedUserInfo().trim() + "}";
        OcftLogger.info("pushNewMessage,data=" + json);
        JsBridge.callHandler(webView, "pushNewMessage", json, new JsCallback() {
            @Override
            public void call(String data) {
                OcftLogger.info("toTab JsCallback.call data=" + data);
            }
        });
    }

    /**
     * Clears the login state before opening the login screen, so the screen it opens sees the user
     * as logged out.
     */
    private void logout() {
        UserManager.getInstance().setLoginState(false, null);

        // navigate to login
        navigateToLogin();

        // finish the main ui
        finish();
    }

    /**
     * Skips the request when no user id is stored. Otherwise it posts this device's push id and
     * the user id; the response body is ignored.
     */
    private void unbindPrincipal() {
        if (StringUtils.isEmpty(UserManager.getInstance().getUserId())) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("deviceId", PushManager.getPushId(this));
        args.put("userId", UserManager.getInstance().getUserId());

        HttpManager.post("https://app.example/api/ros/repair/v2/app/message/unbindPrincipal")
                .upObject(args)
                .custSafe()
                .execute(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });
    }

    /**
     * WebConfig must hold the fully qualified name of an Activity class. It is loaded by
     * reflection and the activity is finished after the start. An unknown class shows a toast and
     * keeps the activity; an empty name is only logged.
     */
    protected void navigateToLogin() {
        String loginClassName = WebConfig.getInstance().getLoginActivity();
        if (StringUtils.isNotEmpty(loginClassName)) {
            try {
                Intent intent = new Intent(this, Class.forName(loginClassName));
                startActivity(intent);
                finish();
            } catch (ClassNotFoundException e) {
                OcftLogger.info("登录页面未找到，loginClassName=" + loginClassName);
                ToastUtil.show(getActivityContext(),"登录页面有误！");
                e.printStackTrace();
            }
        } else {
            OcftLogger.info("登录页面未找到");
        }
    }

    /**
     * Request code 100 ties this launch to the logout handling in onActivityResult; an empty class
     * name does nothing.
     */
    private void startResetPassword() {
        String resetPasswordClass = WebConfig.getInstance().getPasswordChangeActivity();
        if (StringUtils.isNotEmpty(resetPasswordClass)) {
            try {
                Intent intent = new Intent(this, Class.forName(resetPasswordClass));
                startActivityForResult(intent,100);
            } catch (ClassNotFoundException e) {
                OcftLogger.info("重置密码页面未找到");
                ToastUtil.show(getActivityContext(),"重置密码页面有误！");
                e.printStackTrace();
            }
        }
    }

    private void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip has a null label and carries the page's text as plain text.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    private void printLog(String data) {
        OcftLogger.debug(data);
    }

    /**
     * 权限检查，如果有权限直接else 跳转,android 11回到界面回执成功失败
     */
    private void checkStoragePermission() {
        //android11 储存权限的获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above, an app that already has all-files access goes straight to the
            // runtime permission request. Without access, the user is sent to settings, and
            // onActivityResult case 10 picks the chain up again.
            if (Environment.isExternalStorageManager()) {
                //已授权
                requestStoragePermission();
            } else {
                //没有权限 直接跳转设置界面进行权限设置
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The "package:" URI opens the settings page for this app instead of the generic
                // list.
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                startActivityForResult(intent, 10);
            }
            //android 11 以前
        } else {
            // Below API 30 only the runtime read/write permissions are requested.
            requestStoragePermission();
        }
    }

    /**
     * Asks for read and write storage permissions and continues to the upgrade check only if
     * WRITE_EXTERNAL_STORAGE is actually held after the grant. Denied and cancelled outcomes are
     * only logged, apart from one toast for a rejected write permission.
     */
    private void requestStoragePermission() {
        OcftLogger.info("checkPermissionAndLoadImages");
        permissionRequest = new PermissionRequester(this);
        permissionRequest.setCallback(new PermissionListener() {
            @Override
            public void onGranted(List<String> grantedPermissions) {
                // Grant callbacks can cover only some permissions, so write access is checked
                // again through AndPermission before the upgrade check runs.
                if (AndPermission.hasPermission(getActivityContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    OcftLogger.info("onSuccess");
                    checkForUpgrade();
                }
            }

            @Override
            public void onRejected(List<String> deniedPermissions) {
                for (String permission : deniedPermissions) {
                    OcftLogger.info("onFailed,permission=" + permission);
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        ToastUtil.show(getActivityContext(),"请允许访问文件权限");
                    }
                }
            }

            @Override
            public void onDenied() {
                OcftLogger.info("onDenied");
            }

            @Override
            public void onCancel() {
                OcftLogger.info("onCancel");
            }

            @Override
            public void onFinish() {
                OcftLogger.info("finished");
            }
        });
        permissionRequest.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Checks connectivity first and stops with a toast if offline. It then sets up the upgrade
     * callbacks, starts the check with auto-install turned off, and shows the loading indicator.
     * The result and error callbacks switch to the UI thread before hiding loading and showing a
     * toast or the upgrade dialog.
     */
    private void checkForUpgrade() {
        if (!NetworkUtil.isConnected(getFragmentActivity())) {
            ToastUtil.show(getFragmentActivity(),"网络连接失败！");
            return;
        }
        UpgradeManager upgradeManager = UpgradeManager.getInstance(getFragmentActivity());
        upgradeManager.setAutoInstall(false);
        upgradeManager.setCallback(new UpgradeCallback() {
            @Override
            public void onCheckResult(boolean hasUpdate) {
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // No update shows a toast; an available update opens the manager's upgrade
                        // dialog instead of installing.
                        if (!hasUpdate) {
                            ToastUtil.show(getActivityContext(),"已经是最新版本！");
                        } else {
                            upgradeManager.showUpgradeDialog(getFragmentActivity());
                        }
                    }
                });

            }

            @Override
            public void onError() {
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtil.show(getFragmentActivity(),"检查更新出错！");
                    }
                });

            }

            @Override
            public void onComplete() {
                // Unlike the other two callbacks, this one calls hideLoading directly without
                // posting to the UI thread.
                hideLoading();
            }
        });
        upgradeManager.checkUpdate();

        showLoading(getFragmentActivity(), "检测更新");
    }

}
