package com.telravo.repairedoutside.activity;

import android.view.View;

import com.ixreza.agent.android.instrumentation.Instrumented;

/**
 * Click handler holding its activity for the listener's lifetime.
 */
@Instrumented
class LoginActivity$18 implements View.OnClickListener {
    final LoginActivity activity ;

    LoginActivity$18(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public native void onClick(View v);
}
