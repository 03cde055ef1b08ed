/*
 * Sends a login click through CrashTrail's click hook, then on to LoginActivity.login for the
 * activity given at construction.
 */
package com.telravo.repairedoutside.activity;

import android.view.View;

import com.ixreza.agent.android.harvest.crash.CrashTrail;
import com.ixreza.agent.android.instrumentation.Instrumented;

/**
 * Click handler bound to the activity given at construction.
 */
@Instrumented
class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity ;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, LoginActivity.class);
        // This is the same entry point that LoginEditorActionListener uses for the keyboard's done
        // action.
        LoginActivity.login(this.activity);
    }
}
