/*
 * Holds the push SDK's process-wide state in static fields and keeps per-install values (device
 * id, push id, quiet hours) in the private preferences file "papush". showNotification passes each
 * message through three gates before building it on the configured channel: the message's own
 * notify flag, quiet hours and the rate limit. It records each shown id for clearNotification.
 * post sends JSON to the push server, whose base address MapServiceHelper can override. init must
 * run first, because until then appCtx is null and quiet hours read as off and empty.
 */
package com.pingan.papush.push.util;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.heytap.mcssdk.a_2;
import com.pingan.papush.base.PALog;
import com.pingan.papush.mzpush.MzPushManager;
import com.pingan.papush.oppopush.OppoPushManager;
import com.pingan.papush.push.core.TagManager;
import com.pingan.papush.push.service.PushDataReceiver;
import com.pingan.papush.push.task.PushSettingManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Settings and flags of the PA push SDK, the push server calls and the notifications it shows.
 */
public class PushUtils {
    private static final String TAG = "PAPush.PushUtils";
    /** Push server; MapServiceHelper key "papush" overrides it. */
    private static final String DEFAULT_SERVER = "http://push.example/papush";
    public static final String META_APP_ID = "PAPUSH_APPID";
    public static final String META_APP_KEY = "PAPUSH_APPKEY";

    /**
     * Set only by init; the quiet-hour readers use it because they take no Context.
     */
    private static Context appCtx;
    private static volatile boolean heartbeatEnabled = true;
    private static volatile boolean certificateVerifyEnabled = true;
    private static volatile boolean ignoreAllPush;
    private static volatile boolean ignoreBadge;
    private static volatile boolean enableLocation;
    private static volatile int badgeCount;
    /**
     * limitCount and limitDuration, together with shownTimes, are read and written only inside
     * synchronized methods, under the class lock.
     */
    private static int limitCount;
    private static long limitDuration;
    /**
     * Show times in ms of the notifications inside the current limit window, oldest first.
     */
    private static final ArrayDeque<Long> shownTimes = new ArrayDeque<>();
    /**
     * Ids of notifications shown by showNotification, kept so clearNotification can cancel exactly
     * those.
     */
    private static final Set<Integer> shownIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    private static String channelId = "papush";
    private static String channelName = "Push";

    public static void init(Application app) {
        appCtx = app.getApplicationContext();
        getA3id(appCtx);
    }

