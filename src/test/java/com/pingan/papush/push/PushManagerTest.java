/*
 * Robolectric tests that drive PushManager and SdkManager against a PushServer started once for
 * the class, checking registration, delivery to the page callback, tray notifications, settings
 * calls, vendor channels and vendor message parsing. Most tests begin with startApp, which records
 * every Message handed to the notification callback into received and waits until a push id
 * exists. deliver then queues a message on the server, turns the heartbeat on and waits until
 * received grows. Settings calls go through result, which blocks on a latch for the callback's
 * code, and resetSwitches puts the static PushManager switches back after each test so one test's
 * settings do not reach the next.
 */
package com.pingan.papush.push;

import static com.telravo.base.net.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.pingan.papush.mzpush.MzPushManager;
import com.pingan.papush.push.core.TagManager;
import com.pingan.papush.push.net.CustomerPushSetCallback;
import com.pingan.papush.push.service.PushDataReceiver;
import com.pingan.papush.push.task.PushSettingManager;
import com.pingan.papush.push.util.PushUtils;
import com.telravo.push.Message;
import com.telravo.rapairedoutside.sdk.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.push.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushManagerTest {
    /**
     * Started once before any test and shared by every test in the class, so each test looks up
     * its own device by push id.
     */
    private static PushServer server;
    private Application app;
    /**
     * Every Message the page callback got, in arrival order; deliver checks its newest entry
     * against the title it sent.
     */
    private final List<Message> received = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = PushServer.start();
    }

    @Before
    public void setUp() {
        // The Robolectric application, used for system services, package metadata and broadcast
        // checks.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void resetSwitches() {
        // Runs after every test: the notify limit and badge go back to zero and the channel to id
        // papush, name Push, so later tests start from the same switches.
        PushManager.setIgnoreAllPush(false);
        PushManager.setLimitNotifyCount(0, 0);
        PushManager.setONotificationChannel("papush", "Push");
        PushManager.setIgnoreBadge(false);
        PushManager.setBadgeCount(app, 0);
        PushManager.setDebugMode(false);
    }

    /** The app's start: SdkManager.init, then the page's callback; returns the push id. */
    private String startApp() {
        // The push id appears asynchronously, so until idles the main looper until getPushId is
        // non-null before it is read again.
        SdkManager.getInstance().init(app, true);
        SdkManager.getInstance().setNotificationCallback(received::add);
        until(() -> PushManager.getPushId(app) != null);
        return PushManager.getPushId(app);
    }

    /**
     * Payload the server queues: title, content as the title plus " content", and an ex object
     * with msgType, which tests read back from received and from the click intent.
     */
    private static JsonObject message(String title, String msgType) {
        JsonObject msg = new JsonObject();
        msg.addProperty("title", title);
        msg.addProperty("content", title + " content");
        JsonObject ex = new JsonObject();
        ex.addProperty("msgType", msgType);
        msg.add("ex", ex);
        return msg;
    }

    /** Sends to this device and lets the heartbeat switch fetch it; waits until the page has it. */
    private void deliver(String by, String target, String title) {
        // Taken before sending so the wait below passes only on a new arrival, not one left from
        // an earlier deliver.
        int before = received.size();
        // send is expected to return 1 for a single target here, and 0 when ignore push is set on
        // the server, so it counts the devices that queued the message.
        assertEquals(1, server.send(by, target, message(title, "11")));
        PushManager.setHeartbeatEnabled(true);
        until(() -> received.size() > before);
        // Checks the newest entry, so consecutive deliveries each verify their own title.
        assertEquals(title, received.get(received.size() - 1).getTitle());
    }

    private List<Notification> notifications() {
        // Reads the Robolectric shadow of the system NotificationManager, so posted notifications
        // can be counted and inspected.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Runs a setting call and returns the code its callback got (0 for success). */
    private static int result(Consumer<CustomerPushSetCallback> call) throws InterruptedException {
        // An array lets the anonymous callback write the code; if no callback arrives within 10
        // seconds the assert below fails, so -100 is not returned.
        final int[] code = {-100};
        final CountDownLatch done = new CountDownLatch(1);
        call.accept(new CustomerPushSetCallback() {
            @Override
            public void onSuccess() {
                code[0] = 0;
                done.countDown();
            }

            @Override
            public void onFailure(int failure, String message) {
                // The failure code is returned unchanged, for example
                // PushSettingManager.CODE_INVALID or 1003 in settingErrorsReachCallback.
                code[0] = failure;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return code[0];
    }

    @Test
    public void startRegistersWithServerAndGivesPushId() {
        String pushId = startApp();
        // The server's device record holds the app id the device registered with.
        assertEquals("repairedoutside", server.device(pushId).appId);
        // Registration is kept: a second start keeps the push id.
        SdkManager.getInstance().init(app, true);
        assertEquals(pushId, PushManager.getPushId(app));
    }

    @Test
    public void badConfigShowsNotificationAndStops() {
        // Removing PAPUSH_APPKEY from the package metadata before init gives a bad config.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("PAPUSH_APPKEY");
        SdkManager.getInstance().init(app, true);
        // A bad config is expected to give exactly one error notification, no receiver for
        // TagManager.ACTION_MESSAGE and no push id.
        assertEquals(1, notifications().size());
        assertEquals("PUSH SDK配置出错", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(TagManager.ACTION_MESSAGE)).isEmpty());
        assertNull(PushManager.getPushId(app));
    }

    @Test
    public void serverMessageReachesPageNotificationAndClick() {
        String pushId = startApp();
        final int[] shown = {0};
        // Records the notification id the listener gets, to compare with the id the
        // NotificationManager shadow holds.
        PushManager.setNotificationListener((id, msg) -> shown[0] = id, false);
        PushManager.allowPushClickEvent();

        deliver("pushId", pushId, "新订单");
        // received was empty before this delivery, so index 0 is this message; msgType 11 comes
        // from deliver's payload.
        assertEquals("11", received.get(0).getEx().getMsgType());
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("新订单", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The listener's id must address the same notification that was posted.
        assertEquals(notification, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(shown[0]));

        // The saved intent behind the content PendingIntent is what a tap would send;
        // parseMsgFromIntent must read msgType 11 from it and give null extras for an intent
        // without any.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("11", PushUtils.parseMsgFromIntent(click).getStringExtra("msgType"));
        assertNull(PushUtils.parseMsgFromIntent(new Intent()).getExtras());

        PushManager.clearNotification(app);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void messagesByAliasTagAndUidAfterSettings() throws Exception {
        String pushId = startApp();
        // Alias, two tags and a uid are set in turn, each awaited before the next, and the
        // server's device record must then show them.
        assertEquals(0, result(cb -> PushManager.setAlias("worker01", cb)));
        assertEquals(0, result(cb -> PushManager.setTag(cb, "east", "night")));
        assertEquals(0, result(cb -> PushManager.uploadUid(pushId, "u-1", cb)));
        PushServer.Device device = server.device(pushId);
        assertEquals("worker01", device.alias);
        assertEquals("u-1", device.uid);
        // Each delivery reaches the device through a different key and waits for its own arrival.
        deliver("alias", "worker01", "by alias");
        deliver("tag", "night", "by tag");
        deliver("uid", "u-1", "by uid");

        // A tag with a no-push-message style still reaches the page, without a tray notification.
        assertEquals(0, result(cb -> PushManager.addNoPushMsgStyle(cb, "night")));
        // Counted after the style is added, so the check below shows the quiet delivery added no
        // notification.
        int shown = notifications().size();
        deliver("tag", "night", "quiet tag");
        assertEquals(shown, notifications().size());
        assertEquals(0, result(cb -> PushManager.removeNoPushMsgStyle(cb, "night")));
        // A false first argument adds, as with setTagNoCache; since night was removed just before,
        // only day is left.
        assertEquals(0, result(cb -> PushManager.setNoPushMsgStyleNoCache(false, cb, "day")));
        assertEquals(new HashSet<>(Arrays.asList("day")), device.styles);
    }

    @Test
    public void tagOperations() throws Exception {
        String pushId = startApp();
        PushServer.Device device = server.device(pushId);
        // Trace: {a, b} minus a leaves {b}; tag(true, x, y) leaves no b behind, ensureTag adds z,
        // removeTag drops x and the awaited no-cache add of w gives {y, z, w}. The three calls
        // without callbacks are only checked after the awaited one.
        assertEquals(0, result(cb -> PushManager.setTag(cb, "a", "b")));
        assertEquals(0, result(cb -> PushManager.removeTag(cb, "a")));
        assertEquals(new HashSet<>(Arrays.asList("b")), device.tags);
        PushManager.tag(true, "x", "y");
        PushManager.ensureTag("z");
        PushManager.removeTag("x");
        assertEquals(0, result(cb -> PushManager.setTagNoCache(false, cb, "w")));
        assertEquals(new HashSet<>(Arrays.asList("y", "z", "w")), device.tags);
        // A true first argument removes: y goes, leaving {z, w}.
        assertEquals(0, result(cb -> PushManager.setTagNoCache(true, cb, "y")));
        assertEquals(new HashSet<>(Arrays.asList("z", "w")), device.tags);
        assertEquals(0, result(PushManager::clearTag));
        assertTrue(device.tags.isEmpty());
    }

    @Test
    public void cachedSettingsSkipServerAndNoCacheFormsSend() throws Exception {
        String pushId = startApp();
        PushServer.Device device = server.device(pushId);
        // Trace: the first setAlias sends w1; the server value is then overwritten, and a second
        // setAlias with the same w1 still succeeds but leaves the server's changed value, while
        // setAliasNoCache sends again and restores w1.
        assertEquals(0, result(cb -> PushManager.setAlias("w1", cb)));
        device.alias = "changed on server";
        assertEquals(0, result(cb -> PushManager.setAlias("w1", cb)));
        assertEquals("changed on server", device.alias);
        assertEquals(0, result(cb -> PushManager.setAliasNoCache("w1", cb)));
        assertEquals("w1", device.alias);
    }

    @Test
    public void settingErrorsReachCallback() throws Exception {
        String pushId = startApp();
        // An alias with a space and an empty tag are refused with CODE_INVALID; an unknown push id
        // gets server code 1003, and the alias stays null since none of these calls succeeded.
        assertEquals(PushSettingManager.CODE_INVALID, result(cb -> PushManager.setAlias("no spaces", cb)));
        assertEquals(PushSettingManager.CODE_INVALID, result(cb -> PushManager.setTag(cb, "")));
        assertEquals(1003, result(cb -> PushManager.uploadUid("unknown", "u-2", cb)));
        assertNull(server.device(pushId).alias);
    }

    @Test
    public void quietHoursIgnoreLimitChannelAndBadge() throws Exception {
        String pushId = startApp();
        // The no-disturb window runs from the current hour to the next, wrapping 23 to 0; at 14h
        // it is 14:00 to 15:00, so a delivery now falls inside it.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        PushManager.setNoDisturbTime(hour, 0, (hour + 1) % 24, 0);
        HashMap<String, Integer> time = PushManager.getNoDisturbTime();
        assertEquals(Integer.valueOf((hour + 1) % 24), time.get("endHour"));
        PushManager.setNoDisturbStatus(true);
        assertTrue(PushManager.getNoDisturbStatus());
        // The message still reaches the page; only the tray stays empty while quiet hours are on.
        deliver("pushId", pushId, "at night");
        assertTrue(notifications().isEmpty());
        PushManager.setNoDisturbStatus(false);

        // Channel orders, badge 3 and a limit of one notification per 60000 ms are set before two
        // deliveries; both reach the page but only the first is shown, on channel orders with
        // number 3.
        PushManager.setONotificationChannel("orders", "Orders");
        assertTrue(PushManager.setBadgeCount(app, 3));
        PushManager.setLimitNofityCount(1, 60000);
        deliver("pushId", pushId, "first");
        deliver("pushId", pushId, "over the limit");
        assertEquals(1, notifications().size());
        assertEquals("orders", notifications().get(0).getChannelId());
        assertEquals(3, notifications().get(0).number);
        PushManager.setIgnoreBadge(true);
        // Once badges are ignored, setBadgeCount reports false.
        assertFalse(PushManager.setBadgeCount(app, 5));

        // Ignore push on the server: nothing is queued for this device.
        assertEquals(0, result(cb -> PushManager.setIgnorePush(true, cb)));
        // send returns 0 for this device while ignore is set, so dropped is never queued or
        // fetched.
        assertEquals(0, server.send("pushId", pushId, message("dropped", "1")));
        assertEquals(0, result(cb -> PushManager.setIgnorePush(false, cb)));

        // Ignore all locally: fetched, but not handed to the app.
        PushManager.setIgnoreAllPush(true);
        server.send("pushId", pushId, message("ignored", "1"));
        PushManager.setHeartbeatEnabled(true);
        // An empty queue shows the message was fetched; the loop then idles the main looper for
        // about 400 ms (20 times 20 ms) to let any late hand-off run.
        until(() -> server.device(pushId).queue.isEmpty());
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The newest entry is still the one from before, so ignored never reached the page.
        assertEquals("over the limit", received.get(received.size() - 1).getTitle());
    }

    @Test
    public void heartbeatSwitchReachesPushDataReceiver() {
        startApp();
        PushManager.setHeartbeatEnabled(false);
        // The last broadcast must be addressed to PushDataReceiver, carry isHeartbeatEnabled false
        // and resolve to a registered receiver.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(PushDataReceiver.class.getName(), sent.getComponent().getClassName());
        assertFalse(sent.getBooleanExtra("isHeartbeatEnabled", true));
        assertFalse(shadowOf(app).getReceiversForIntent(sent).isEmpty());
    }

    @Test
    public void vendorChannelsRegisterAndReportTokens() {
        // Debug mode is on so the log check below has output; the manufacturer string selects the
        // vendor channel that init registers.
        PushManager.setDebugMode(true);
        ShadowBuild.setManufacturer("Meizu");
        PushManager.setMZPushSetting("mz-app", "mz-key");
        String pushId = startApp();
        // The vendor token must be reported to the server under key mz with an MZ prefix.
        assertTrue(server.device(pushId).tokens.get("mz").startsWith("MZ"));
        assertFalse(ShadowLog.getLogsForTag("PAPush.MzPushManager").isEmpty());

        // Changing the manufacturer and calling initPush again registers a second vendor; its
        // token arrives asynchronously, hence until.
        ShadowBuild.setManufacturer("OPPO");
        PushManager.setOPPushSetting("op-key", "op-secret");
        PushManager.initPush(app);
        until(() -> server.device(pushId).tokens.containsKey("oppo"));
    }

    @Test
    public void meizuMessageParsing() throws Exception {
        // action and ex are JSON encoded inside strings; parseMessage must turn them into nested
        // objects and suffix the id with #@#mz.
        String self = "{\"id\":\"42\",\"action\":\"{\\\"view\\\":\\\"order\\\"}\",\"ex\":\"{\\\"msgType\\\":\\\"12\\\"}\"}";
        JSONObject msg = new JSONObject(MzPushManager.getInstance().parseMessage(new MzPushMessage("t", "c", self), true));
        assertEquals("42#@#mz", msg.getString("id"));
        assertEquals("12", msg.getJSONObject("ex").getString("msgType"));
        assertEquals("order", msg.getJSONObject("action").getString("view"));
        assertTrue(PushManager.isADRTypeMsg(msg));

        // When ex is not valid JSON, the result drops ex, keeps from as mz and is not an ADR-type
        // message.
        JSONObject bad = new JSONObject(MzPushManager.getInstance().parseMessage(new MzPushMessage("t", "c", "{\"ex\":\"not json\"}"), false));
        assertEquals("mz", bad.getString("from"));
        assertFalse(bad.has("ex"));
        assertFalse(PushManager.isADRTypeMsg(bad));
    }
}
