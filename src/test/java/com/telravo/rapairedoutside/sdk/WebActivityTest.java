/*
 * Robolectric tests of WebActivity: pages open through WebConfig as the app would, then the tests
 * drive WebViewClient callbacks, back presses, re-entry intents, push delivery and the native
 * handlers the page calls on BridgeWebView. WebConfig and UserManager are singletons, so setUp
 * resets their flags and login before each test; setUp also starts the local API, push and upgrade
 * servers. open must run first, because it sets controller, screen and web. Each reenter delivers
 * a start intent that a WebConfig call or a handler left queued, so it needs one pending. Calls
 * from native code into the page land in the page list through the four handlers open registers.
 */
package com.telravo.rapairedoutside.sdk;

import static com.telravo.base.net.Await.until;
import static com.telravo.rapairedoutside.sdk.SdkTestSupport.answerPermissions;
import static com.telravo.rapairedoutside.sdk.SdkTestSupport.app;
import static com.telravo.rapairedoutside.sdk.SdkTestSupport.confirm;
import static com.telravo.rapairedoutside.sdk.SdkTestSupport.device;
import static com.telravo.rapairedoutside.sdk.SdkTestSupport.idleFor;
import static com.telravo.rapairedoutside.sdk.SdkTestSupport.lastToast;
import static com.telravo.rapairedoutside.sdk.SdkTestSupport.noise;
import static com.telravo.rapairedoutside.sdk.SdkTestSupport.pressDialog;
import static com.telravo.rapairedoutside.sdk.SdkTestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jssdk.core.BridgeWebView;
import com.pingan.papush.push.PushManager;
import com.telravo.base.util.GsonProvider;
import com.telravo.rapairedoutside.sdk.base.ExifLocationUtil;
import com.telravo.rapairedoutside.sdk.base.location.BaiduLocationManager;
import com.telravo.rapairedoutside.sdk.camera.CameraActivity;
import com.telravo.rapairedoutside.sdk.photos.PhotoOutlineActivity;
import com.telravo.rapairedoutside.sdk.web.WebConfig;
import com.telravo.rapairedoutside.sdk.web.WebParams;
import com.telravo.repairedoutside.activity.SplashActivity;
import com.telravo.repairedoutside.login.UserInfo;
import standin.api.ApiServer;
import com.telravo.user.UserManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.upgrade.UpgradeServer;
import standin.push.PushServer;

