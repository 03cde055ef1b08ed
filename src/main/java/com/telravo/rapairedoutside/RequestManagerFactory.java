package com.telravo.rapairedoutside;

import android.content.Context;

import com.bumptech.glide.e_2;

public final class RequestManagerFactory {
    public static AppRequestManager getRequestManager(Context context) {
        // Throws ClassCastException if the returned manager is not an AppRequestManager.
        return (AppRequestManager) e_2.b(context);
    }
}
