package com.telravo.repairedoutside.activity;

import android.view.View;

import com.ixreza.agent.android.instrumentation.Instrumented;

/**
 * Click handler; acts on the activity captured at construction.
 */
@Instrumented
class LoginActivity$19 implements View.OnClickListener {
    final LoginActivity activity ;

    LoginActivity$19(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public native void onClick(View v);
}
