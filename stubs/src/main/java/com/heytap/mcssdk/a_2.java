package com.heytap.mcssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcssdk.c.b;

import java.util.UUID;

/**
 * Stand-in for the OPPO (HeyTap) push SDK's push manager, under the short names the app calls:
 * c(Context) = push supported on this device, a() = the instance, a(ctx, appKey, appSecret, callback)
 * = register, answered through callback.onRegister(code, registerId): 0 with this install's id, or
 * -1 without keys.
 */
public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    public static boolean c(Context context) {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void a(Context context, String appKey, String appSecret, b callback) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(-1, null);
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("oppopush_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("registerId", null);
        if (id == null) {
            id = "OP" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registerId", id).commit();
        }
        callback.onRegister(0, id);
    }
}
