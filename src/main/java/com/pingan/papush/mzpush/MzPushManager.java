/*
 * Connects the shared push base class to the mz channel SDK and converts that SDK's messages into
 * this library's JSON and intent formats. getInstance builds one shared instance on first use
 * under double-checked locking. startService registers with the pushKey1 and pushKey2 held by the
 * base class, and hands any push id that is already available to saveRegId. parseMessage and
 * parseMsgFromIntent work independently of that flow: the first flattens an MzPushMessage into a
 * JSON string, and the second copies the JSON in an intent's "ex" extra into plain string extras.
 */
package com.pingan.papush.mzpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.pingan.papush.base.BasePushManager;
import com.pingan.papush.base.PALog;
import com.pingan.papush.base.PushListener;
import com.ixreza.agent.android.instrumentation.Instrumented;
import com.ixreza.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * @Description mz push manager
 */
@Instrumented
public class MzPushManager extends BasePushManager {

    /**
     * Volatile, so a thread that skips the lock in getInstance still sees a fully built instance.
     */
    private static volatile MzPushManager instance = null;
    private static final String TAG = "PAPush.MzPushManager";

    public static MzPushManager getInstance() {
        if (instance == null) {
            synchronized (MzPushManager.class) {
                if (instance == null) {
                    instance = new MzPushManager("mz");
                }
            }
        }
        return instance;
    }

    public MzPushManager(String channelName) {
        super(channelName);
    }

    @Override
    public boolean isSupported(Context ctx) {
        return MzSystemUtils.isMeizu(ctx);
    }

    @Override
    public void startService(Context ctx, PushListener listener) {
        PALog.debug(TAG, "pushKey1 = " + pushKey1 + ", pushKey2 = " + pushKey2);
        // Both keys are required; if either is empty, nothing is registered and the listener is
        // not stored.
        if (TextUtils.isEmpty(pushKey1) || TextUtils.isEmpty(pushKey2)) {
            return;
        }
        this.listener = listener;
        PushManager.register(ctx, pushKey1, pushKey2);
        // The id can still be empty just after register; push is switched on and the id saved only
        // when getPushId already returns a non-empty value.
        String pushId = PushManager.getPushId(ctx);
        if (!TextUtils.isEmpty(pushId)) {
            PushManager.switchPush(ctx, pushKey1, pushKey2, pushId, true);
            saveRegId(pushId);
        }
        PALog.debug(TAG, channel + " startService. pushId = " + pushId);
    }

    @Override
    public String getChannel() {
        return "mz";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void clearNotification(Context ctx) {
        PushManager.clearNotification(ctx);
    }

    /**
     * 解析Push消息
     * @param message
     * @return
     */
    public String parseMessage(MzPushMessage message, boolean appendSrc) {
        String result = null;
        // A null message gives null, not an empty JSON string.
        if (message == null) {
            return result;
        }
        JSONObject msg = new JSONObject();
        try {
            String title = message.getTitle();
            String content = message.getContent();
            String typeContent = message.getSelfDefineContentString();

            PALog.debug(TAG, "getMsg skipContent=" + message.toString());
            msg.putOpt("title", title);
            msg.putOpt("content", content);
            msg.putOpt("from", "mz");
            // The self-defined content must be a JSON object; for example, id 42 plus an action
            // string holding {"a":1}, with appendSrc true, adds id "42#@#mz" and action as the
            // object {"a":1} beside title, content and from "mz".
            if (!TextUtils.isEmpty(typeContent)) {
                JSONObject json = new JSONObject(typeContent);
                String id = json.optString("id");
                String action = json.optString("action");
                if (!TextUtils.isEmpty(id) && appendSrc) {
                    msg.putOpt("id", id + "#@#mz");
                }
                if (!TextUtils.isEmpty(action)) {
                    // A bad action or ex value is logged and left out, and the other fields are
                    // kept.
                    try {
                        msg.putOpt("action", new JSONObject(action));
                    } catch (Exception e) {
                        PALog.error(TAG, "action error=" + e.getMessage());
                    }
                }

                String ex = json.optString("ex");
                if (!TextUtils.isEmpty(ex)) {
                    try {
                        msg.putOpt("ex", new JSONObject(ex));
                    } catch (Exception e) {
                        PALog.error(TAG, "ex error=" + e.getMessage());
                    }
                }
            }
            result = JSONObjectInstrumentation.toString(msg);
        } catch (Exception e) {
            PALog.error(TAG, "getMsg error=" + e.getMessage());
            result = JSONObjectInstrumentation.toString(msg);
        }
        return result;
    }

    /**
     * Copies the JSON fields of the "ex" extra into a new intent.
     * @param intent
     * @return
     */
    @Override
    public Intent parseMsgFromIntent(Intent intent) {
        Intent result = new Intent();
        try {
            String extra = intent.getStringExtra("ex");
            // A null intent, or an "ex" extra that is missing or is not a JSON object, throws
            // here; the error is logged and the returned intent has no extras.
            JSONObject json = new JSONObject(extra);
            Iterator it = json.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                // Each value is stored as a string, so nested objects or arrays become their JSON
                // text.
                result.putExtra(key, json.optString(key, ""));
            }

        } catch (Exception e) {
            PALog.error(TAG, "parseMsgFromIntent error : " + e.toString());
        }

        return result;
    }
}
