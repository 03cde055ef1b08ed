/*
 * Records a click through CrashTrail, then hides the soft keyboard of the captured activity.
 */
package com.telravo.repairedoutside.activity;

import android.view.View;

import com.ixreza.agent.android.harvest.crash.CrashTrail;
import com.ixreza.agent.android.instrumentation.Instrumented;
import com.telravo.rapairedoutside.sdk.base.KeyboardUtil;

/**
 * Click handler; acts on the activity captured at construction.
 */
@Instrumented
class LogoClickListener implements View.OnClickListener {
    final LoginActivity activity ;

    LogoClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, LoginActivity.class);
        // getCurrentFocus returns the view that has focus in the activity's window, or null when
        // no view has focus.
        KeyboardUtil.hideKeyboard(this.activity, this.activity.getCurrentFocus());
    }
}
