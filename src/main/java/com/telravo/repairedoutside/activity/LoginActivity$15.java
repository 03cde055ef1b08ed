package com.telravo.repairedoutside.activity;

import android.view.View;

import com.ixreza.agent.android.instrumentation.Instrumented;

/**
 * Click handler; each click acts on the activity passed in.
 */
@Instrumented
class LoginActivity$15 implements View.OnClickListener {
    final LoginActivity activity ;

    LoginActivity$15(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public native void onClick(View v);
}
