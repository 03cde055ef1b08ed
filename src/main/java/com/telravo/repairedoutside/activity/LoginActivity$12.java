package com.telravo.repairedoutside.activity;

import android.view.View;

import com.ixreza.agent.android.instrumentation.Instrumented;

/**
 * Click handler bound to a single activity instance for its whole life.
 */
@Instrumented
class LoginActivity$12 implements View.OnClickListener {
    final LoginActivity activity ;

    LoginActivity$12(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public native void onClick(View v);
}