    public static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("papush", Context.MODE_PRIVATE);
    }

    /** Push runs in the app's main process only. */
    public static boolean isServiceAllowed(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // If the process list cannot be read or this pid is not in it, the method falls through
        // and allows push.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    // By default Android names an app's main process after its package, so any
                    // other process name, such as one ending in ":remote", is refused.
                    return ctx.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    /** Null when the manifest holds the app id, the app key and PushDataReceiver; else the error. */
    public static String checkConfig(Context ctx) {
        // Checks run in order and the first failure is returned, so a manifest missing both keys
        // reports only the app id.
        if (TextUtils.isEmpty(getMetaData(ctx, META_APP_ID))) {
            return "AndroidManifest.xml: meta-data " + META_APP_ID + " missing";
        }
        if (TextUtils.isEmpty(getMetaData(ctx, META_APP_KEY))) {
            return "AndroidManifest.xml: meta-data " + META_APP_KEY + " missing";
        }
        try {
            // Used only for the NameNotFoundException it throws when the receiver is not declared.
            ctx.getPackageManager().getReceiverInfo(new ComponentName(ctx, PushDataReceiver.class), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "AndroidManifest.xml: receiver " + PushDataReceiver.class.getName() + " missing";
        }
        return null;
    }

    public static String getMetaData(Context ctx, String name) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // Android stores numeric meta-data values as numbers, so String.valueOf turns them
            // into text, for example the integer 12345 into "12345".
            return data == null || data.get(name) == null ? null : String.valueOf(data.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void showErrorNotification(Context ctx, String title, String msg) {
        show(ctx, 0x5A504E, builder(ctx).setContentTitle(title).setContentText(msg)
                .setSmallIcon(android.R.drawable.stat_notify_error).build());
    }

    /** Marks the service started and connects to the push server. */
    public static void markServiceStarted(Context ctx) {
        TagManager.connect(ctx);
    }

    /** Quiet hours as TagManager.setNoDisturbTime stored them; empty when never set. */
    public static HashMap<String, Integer> getNoDisturbTime() {
        HashMap<String, Integer> time = new HashMap<>();
        SharedPreferences prefs = appCtx == null ? null : getPrefs(appCtx);
        for (String key : new String[]{"startHour", "startMinute", "endHour", "endMinute"}) {
            // Only keys that were stored are added, so callers tell "never set" from a stored zero
            // by the map's size.
            if (prefs != null && prefs.contains(key)) {
                time.put(key, prefs.getInt(key, 0));
            }
        }
        return time;
    }

    public static void setNoDisturbStatus(Context ctx, boolean status) {
        getPrefs(ctx).edit().putBoolean("noDisturb", status).apply();
    }

    public static boolean getNoDisturbStatus() {
        // False before init or when the flag was never stored.
        return appCtx != null && getPrefs(appCtx).getBoolean("noDisturb", false);
    }

    /** True while quiet hours are on and the time of day lies in [start, end), across midnight too. */
    static boolean isNoDisturbNow() {
        HashMap<String, Integer> time = getNoDisturbTime();
        // Fewer than four entries means part of the range was never stored, and the unboxing below
        // needs all four.
        if (!getNoDisturbStatus() || time.size() < 4) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int start = time.get("startHour") * 60 + time.get("startMinute");
        int end = time.get("endHour") * 60 + time.get("endMinute");
        // Times are minutes since midnight. For 22:00 to 07:00, start 1320 exceeds end 420, so the
        // wrapped branch applies: 23:30 (1410) and 06:59 (419) are quiet, while 07:00 (420) is
        // not. Equal start and end give an empty range that is never quiet.
        return start <= end ? minute >= start && minute < end : minute >= start || minute < end;
    }

    public static void setCertificateVerifyEnabled(boolean enabled) {
        certificateVerifyEnabled = enabled;
    }

    public static void setHeartbeatEnabled(boolean enabled) {
        heartbeatEnabled = enabled;
    }

    public static boolean isHeartbeatEnabled() {
        return heartbeatEnabled;
    }

    public static String getPushId(Context ctx) {
        return getPrefs(ctx).getString("pushId", null);
    }

    /** The device id this install registers with, made once. */
    public static String getA3id(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        String id = prefs.getString("a3id", null);
        // The id is made once and reused on later calls; apply writes it to disk in the
        // background.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("a3id", id).apply();
        }
        return id;
    }

    /** A PA push message carries an id and the channel it came from. */
    public static boolean isADRTypeMsg(JSONObject json) {
        // optString yields an empty string for a missing key, so an absent field and an empty
        // field both fail the check.
        return json != null && !TextUtils.isEmpty(json.optString("id")) && !TextUtils.isEmpty(json.optString("from"));
    }

    public static boolean isADRTypeMsg(Map<String, String> message) {
        return message != null && !TextUtils.isEmpty(message.get("id")) && !TextUtils.isEmpty(message.get("from"));
    }

    /** No Xiaomi channel is part of this app, so its keys have no user. */
    public static void setXMPushSetting(String key, String value) {
    }

    public static void setOPPushSetting(String key, String value) {
        OppoPushManager.getInstance().setPushKeys(key, value);
    }

    public static void setMZPushSetting(String key, String value) {
        MzPushManager.getInstance().setPushKeys(key, value);
    }

    /** Channel id and name of the push notifications (Android O and later). */
    public static void setONotificationChannel(String key, String value) {
        channelId = key;
        // Takes effect for notifications built after this call.
        channelName = value;
    }

    /** The number the next notifications carry; false when badges are ignored. */
    public static boolean setBadgeCount(Context ctx, int count) {
        // A negative count is refused. Zero is accepted and makes showNotification leave the
        // number off.
        if (ignoreBadge || count < 0) {
            return false;
        }
        badgeCount = count;
        return true;
    }

    public static void setIgnoreAllPush(boolean ignore) {
        ignoreAllPush = ignore;
    }

    public static boolean getIgnoreAllPush() {
        return ignoreAllPush;
    }

    public static void setIgnoreBadge(boolean ignore) {
        ignoreBadge = ignore;
    }

    /** Removes the push notifications shown, this SDK's and the vendor channels'. */
    public static void clearNotification(Context ctx) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only ids recorded by showNotification in this process are cancelled; the error
        // notification is not among them.
        for (Integer id : shownIds) {
            nm.cancel(id);
        }
        shownIds.clear();
        // Vendor notifications are cleared through each vendor's own manager, and only when that
        // vendor's check passes.
        if (MzPushManager.getInstance().isSupported(ctx)) {
            MzPushManager.getInstance().clearNotification(ctx);
        }
        if (a_2.c(ctx)) {
            OppoPushManager.getInstance().clearNotification(ctx);
        }
    }

    /** At most count notifications within duration ms; count 0 means no limit. */
    public static synchronized void setLimitNotifyCount(int count, long duration) {
        limitCount = count;
        limitDuration = duration;
        // Clearing the recorded times starts the new limit from zero, so earlier notifications do
        // not count against it.
        shownTimes.clear();
    }

    public static void setEnableLocation(boolean enable) {
        enableLocation = enable;
    }

    public static boolean isEnableLocation() {
        return enableLocation;
    }

    /** Copies the JSON fields of the "ex" extra into a new intent. */
    public static Intent parseMsgFromIntent(Intent intent) {
        Intent result = new Intent();
        try {
            // A missing or malformed "ex" extra throws here; the error is logged and the intent
            // comes back without extras.
            JSONObject json = new JSONObject(intent.getStringExtra("ex"));
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Every value becomes a string extra: numbers become their text, and nested
                // objects or arrays become their JSON text.
                result.putExtra(key, json.optString(key, ""));
            }
        } catch (Exception e) {
            PALog.error(TAG, "parseMsgFromIntent error : " + e.toString());
        }
        return result;
    }

    /**
     * Shows a message as a notification unless it asks for none, quiet hours are on or the limit is
     * reached. Returns the notification id, or -1.
     */
    public static int showNotification(Context ctx, JSONObject msg) {
        // The gates run in this order so that a silent message, or one that falls in quiet hours,
        // does not use up a rate-limit slot.
        if (!msg.optBoolean("notify", true) || isNoDisturbNow() || !takeLimitSlot()) {
            return -1;
        }
        // Equal message ids give the same notification id, so a repeat replaces the earlier
        // notification instead of adding another.
        int id = msg.optString("id").hashCode();
        Notification.Builder builder = builder(ctx).setContentTitle(msg.optString("title"))
                .setContentText(msg.optString("content")).setSmallIcon(android.R.drawable.stat_notify_chat)
                .setAutoCancel(true);
        if (badgeCount > 0) {
            builder.setNumber(badgeCount);
        }
        // Without it the notification gets no tap action.
        if (PushClickHelper.getInstance().isEnabled()) {
            builder.setContentIntent(clickIntent(ctx, id, msg));
        }
        show(ctx, id, builder.build());
        shownIds.add(id);
        return id;
    }

    private static synchronized boolean takeLimitSlot() {
        long now = System.currentTimeMillis();
        // Drops times at least limitDuration old. Example: with a limit of 3 per 60000 ms and
        // shows at 0, 10000 and 20000, a call at 30000 finds three and refuses. A call at 60000
        // drops the one at 0 and is allowed.
        while (!shownTimes.isEmpty() && now - shownTimes.peekFirst() >= limitDuration) {
            shownTimes.pollFirst();
        }
        // With limitCount 0 every call passes, but the time is still recorded and then pruned on
        // later calls.
        if (limitCount > 0 && shownTimes.size() >= limitCount) {
            return false;
        }
        shownTimes.addLast(now);
        return true;
    }

    /** Opens the view the message's action names (see setCustomViews), else the app, with "ex". */
    private static PendingIntent clickIntent(Context ctx, int id, JSONObject msg) {
        JSONObject action = msg.optJSONObject("action");
        Class view = PushSettingManager.getCustomView(action == null ? null : action.optString("view"));
        // Fallback order: the custom view named by the action, then the app's launch activity,
        // then a bare intent for the package.
        Intent intent = view != null ? new Intent(ctx, view) : ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent == null) {
            intent = new Intent().setPackage(ctx.getPackageName());
        }
        // Needed to start an activity from outside an activity's task, as a notification tap does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JSONObject ex = msg.optJSONObject("ex");
        if (ex != null) {
            intent.putExtra("ex", ex.toString());
        }
        // Using the notification id as the request code keeps each notification's PendingIntent
        // separate. FLAG_UPDATE_CURRENT replaces the extras when a message with the same id is
        // shown again. FLAG_IMMUTABLE exists from Android M onward.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getActivity(ctx, id, intent, flags);
    }

    private static Notification.Builder builder(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists keeps the user's settings for it, so
            // repeating this for every notification does not reset them.
            nm.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
            return new Notification.Builder(ctx, channelId);
        }
        return new Notification.Builder(ctx);
    }

    private static void show(Context ctx, int id, Notification notification) {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    /** POSTs a JSON body to the push server and returns its JSON answer. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        // The path is appended directly to the base address, with no separator added.
        HttpURLConnection conn = (HttpURLConnection) new URL(MapServiceHelper.getService("papush", DEFAULT_SERVER) + path).openConnection();
        if (conn instanceof HttpsURLConnection && !certificateVerifyEnabled) {
            ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String host, SSLSession session) {
                    return true;
                }
            });
        }
        // Connect and read each give up after 10 seconds by throwing to the caller.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The body is sent as UTF-8, and the stream is closed before the response is read.
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // For status 400 and above the error stream is read, so the server's error JSON is still
        // parsed and returned.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // getErrorStream can return null; then nothing is read, and parsing the empty text
            // throws JSONException.
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }
}