/** The H5 container from the app's start, with the bridge stand-in playing the page. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * The base ends in '#', so the routes the tests append, such as /homePage, are fragment paths
     * on one page.
     */
    private static final String H5 = "https://app.example/repairedOutside_h5/index.html#";
    /**
     * Recreated in every setUp. upgradeServer instead starts once per class and is stopped after
     * all tests.
     */
    private static PushServer pushServer;
    private static UpgradeServer upgradeServer;

    private ActivityController<WebActivity> controller;
    private WebActivity screen;
    private BridgeWebView web;
    /** What the page's handlers received, as "name:data". */
    private final List<String> page = new ArrayList<>();

    @AfterClass
    public static void stopServers() {
        ApiServer.stop();
        upgradeServer.stop();
    }

    /** The servers start once the sandbox's TLS provider is in place. */
    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        pushServer = PushServer.start();
        if (upgradeServer == null) {
            upgradeServer = UpgradeServer.start();
        }
        // These flags live in a singleton and would otherwise carry over from the previous test
        // into how the screen treats an entry.
        WebConfig.getInstance().setDirectOpen(false);
        WebConfig.getInstance().setParamsSet(false);
        WebConfig.getInstance().setMsgType("");
        // Each test begins logged out; login sets its own user.
        UserManager.getInstance().setLoginState(false, null);
    }

    /** Opens the page the way login does, and lets the page register its four handlers. */
    private void open(String url) {
        // WebConfig.open starts WebActivity through the application. The next line takes that
        // intent from the queue and builds and resumes the activity with setup.
        WebConfig.getInstance().open(app(), url, "", "tag", "data", new WebParams());
        controller = Robolectric.buildActivity(WebActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        screen = controller.get();
        web = screen.findViewById(R.id.webview);
        for (String name : new String[]{"h5GoBack", "addPhoto", "pushNewOrder", "pushNewMessage"}) {
            // Each handler records its name and data, then answers with an empty string.
            web.registerPageHandler(name, (data, callback) -> {
                page.add(name + ":" + data);
                callback.call("");
            });
        }
    }

    /** The running screen gets the intent a later start sends it (singleTask). */
    private void reenter() {
        // Pause, newIntent, then resume delivers the queued intent to the existing screen, so both
        // its new-intent and resume handling run.
        controller.pause().newIntent(shadowOf(app()).getNextStartedActivity()).resume();
    }

    private static UserInfo login(String userType) {
        // Only userType varies. The fixed userId u1001 is what later assertions look for in page
        // data and in the unbind record.
        UserInfo user = GsonProvider.getInstance().fromJson("{\"userId\":\"u1001\",\"userType\":\"" + userType + "\"}", UserInfo.class);
        UserManager.getInstance().setLoginState(true, user);
        return user;
    }

    private String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // The URL is fixed; only isForMainFrame changes, and that is what the error handling below
        // tells apart.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(H5 + "/homePage"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "error " + code; }
        };
    }

    @Test
    public void openLoadsPageAndFailedOrSlowLoadShowsErrorThatReloads() {
        open(H5 + "/homePage");
        assertEquals(H5 + "/homePage", loaded());
        View errorLayout = screen.findViewById(R.id.layout_error);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Trace: a sub-resource error -6 leaves the error layout hidden, and a sub-resource -2
        // shows it. Tapping the layout hides it and reloads once. A main-frame -6 shows it again.
        client.onReceivedError(web, request(false), error(-6));
        assertEquals(View.GONE, errorLayout.getVisibility());
        client.onReceivedError(web, request(false), error(-2));
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        errorLayout.performClick();
        assertEquals(View.GONE, errorLayout.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onReceivedError(web, request(true), error(-6));
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        errorLayout.performClick();

        // A redirect restarts the 30 s clock; the page that then finishes stays up.
        client.onPageStarted(web, H5 + "/homePage", null);
        client.onPageStarted(web, H5 + "/login", null);
        client.onPageFinished(web, H5 + "/login");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, errorLayout.getVisibility());
        // A start with no finish runs past 31 seconds and shows the error.
        client.onPageStarted(web, H5 + "/homePage", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
    }

    @Test
    public void loadingShowsOnTheScreenThatAsksAfterAnEarlierOneClosedWhileLoading() {
        open(H5 + "/mine");
        // The first screen asks for loading and is destroyed before hiding it. The next screen's
        // request gets a new dialog bound to that screen, checked through the dialog's base
        // context, and hideLoading closes it.
        screen.showLoading(screen, "检测更新");
        controller.pause().stop().destroy();
        open(H5 + "/mine");
        screen.showLoading(screen, "检测更新");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertSame(screen, ((ContextWrapper) loading.getContext()).getBaseContext());
        screen.hideLoading();
        idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void backOnHomeOrOrderTabAsksBeforeExit() {
        // On the order tab, back asks whether to exit. The negative button keeps the screen; the
        // positive button, labelled exit, finishes it.
        open(H5 + "/tab/order?from=login");
        screen.onBackPressed();
        idle();
        assertEquals("是否需要退出系统?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        assertEquals("退出", confirm().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOnListPageReturnsToStartPageElseToPageHandlerElseHistoryThenFinish() {
        open(H5 + "/homePage");
        // From a list route, back loads the start page instead of walking history.
        web.loadUrl(H5 + "/recManage/orderList");
        screen.onBackPressed();
        assertEquals(H5 + "/homePage", loaded());

        shadowOf(web).pushEntryToHistory(H5 + "/orderDetail");
        shadowOf(web).pushEntryToHistory(H5 + "/orderEdit");
        // h5GoBack with '1' returns null and hands the next back press to the page's own h5GoBack
        // handler, so history is not touched and goBack is never called.
        assertNull(web.callNativeHandler("h5GoBack", "1"));
        screen.onBackPressed();
        assertEquals(Arrays.asList("h5GoBack:"), page);
        assertEquals(0, shadowOf(web).getGoBackInvocations());

        // With '0', back returns to web history: one press lands on orderDetail, the next finishes
        // the screen, and the page handler is not called again.
        web.callNativeHandler("h5GoBack", "0");
        screen.onBackPressed();
        assertEquals(H5 + "/orderDetail", web.getUrl());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(1, page.size());
    }

    @Test
    public void notificationReentryRefreshesByMessageType() {
        // For user type 11, message type 3 re-entering the same tab reaches the page as a
        // pushNewMessage JSON carrying the type and the user info, and the direct-open flag is
        // cleared.
        login("11");
        open(H5 + "/tab/order");
        WebConfig.getInstance().setMsgType("3");
        WebConfig.getInstance().openDirect(app(), H5 + "/tab/order");
        reenter();
        JsonObject message = JsonParser.parseString(page.get(0).substring("pushNewMessage:".length())).getAsJsonObject();
        assertEquals("3", message.get("msgType").getAsString());
        assertEquals("u1001", message.getAsJsonObject("userInfo").get("userId").getAsString());
        assertFalse(WebConfig.getInstance().isDirectOpen());

        web.loadUrl(H5 + "/mine");
        // Type 11 from /mine loads the home route with refresh and fromNotification=1; the a=1
        // query of the opened URL is not carried over.
        WebConfig.getInstance().setMsgType("11");
        WebConfig.getInstance().openDirect(app(), H5 + "/mine?a=1");
        reenter();
        assertEquals(H5 + "/homePage?refresh=1&fromNotification=1", loaded());

        web.loadUrl(H5 + "/storeManage/storeList");
        // Type 12 while on the store list reloads the current page instead of loading a route.
        WebConfig.getInstance().setMsgType("12");
        WebConfig.getInstance().openDirect(app(), H5 + "/mine");
        reenter();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Opening /message loads the message route with fromNotification=2_01, again without the
        // original query.
        WebConfig.getInstance().openDirect(app(), H5 + "/message?a=1");
        reenter();
        assertEquals(H5 + "/message?refresh=1&fromNotification=2_01", loaded());
    }

    @Test
    public void specialUserGetsNotificationPageAndTabMessages() {
        // User type 21 with message type 11 stays on /mine with fromNotification=11, whereas user
        // type 11 was sent to the home route.
        login("21");
        open(H5 + "/mine");
        WebConfig.getInstance().setMsgType("11");
        WebConfig.getInstance().openDirect(app(), H5 + "/mine");
        reenter();
        assertEquals(H5 + "/mine?refresh=1&fromNotification=11", loaded());

        WebConfig.getInstance().setMsgType("5");
        // A plain resume with a pending type passes it to the page as pushNewMessage and empties
        // the stored type.
        controller.pause().resume();
        assertTrue(page.get(0), page.get(0).startsWith("pushNewMessage:{\"msgType\":\"5\","));
        assertEquals("", WebConfig.getInstance().getMsgType());
    }

    @Test
    public void loginReentryReloadsHomeOrLoadsTheNewUrl() {
        open(H5 + "/homePage");
        login("11");
        // Re-entering on the same home URL after login reloads rather than loads. A different URL
        // is loaded and clears the params-set flag.
        WebConfig.getInstance().open(app(), H5 + "/homePage", "", null, null, new WebParams());
        reenter();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        web.loadUrl(H5 + "/mine");
        WebConfig.getInstance().open(app(), H5 + "/message", "", null, null, new WebParams());
        reenter();
        assertEquals(H5 + "/message", loaded());
        assertFalse(WebConfig.getInstance().isParamsSet());
    }

    @Test
    public void pushMessageReachesPageAsNewOrderAndItsTappedNotificationAsTabMessageUntilScreenCloses() throws Exception {
        login("11");
        open(H5 + "/tab/order");
        // until polls until the push client has registered. send returns 1 for one device reached;
        // the test then enables the heartbeat and waits for the page to receive pushNewOrder with
        // the message type.
        until(() -> PushManager.getPushId(app()) != null);
        JsonObject message = new JsonObject();
        message.addProperty("title", "新订单");
        JsonObject ex = new JsonObject();
        ex.addProperty("msgType", "7");
        message.add("ex", ex);
        assertEquals(1, pushServer.send("pushId", PushManager.getPushId(app()), message));
        PushManager.setHeartbeatEnabled(true);
        until(() -> page.contains("pushNewOrder:7"));
        // The tap starts the app; its splash hands over to this screen at the message.
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The message also posts a notification, and sending its content intent starts
        // SplashActivity.
        until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        Robolectric.buildActivity(SplashActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        // 3000 ms lets the splash's timed work run. reenter then delivers the start intent the
        // splash queued, and the page receives pushNewMessage with type 7.
        idleFor(3000);
        reenter();
        assertTrue(page.toString(), page.get(page.size() - 1).startsWith("pushNewMessage:{\"msgType\":\"7\","));

        // Destroying the screen kills the WebView and leaves SdkManager's notificationCallback
        // field null; the test reads that field by name through reflection.
        controller.pause().stop().destroy();
        assertFalse(web.isAlive());
        assertNull(ReflectionHelpers.getField(SdkManager.getInstance(), "notificationCallback"));
    }

    @Test
    public void logoutUnbindsDeviceClearsLoginAndOpensLogin() throws Exception {
        // The push id must exist first: the server records the unbind under it, and unbound
        // returns the user id removed for that id.
        until(() -> PushManager.getPushId(app()) != null);
        login("11");
        open(H5 + "/mine");
        web.callNativeHandler("logout", "1");
        until(() -> "u1001".equals(ApiServer.unbound(PushManager.getPushId(app()))));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals("com.telravo.repairedoutside.activity.LoginActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resetPasswordOpensPasswordScreenWhoseResult100LogsOut() {
        login("11");
        open(H5 + "/mine");
        // resetPassword starts the password screen with request code 100. Receiving result code
        // 100 finishes this screen, clears login and starts LoginActivity.
        web.callNativeHandler("resetPassword", "");
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.telravo.repairedoutside.activity.PasswordChangeActivity", started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);

        shadowOf(screen).receiveResult(started.intent, 100, null);
        assertTrue(screen.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals("com.telravo.repairedoutside.activity.LoginActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callPhoneAsksThenDials() {
        open(H5 + "/mine");
        // callPhone first shows a confirm dialog with the number. The positive button starts
        // ACTION_DIAL with a tel: URI, which opens the dialler rather than calling.
        web.callNativeHandler("callPhone", "95511");
        idle();
        assertEquals("确定拨打电话 95511 吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95511", dial.getDataString());
    }

    @Test
    public void openMapNavigatesWithInstalledAppElseAnswers0001() {
        open(H5 + "/orderDetail");
        String place = "{\"latitude\":\"31.2304\",\"longitude\":\"121.4737\",\"address\":\"人民广场\"}";
        // With neither map app installed, the handler answers code 0001 and starts nothing.
        assertEquals("{\"code\":\"0001\"}", web.callNativeHandler("openMapBaidu", place));
        assertNull(shadowOf(app()).getNextStartedActivity());

        for (String app : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
        assertEquals("{\"code\":\"0000\"}", web.callNativeHandler("openMapBaidu", place));
        // Baidu gets a direction URI with the address and the coordinates as given. The Gaode
        // intent targets its package and carries a latitude starting 31.22, not the 31.2304 sent.
        // Input that fails to parse as JSON answers 9999.
        assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().startsWith("baidumap://map/direction?destination=name:人民广场|latlng:31.2304,121.4737"));
        assertEquals("{\"code\":\"0000\"}", web.callNativeHandler("openMapGaode", place));
        Intent gaode = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        assertTrue(gaode.getDataString(), gaode.getDataString().contains("&dlat=31.22"));
        assertEquals("{\"code\":\"9999\"}", web.callNativeHandler("openMapGaode", "not json"));
    }

    @Test
    public void pageAsksForStateAndSmallServices() throws Exception {
        open(H5 + "/mine");
        // Logged out, both state handlers answer empty. After login, getUserInfo returns the user
        // JSON and getWebParams answers {} for the empty WebParams that open passed.
        assertEquals("empty", web.callNativeHandler("getUserInfo", ""));
        assertEquals("empty", web.callNativeHandler("getWebParams", ""));
        login("11");
        assertEquals("u1001", JsonParser.parseString(web.callNativeHandler("getUserInfo", "")).getAsJsonObject().get("userId").getAsString());
        assertEquals("{}", web.callNativeHandler("getWebParams", ""));
        assertEquals("1.25.0", web.callNativeHandler("getAppVersion", ""));

        assertEquals("1", web.callNativeHandler("isNetworkAvailable", ""));
        // Clearing the active network makes isNetworkAvailable answer 0.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("0", web.callNativeHandler("isNetworkAvailable", ""));

        // nativeCopyFn echoes the text and puts it on the clipboard as the first item.
        assertEquals("SN20240601", web.callNativeHandler("nativeCopyFn", "SN20240601"));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SN20240601", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        File cached = new File(app().getCacheDir(), "WebView/data_0");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        // clearCache answers empty and leaves the cache directory with no entries, including the
        // subdirectory made here.
        assertEquals("", web.callNativeHandler("clearCache", ""));
        assertEquals(0, app().getCacheDir().list().length);

        web.callNativeHandler("toast", "保存成功");
        assertEquals("保存成功", lastToast());
        // printLogToNative returns null.
        assertNull(web.callNativeHandler("printLogToNative", "page log"));
    }

    @Test
    public void loadUrlAndAgreementsOpenTheirPages() {
        open(H5 + "/mine");
        // loadUrl starts WebActivity again with the URL from the JSON, and the running screen
        // loads it on re-entry.
        web.callNativeHandler("loadUrl", "{\"url\":\"https://www.example.com/notice\"}");
        reenter();
        assertEquals("https://www.example.com/notice", loaded());

        web.callNativeHandler("userAgreement", "");
        // Each agreement handler opens WebActivityBar with its own title and H5 route.
        WebActivityBar bar = Robolectric.buildActivity(WebActivityBar.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", ((TextView) bar.findViewById(R.id.title_text)).getText().toString());
        assertEquals(H5 + "/userAgreement", shadowOf((BridgeWebView) bar.findViewById(R.id.webview)).getLastLoadedUrl());

        web.callNativeHandler("privacyAgreement", "");
        bar = Robolectric.buildActivity(WebActivityBar.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        BridgeWebView agreement = bar.findViewById(R.id.webview);
        assertEquals("隐私政策", ((TextView) bar.findViewById(R.id.title_text)).getText().toString());
        shadowOf(agreement).pushEntryToHistory(H5 + "/privacyAgreement");
        shadowOf(agreement).pushEntryToHistory(H5 + "/privacyDetail");
        // With two history entries, the first back goes back in the WebView and the second
        // finishes the screen.
        bar.onBackPressed();
        assertFalse(bar.isFinishing());
        bar.onBackPressed();
        assertTrue(bar.isFinishing());
    }

    @Test
    public void photosTakenOrChosenReachPageOneCallPerImage() throws Exception {
        open(H5 + "/orderEdit");
        web.callNativeHandler("toPhotoOutlineActivity", "");
        assertEquals(PhotoOutlineActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // remainNum becomes the album's count extra and nameList its already-chosen paths; the
        // album uses request code 1.
        web.callNativeHandler("toPhotoActivity", "{\"remainNum\":2,\"nameList\":[\"/sdcard/a.jpg\"]}");
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, album.requestCode);
        assertEquals(2, album.intent.getIntExtra(PhotoOutlineActivity.EXTRA_ACTIVITY_NUMBER, 0));
        assertEquals(Arrays.asList("/sdcard/a.jpg"), album.intent.getStringArrayListExtra(PhotoOutlineActivity.EXTRA_ACTIVITY_CHOOSE_IMAGE));
        // The camera gets remainNum as its maximum count.
        web.callNativeHandler("toCameraActivity", "{\"remainNum\":3}");
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(3, camera.intent.getIntExtra(CameraActivity.maxCountKey, 0));

        // One file carries EXIF location and the other none, so the second falls back to the
        // location manager's current fields.
        File tagged = writeJpeg(new File(app().getFilesDir(), "p/1.jpg"), noise(64, 48), 0);
        ExifLocationUtil.saveLocation(tagged.getPath(), "31.23", "121.47", "Huangpu");
        File plain = writeJpeg(new File(app().getFilesDir(), "p/2.jpg"), noise(48, 64), 0);
        BaiduLocationManager.getInstance().latitude = "30.5";
        BaiduLocationManager.getInstance().longitude = "114.3";
        BaiduLocationManager.getInstance().address = "武汉";
        Intent result = new Intent().putStringArrayListExtra("Images", new ArrayList<>(Arrays.asList(tagged.getPath(), plain.getPath()))).putExtra("imageType", 1);
        // Result code -1 equals Activity.RESULT_OK. The extras list both paths and image type 1.
        shadowOf(screen).receiveResult(camera.intent, -1, result);

        // There is one addPhoto call per image, each with its index out of length 2 and a single
        // detail entry. The entry holds the path, the file bytes in Base64, longitude as
        // attachGpsX, latitude as attachGpsY, and the address.
        assertEquals(2, page.size());
        for (int i = 0; i < 2; i++) {
            JsonObject photos = JsonParser.parseString(page.get(i).substring("addPhoto:".length())).getAsJsonObject();
            assertEquals("1", photos.get("imageType").getAsString());
            assertEquals(i, photos.get("index").getAsInt());
            assertEquals(2, photos.get("length").getAsInt());
            JsonObject detail = photos.getAsJsonArray("imageDetailList").get(0).getAsJsonObject();
            File file = i == 0 ? tagged : plain;
            assertEquals(file.getPath(), detail.get("imagePath").getAsString());
            assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), Base64.decode(detail.get("imageData").getAsString(), Base64.DEFAULT)));
            assertEquals(i == 0 ? "121.47" : "114.3", detail.get("attachGpsX").getAsString());
            assertEquals(i == 0 ? "31.23" : "30.5", detail.get("attachGpsY").getAsString());
            assertEquals(i == 0 ? "Huangpu" : "武汉", detail.get("attachAddr").getAsString());
        }
    }

    @Test
    public void appUpgradeAsksForAllFilesAccessThenPermissionsThenChecks() throws Exception {
        device();
        AppOpsManager appOps = app().getSystemService(AppOpsManager.class);
        // MODE_ERRORED for the all-files app op makes getAppUpgrade send the user to the all-files
        // access settings first, with request code 10.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        // The published version equals the app's own 1.25.0 from getAppVersion, so a completed
        // check reports the app as up to date.
        upgradeServer.publish("YOUR_APP_ID", "1.25.0", false, "当前版本", new byte[]{1});
        open(H5 + "/mine");

        web.callNativeHandler("getAppUpgrade", "");
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.intent.getAction());
        assertEquals(10, settings.requestCode);
        // Returning with access still refused ends in the storage failure toast.
        shadowOf(screen).receiveResult(settings.intent, 0, null);
        assertEquals("存储权限获取失败", lastToast());

        web.callNativeHandler("getAppUpgrade", "");
        settings = shadowOf(screen).getNextStartedActivityForResult();
        // Access is allowed before the settings screen returns, so the flow moves on to the
        // runtime permission request, which is then granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings.intent, 0, null);
        answerPermissions(screen, true);
        // The toast comes later, so it is polled. lastToast throws until a toast exists, and that
        // counts as not yet.
        until(() -> {
            try {
                return "已经是最新版本！".equals(lastToast());
            } catch (RuntimeException notYet) {
                return false;
            }
        });
    }
}
