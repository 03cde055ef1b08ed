package com.pingan.papush.base;

import android.content.Context;
import android.content.Intent;

import com.pingan.papush.push.util.PushUtils;

/**
 * One vendor push channel: its keys, its start, and the registration id it gets.
 */
public abstract class BasePushManager {
    protected String pushKey1;
    protected String pushKey2;
    protected PushListener listener;
    protected String channel;
    private Context context;

    public BasePushManager(String channelName) {
        this.channel = channelName;
    }

    public abstract boolean isSupported(Context ctx);

    public abstract void startService(Context ctx, PushListener listener);

    public abstract String getChannel();

    protected abstract String getLogTag();

    public abstract Intent parseMsgFromIntent(Intent intent);

    public void clearNotification(Context ctx) {
    }

    /** The vendor's two keys (appId/appKey or appKey/appSecret). */
    public void setPushKeys(String key1, String key2) {
        this.pushKey1 = key1;
        this.pushKey2 = key2;
    }

    /** Keeps the context that saveRegId stores the id with. */
    public void initPush(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Stores the vendor registration id and hands it to the listener. */
    protected void saveRegId(String regId) {
        PALog.debug(getLogTag(), getChannel() + " saveRegId " + regId);
        if (context != null) {
            PushUtils.getPrefs(context).edit().putString("regid_" + getChannel(), regId).apply();
        }
        if (listener != null) {
            listener.onRegister(getChannel(), regId);
        }
    }
}
