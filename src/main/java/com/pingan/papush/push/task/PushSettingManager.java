/*
 * Sends alias, tag and style changes to the push server on TaskScheduler's thread and mirrors the
 * last accepted values in the push preferences. Alias and set values are checked by PushValidator
 * on the caller's thread before anything is scheduled, and the cached forms compare the value a
 * change would produce with the stored one. sendNow adds the push id, posts, runs the caller's
 * onSuccess step and then reports to the callback, so the stored value changes only after code 0.
 * It also keeps the views a notification tap may open.
 */
package com.pingan.papush.push.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.pingan.papush.base.PALog;
import com.pingan.papush.push.net.CustomerPushSetCallback;
import com.pingan.papush.push.service.PushValidator;
import com.pingan.papush.push.util.PushUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings kept on the push server: alias, tags and no-push-message styles. The cached forms skip
 * the request when the last value the server accepted already matches; the NoCache forms always send.
 */
public class PushSettingManager {
    private static final String TAG = "PAPush.PushSettingManager";
    /** Answer code when a value breaks PushValidator's rule or the device has no push id yet. */
    public static final int CODE_INVALID = 1;
    /**
     * CODE_NOT_REGISTERED means no stored push id and CODE_NETWORK that the request threw; a
     * server failure passes the server's own code through instead.
     */
    public static final int CODE_NOT_REGISTERED = 2;
    public static final int CODE_NETWORK = 3;
    /**
     * A concurrent map, so it can be read on another thread while setCustomViews replaces its
     * contents.
     */
    private static final Map<String, Class> customViews = new ConcurrentHashMap<>();

    /** Views a notification tap may open, by the name in the message's action "view". */
    public static void setCustomViews(Context ctx, Map<String, Class> views) {
        // Clear then fill: a null map leaves no views at all.
        customViews.clear();
        if (views != null) {
            customViews.putAll(views);
        }
    }

    public static Class getCustomView(String name) {
        // ConcurrentHashMap rejects null keys, so a null name returns null instead of reaching
        // get.
        return name == null ? null : customViews.get(name);
    }

    public static void setAlias(Context ctx, String alias) {
        setAlias(ctx, alias, null);
    }

    public static void setAlias(Context ctx, String alias, CustomerPushSetCallback callback) {
        sendAlias(ctx, alias, callback, true);
    }

    public static void setAliasNoCache(Context ctx, String alias, CustomerPushSetCallback callback) {
        sendAlias(ctx, alias, callback, false);
    }

    /** overwrite replaces all tags with these, else adds them. */
    public static void tag(Context ctx, boolean overwrite, String[] tags) {
        update(ctx, "tags", overwrite ? "set" : "add", tags, null, true);
    }

    public static void removeTag(Context ctx, boolean noCache, CustomerPushSetCallback callback, String[] tags) {
        update(ctx, "tags", "remove", tags, callback, !noCache);
    }

    public static void clearTag(Context ctx, CustomerPushSetCallback callback) {
        update(ctx, "tags", "clear", new String[0], callback, true);
    }

    public static void setTagNoCache(Context ctx, boolean isDel, CustomerPushSetCallback callback, String[] tags) {
        update(ctx, "tags", isDel ? "remove" : "add", tags, callback, false);
    }

    public static void setNoPushMsgStyleNoCache(Context ctx, boolean isDel, CustomerPushSetCallback callback, String[] tags) {
        update(ctx, "styles", isDel ? "remove" : "add", tags, callback, false);
    }

