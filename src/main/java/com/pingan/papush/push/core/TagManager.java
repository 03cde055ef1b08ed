/*
 * Runs the PA push client from static state. init resets listeners and connection, then starts the
 * supported vendor channels, whose tokens reach the server through vendorListener. connect
 * registers the device when no push id is stored and, if enabled, starts a repeating heartbeat
 * that polls the server and rebroadcasts each waiting message inside the app. The base receiver
 * turns those broadcasts into onMessage, which feeds the receiver listeners, shows the
 * notification and then feeds the notification listeners. Tag, style, ignore and uid calls forward
 * to PushSettingManager.
 */
package com.pingan.papush.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pingan.papush.base.BasePushManager;
import com.pingan.papush.base.PALog;
import com.pingan.papush.base.PushListener;
import com.pingan.papush.mzpush.MzPushManager;
import com.pingan.papush.oppopush.OppoPushManager;
import com.pingan.papush.push.net.CustomerPushSetCallback;
import com.pingan.papush.push.service.PushNotificationListener;
import com.pingan.papush.push.service.PushReceiverListener;
import com.pingan.papush.push.task.PushSettingManager;
import com.pingan.papush.push.task.TaskScheduler;
import com.pingan.papush.push.task.ThreadGuard;
import com.pingan.papush.push.util.PushUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;

/**
 * Core of the PA push SDK: the connection to the push server (registration and heartbeat), the
 * vendor channels, the base receiver that hands messages to the listeners, and the device settings.
 */
public class TagManager {
    private static final String TAG = "PAPush.TagManager";
    /**
     * Action of the in-app broadcast that tick sends for each fetched message and that the base
     * receiver listens for.
     */
    public static final String ACTION_MESSAGE = "android.papush.action.intent.MESSAGE";
    /** Server answer for a push id it does not know: the device registers again. */
    public static final int CODE_UNKNOWN_DEVICE = 1003;
    /**
     * Milliseconds between heartbeats: 30000 ms, so about two polls a minute while enabled.
     */
    private static final long HEARTBEAT_INTERVAL = 30000;

    private static volatile Context ctx;
    /**
     * Set by connect and cleared by init; setHeartbeat refuses to start ticking while it is false.
     */
    private static boolean connected;
    private static ScheduledFuture<?> heartbeat;
    private static BroadcastReceiver baseReceiver;
    /** Entries {listener, priority}, lower priority first. */
    private static final List<Object[]> receiverListeners = new CopyOnWriteArrayList<>();
    /**
     * Same {listener, priority} entries as receiverListeners; copy-on-write lets onMessage iterate
     * while listeners are added or removed.
     */
    private static final List<Object[]> notificationListeners = new CopyOnWriteArrayList<>();

    /**
     * Passed to every started vendor channel; it forwards each new vendor registration id to the
     * server as a channel and token pair.
     */
    private static final PushListener vendorListener = new PushListener() {
        @Override
        public void onRegister(final String channel, final String regId) {
            JSONObject body = new JSONObject();
            try {
                body.put("channel", channel).put("token", regId);
            } catch (Exception e) {
                return;
            }
            // Before registration the token goes with the registration itself.
            if (ctx != null && PushUtils.getPushId(ctx) != null) {
                // Sent without a callback; a token that arrives before a push id exists is picked
                // up by register from the regid_ preferences instead.
                PushSettingManager.send(ctx, "/token", body, null, null);
            }
        }
    };

    /** Fresh state for this context: no listeners, no connection; the vendor channels start. */
    public static synchronized void init(Context context) {
        // Unregisters the receiver through the old context before ctx is replaced;
        // registerReceiver has to be called again afterwards to get messages.
        if (ctx != null) {
            unRegisterBaseReceiver(ctx);
        }
        ctx = context.getApplicationContext();
        receiverListeners.clear();
        notificationListeners.clear();
        // Stops any running heartbeat; with connected false, a setHeartbeat before the next
        // connect does nothing.
        cancelHeartbeat();
        connected = false;
        // ThreadGuard is ready exactly when a push id is already stored; otherwise register opens
        // it once the server answers.
        ThreadGuard.setReady(PushUtils.getPushId(ctx) != null);
        initPush(ctx);
    }

    /** Starts each vendor channel the device supports. */
    public static void initPush(Context context) {
        // initPush can run without init, so ctx is filled only when still unset, never replaced.
        if (ctx == null) {
            ctx = context.getApplicationContext();
        }
        for (BasePushManager manager : new BasePushManager[]{MzPushManager.getInstance(), OppoPushManager.getInstance()}) {
            // Each supported channel gets the context before startService, since saveRegId stores
            // the id only once initPush has set it.
            if (manager.isSupported(context)) {
                manager.initPush(context);
                manager.startService(context, vendorListener);
            }
        }
    }

