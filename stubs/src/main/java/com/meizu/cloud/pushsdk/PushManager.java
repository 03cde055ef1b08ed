package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the Meizu (Flyme) push SDK's PushManager, with the members the app calls.
 * register gives this install one push id and keeps it; switchPush keeps the switch.
 */
public class PushManager {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mzpush_standin", Context.MODE_PRIVATE);
    }

    public static void register(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || getPushId(context) != null) {
            return;
        }
        prefs(context).edit().putString("pushId", "MZ" + UUID.randomUUID().toString().replace("-", "")).commit();
    }

    public static String getPushId(Context context) {
        return prefs(context).getString("pushId", null);
    }

    public static void switchPush(Context context, String appId, String appKey, String pushId, boolean on) {
        if (pushId != null && pushId.equals(getPushId(context))) {
            prefs(context).edit().putBoolean("switch", on).commit();
        }
    }

    /** The stand-in shows no notifications of its own, so there is none to clear. */
    public static void clearNotification(Context context) {
    }
}