    private static void sendAlias(final Context ctx, final String alias, final CustomerPushSetCallback callback, final boolean useCache) {
        // An invalid alias, null included, fails at once on the caller's thread, before any
        // scheduling.
        if (!PushValidator.checkValid(ctx, alias)) {
            fail(callback, CODE_INVALID, "invalid alias " + alias);
            return;
        }
        TaskScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences prefs = PushUtils.getPrefs(ctx);
                // Cached form: the same alias as the last accepted one succeeds without a request.
                if (useCache && alias.equals(prefs.getString("alias", null))) {
                    succeed(callback);
                    return;
                }
                JSONObject body = new JSONObject();
                try {
                    body.put("alias", alias);
                } catch (Exception e) {
                    fail(callback, CODE_INVALID, e.toString());
                    return;
                }
                sendNow(ctx, "/alias", body, callback, new Runnable() {
                    @Override
                    public void run() {
                        // The alias is stored only after the server answers code 0, so a failed
                        // send leaves the cache as it was for the next try.
                        prefs.edit().putString("alias", alias).commit();
                    }
                });
            }
        }, 0);
    }

    /**
     * Applies op (add, set, remove, clear) to the set named kind ("tags" or "styles") on the server.
     */
    public static void update(final Context ctx, final String kind, final String op, final String[] values, final CustomerPushSetCallback callback, final boolean useCache) {
        // Any invalid value fails the whole call; an empty array passes, which clearTag relies on.
        for (String value : values) {
            if (!PushValidator.checkValid(ctx, value)) {
                fail(callback, CODE_INVALID, "invalid value " + value);
                return;
            }
        }
        TaskScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences prefs = PushUtils.getPrefs(ctx);
                // Copied because the set SharedPreferences returns must not be modified; the key
                // is kind, so tags and styles cache separately.
                Set<String> cached = new HashSet<>(prefs.getStringSet(kind, new HashSet<String>()));
                // add and remove start from the cached set, set and clear from an empty one: with
                // cached {a, b}, remove [b] gives {a}, set [c] gives {c} and clear gives {}.
                final Set<String> wanted = new HashSet<>("add".equals(op) || "remove".equals(op) ? cached : new HashSet<String>());
                if ("remove".equals(op)) {
                    wanted.removeAll(Arrays.asList(values));
                } else {
                    wanted.addAll(Arrays.asList(values));
                }
                // Cached forms skip an unchanged result: with cached {a, b}, both add [a] and set
                // [a, b] succeed without a request.
                if (useCache && wanted.equals(cached)) {
                    succeed(callback);
                    return;
                }
                JSONObject body = new JSONObject();
                try {
                    // The server gets the op and the given values, not the computed set; the
                    // computed set only becomes the new cache.
                    body.put("op", op).put("values", new JSONArray(Arrays.asList(values)));
                } catch (Exception e) {
                    fail(callback, CODE_INVALID, e.toString());
                    return;
                }
                sendNow(ctx, "/" + kind, body, callback, new Runnable() {
                    @Override
                    public void run() {
                        prefs.edit().putStringSet(kind, wanted).commit();
                    }
                });
            }
        }, 0);
    }

    /** Sends body on the SDK's thread; see sendNow. */
    public static void send(final Context ctx, final String path, final JSONObject body, final CustomerPushSetCallback callback, final Runnable onSuccess) {
        TaskScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // Used for token, ignore and uid calls, which keep no cache.
                sendNow(ctx, path, body, callback, onSuccess);
            }
        }, 0);
    }

    /**
     * Sends body with the device's push id; the callback gets the server's answer, and onSuccess
     * runs first on success.
     */
    private static void sendNow(Context ctx, String path, JSONObject body, CustomerPushSetCallback callback, Runnable onSuccess) {
        try {
            // A body that already carries pushId keeps it.
            if (!body.has("pushId")) {
                String pushId = PushUtils.getPushId(ctx);
                if (pushId == null) {
                    fail(callback, CODE_NOT_REGISTERED, "no push id");
                    return;
                }
                body.put("pushId", pushId);
            }
            JSONObject res = PushUtils.post(path, body);
            // A missing code reads as -1 and counts as failure; the server's code and msg go to
            // the callback.
            int code = res.optInt("code", -1);
            if (code != 0) {
                fail(callback, code, res.optString("msg"));
                return;
            }
            if (onSuccess != null) {
                // Runs before the callback, so the cache already holds the new value when
                // onSuccess reports.
                onSuccess.run();
            }
            succeed(callback);
        } catch (Exception e) {
            PALog.error(TAG, path + " error " + e);
            // Any exception from the post or the JSON is reported as CODE_NETWORK with its text.
            fail(callback, CODE_NETWORK, e.toString());
        }
    }

    private static void succeed(CustomerPushSetCallback callback) {
        // A null callback is allowed everywhere; the result is then dropped.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static void fail(CustomerPushSetCallback callback, int code, String message) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }
}
