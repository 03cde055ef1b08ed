/*
 * Click listener that records the click through CrashTrail and then has
 * LoginActivity.openPasswordChange act on the captured activity.
 */
package com.telravo.repairedoutside.activity;

import android.view.View;

import com.ixreza.agent.android.harvest.crash.CrashTrail;
import com.ixreza.agent.android.instrumentation.Instrumented;

/**
 * Click handler bound to a single activity instance for its whole life.
 */
@Instrumented
class ForgotPasswordClickListener implements View.OnClickListener {
    final LoginActivity activity ;

    ForgotPasswordClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The breadcrumb is recorded first, so it exists even if the following call throws.
        CrashTrail.getInstance().onClickEventEnter(v, LoginActivity.class);
        LoginActivity.openPasswordChange(this.activity);
    }
}
