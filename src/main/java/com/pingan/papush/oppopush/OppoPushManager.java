/*
 * Connects the shared push base class to the oppo channel SDK. getInstance creates one instance on
 * first use. startService checks the context and both keys, runs initPush, stores the listener,
 * and then hands the keys to the SDK along with a callback that saves the registration id.
 * parseMsgFromIntent copies the JSON fields of the "ex" extra into string extras on a new intent.
 */
package com.pingan.papush.oppopush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcssdk.a_2;
import com.heytap.mcssdk.c.b;
import com.pingan.papush.base.BasePushManager;
import com.pingan.papush.base.PALog;
import com.pingan.papush.base.PushListener;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * @Description oppo push manager
 */
public class OppoPushManager extends BasePushManager {

    private static OppoPushManager instance = null;
    private final static String TAG = "PAPush.OppoPushManager";

    public static OppoPushManager getInstance() {
        if (instance == null) {
            instance = new OppoPushManager("oppo");
        }
        return instance;
    }

    public OppoPushManager(String channelName) {
        super(channelName);
    }

    @Override
    public boolean isSupported(Context ctx) {
        return a_2.c(ctx);
    }

    @Override
    public void startService(final Context ctx, final PushListener listener) {
        // A null context or an empty key returns before initPush, so neither the listener nor a
        // registration is set up.
        if (ctx == null) {
            return;
        }
        if (TextUtils.isEmpty(pushKey1) || TextUtils.isEmpty(pushKey2)) {
            PALog.debug(TAG, "empty key no exec startService..." + pushKey1 + ":" + pushKey2);
            return;
        }

        PALog.debug(TAG, channel + " startService.");
        initPush(ctx.getApplicationContext());
        this.listener = listener;
        a_2.a().a(ctx.getApplicationContext(), pushKey1, pushKey2, new b() {
            @Override
            public void onRegister(int code, String rid) {
                super.onRegister(code, rid);
                PALog.debug(TAG, code + " startService onRegister = " + rid);
                // Only code 0 saves rid; any other code is only logged, so this path leaves any
                // stored id unchanged.
                if (code == 0) {
                    saveRegId(rid);
                }
            }
        });
    }

    @Override
    public String getChannel() {
        return "oppo";
    }

    @Override
    protected String getLogTag() {
        return TAG;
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
            // If the extra is absent or is not a JSON object, the exception is logged and an empty
            // intent is returned.
            JSONObject json = new JSONObject(extra);
            Iterator it = json.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                result.putExtra(key, json.optString(key, ""));
            }
        } catch (Exception e) {
            PALog.error(TAG, "parseMsgFromIntent error : " + e.toString());
        }

        return result;
    }
}
