package com.telravo.rapairedoutside.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The H5 container screen. singleTask: a later start re-enters the running screen (onNewIntent).
 */
public class WebActivity extends WebActivityBase {

    public static void startWebActivity(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