    public static synchronized void registerReceiver(Context context) {
        // A second call is a no-op; the same receiver stays until unRegisterBaseReceiver clears
        // it.
        if (baseReceiver != null) {
            return;
        }
        baseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                onMessage(receiverContext, intent.getStringExtra("msg"));
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_MESSAGE);
        // From API 33 the receiver is registered not exported, so only broadcasts from this app,
        // such as tick's package-bound ones, arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(baseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(baseReceiver, filter);
        }
    }

    public static synchronized void unRegisterBaseReceiver(Context context) {
        if (baseReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(baseReceiver);
            } catch (IllegalArgumentException e) {
                PALog.error(TAG, "base receiver was registered elsewhere");
            }
            baseReceiver = null;
        }
    }

    /** Registers with the push server if needed and keeps the heartbeat as PushUtils says. */
    public static synchronized void connect(Context context) {
        ctx = context.getApplicationContext();
        // Set before setHeartbeat, whose guard would otherwise return without ticking.
        connected = true;
        if (PushUtils.isHeartbeatEnabled()) {
            setHeartbeat(ctx, true);
        } else {
            // Heartbeat off: one non-polling tick that only registers the device if no push id is
            // stored, and fetches nothing.
            TaskScheduler.schedule(tickTask(false), 0);
        }
    }

    /** On: a heartbeat now and then every interval, each fetching the waiting messages. Off: none. */
    public static synchronized void setHeartbeat(Context context, boolean enabled) {
        // Cancelling first means repeated calls or an on, off, on sequence leave at most one
        // repeating task.
        cancelHeartbeat();
        if (!connected || !enabled) {
            return;
        }
        // The immediate tick makes the first poll happen now instead of one interval later.
        TaskScheduler.schedule(tickTask(true), 0);
        heartbeat = TaskScheduler.repeat(tickTask(true), HEARTBEAT_INTERVAL);
    }

    private static void cancelHeartbeat() {
        if (heartbeat != null) {
            heartbeat.cancel(false);
            heartbeat = null;
        }
    }

    private static Runnable tickTask(final boolean poll) {
        return new Runnable() {
            @Override
            public void run() {
                tick(poll);
            }
        };
    }

    private static void tick(boolean poll) {
        // Reads ctx once so the whole tick works with one context even if init replaces it
        // meanwhile.
        final Context context = ctx;
        try {
            String pushId = PushUtils.getPushId(context);
            if (pushId == null) {
                pushId = register(context);
            }
            // Stops here when registration failed or the tick is a non-polling one.
            if (pushId == null || !poll) {
                return;
            }
            JSONObject res = PushUtils.post("/heartbeat", new JSONObject().put("pushId", pushId));
            // The server does not know this id: the stored id is removed, ThreadGuard closed and
            // the device registers again; messages of this answer are not delivered.
            if (res.optInt("code") == CODE_UNKNOWN_DEVICE) {
                PushUtils.getPrefs(context).edit().remove("pushId").commit();
                ThreadGuard.setReady(false);
                register(context);
                return;
            }
            JSONArray messages = res.optJSONArray("messages");
            // A missing messages array means zero iterations; a malformed entry throws, ends the
            // loop and is logged by the catch below.
            for (int i = 0; messages != null && i < messages.length(); i++) {
                final Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName())
                        .putExtra("msg", messages.getJSONObject(i).toString());
                // Each message becomes one broadcast to this package, sent from the main thread;
                // the base receiver hands its msg extra to onMessage.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.sendBroadcast(intent);
                    }
                });
            }
        } catch (Exception e) {
            // Network and JSON failures end only this tick; a repeating heartbeat tries again on
            // the next one.
            PALog.error(TAG, "heartbeat error " + e);
        }
    }

    /** Registers the device (with the vendor tokens it has) and stores the push id it gets. */
    private static String register(Context context) throws Exception {
        JSONObject tokens = new JSONObject();
        // Only channels with a stored regid_ entry, written by the vendor's saveRegId, add a
        // token; none leaves an empty tokens object.
        for (String channel : new String[]{"mz", "oppo"}) {
            String token = PushUtils.getPrefs(context).getString("regid_" + channel, null);
            if (token != null) {
                tokens.put(channel, token);
            }
        }
        JSONObject body = new JSONObject().put("appId", PushUtils.getMetaData(context, PushUtils.META_APP_ID))
                .put("appKey", PushUtils.getMetaData(context, PushUtils.META_APP_KEY))
                .put("deviceId", PushUtils.getA3id(context)).put("tokens", tokens)
                .put("location", PushUtils.isEnableLocation());
        JSONObject res = PushUtils.post("/register", body);
        // An answer without a code counts as -1, so only an explicit code 0 with a pushId yields
        // an id.
        String pushId = res.optInt("code", -1) == 0 ? res.optString("pushId", null) : null;
        if (pushId == null) {
            PALog.error(TAG, "register failed " + res);
            return null;
        }
        // Calls let through now send on this same thread, so after the id is stored.
        ThreadGuard.setReady(true);
        // commit writes synchronously, so getPushId on this thread sees the id as soon as register
        // returns.
        PushUtils.getPrefs(context).edit().putString("pushId", pushId).commit();
        PALog.info(TAG, "registered pushId=" + pushId);
        return pushId;
    }

    /** A message from the server: to the receiver listeners, then shown, then to the notification listeners. */
    static void onMessage(Context context, String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // A message not of the ADR type, or any message while all pushes are ignored, reaches
            // no listener and shows nothing.
            if (!PushUtils.isADRTypeMsg(json) || PushUtils.getIgnoreAllPush()) {
                return;
            }
            // Listeners run in ascending priority; one that throws stops the rest and the
            // notification, as the catch covers the whole method.
            for (Object[] entry : receiverListeners) {
                ((PushReceiverListener) entry[0]).onMessage(msg);
            }
            int id = PushUtils.showNotification(context, json);
            // -1 means no notification was shown, so notification listeners are called only for a
            // shown one, with its id.
            if (id != -1) {
                for (Object[] entry : notificationListeners) {
                    ((PushNotificationListener) entry[0]).onNotification(id, msg);
                }
            }
        } catch (Exception e) {
            PALog.error(TAG, "onMessage error " + e);
        }
    }

    public static void setDebugMode(Context context, boolean isDebug) {
        PALog.setDebugMode(isDebug);
    }

    /** Stores quiet hours where PushUtils.getNoDisturbTime reads them. */
    public static void setNoDisturbTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        // For example 22, 0, 7, 30 stores quiet hours 22:00 to 07:30; apply writes in the
        // background.
        PushUtils.getPrefs(context).edit().putInt("startHour", startHour).putInt("startMinute", startMinute)
                .putInt("endHour", endHour).putInt("endMinute", endMinute).apply();
    }

    public static void addReceiverListener(PushReceiverListener listener, int priority) {
        add(receiverListeners, listener, priority);
    }

    public static void removeReceiverListener(PushReceiverListener listener) {
        remove(receiverListeners, listener);
    }

    public static void clearReceiverListener() {
        receiverListeners.clear();
    }

    public static void addNotificationListener(PushNotificationListener listener, int priority) {
        add(notificationListeners, listener, priority);
    }

    public static void removeNotificationListener(PushNotificationListener listener) {
        remove(notificationListeners, listener);
    }

    public static void clearNotificationListener() {
        notificationListeners.clear();
    }

    private static synchronized void add(List<Object[]> list, Object listener, int priority) {
        // Removing first makes re-adding a listener move it to its new priority rather than list
        // it twice.
        remove(list, listener);
        int i = 0;
        // Insertion goes after every entry with priority <= the new one, so equal priorities keep
        // their adding order: adding 5 to [1, 5, 5] puts it at index 3.
        while (i < list.size() && (Integer) list.get(i)[1] <= priority) {
            i++;
        }
        list.add(i, new Object[]{listener, priority});
    }

    private static void remove(List<Object[]> list, Object listener) {
        // Matches by identity; the copy-on-write list iterates a snapshot, so removing inside the
        // loop does not disturb the walk.
        for (Object[] entry : list) {
            if (entry[0] == listener) {
                list.remove(entry);
            }
        }
    }

    /** Adds the tags (those already set stay). */
    public static void setTag(Context context, String[] tags) {
        setTag(context, null, tags);
    }

    public static void setTag(Context context, CustomerPushSetCallback callback, String[] tags) {
        // Cached form: if the stored tag set already holds all the tags, the callback succeeds
        // with no request.
        PushSettingManager.update(context, "tags", "add", tags, callback, true);
    }

    /** Messages to these tags come without a tray notification. */
    public static void addNoPushMsgStyle(Context context, CustomerPushSetCallback callback, String[] tags) {
        PushSettingManager.update(context, "styles", "add", tags, callback, true);
    }

    public static void removeNoPushMsgStyle(Context context, CustomerPushSetCallback callback, String[] tags) {
        PushSettingManager.update(context, "styles", "remove", tags, callback, true);
    }

    public static void setIgnorePush(Context context, boolean ignore) {
        setIgnorePush(context, ignore, null);
    }

    /** While ignored, the server keeps no messages for this device. */
    public static void setIgnorePush(Context context, boolean ignore, CustomerPushSetCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("ignore", ignore);
        } catch (Exception e) {
            return;
        }
        // Always sent; sendNow adds the stored push id and fails with CODE_NOT_REGISTERED when
        // there is none.
        PushSettingManager.send(context, "/ignore", body, callback, null);
    }

    public static void uploadUid(Context context, String papushid, String uid, CustomerPushSetCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // The given pushId is sent as is; sendNow adds the stored id only when the body has
            // none.
            body.put("pushId", papushid).put("uid", uid);
        } catch (Exception e) {
            return;
        }
        PushSettingManager.send(context, "/uid", body, callback, null);
    }
}
