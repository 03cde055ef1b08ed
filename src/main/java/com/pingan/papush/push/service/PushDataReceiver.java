package com.pingan.papush.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pingan.papush.push.core.TagManager;

/**
 * Receives the heartbeat switch (action android.papush.action.intent.DATA, extra isHeartbeatEnabled)
 * and turns the heartbeat to the push server on or off.
 */
public class PushDataReceiver extends BroadcastReceiver {
    public static final String ACTION_DATA = "android.papush.action.intent.DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_DATA.equals(intent.getAction()) && intent.hasExtra("isHeartbeatEnabled")) {
            TagManager.setHeartbeat(context, intent.getBooleanExtra("isHeartbeatEnabled", true));
        }
    }
}
