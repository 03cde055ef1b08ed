/*
 * Click handler that records the click with CrashTrail and opens the user agreement page in a
 * titled web screen; the address is the BuildConfig host plus "/userAgreement".
 */
package com.telravo.repairedoutside.activity;

import android.view.View;

import com.ixreza.agent.android.harvest.crash.CrashTrail;
import com.ixreza.agent.android.instrumentation.Instrumented;
import com.telravo.rapairedoutside.sdk.WebActivityBar;
import com.telravo.repairedoutside.BuildConfig;
import com.telravo.repairedoutside.R;

/**
 * Click handler; each click acts on the activity passed in.
 */
@Instrumented
class ProtocolClickListener implements View.OnClickListener {
    final LoginActivity activity ;

    ProtocolClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, LoginActivity.class);
        // The page and title are exactly those of ServiceClickListener, so both listeners open the
        // same user agreement.
        WebActivityBar.startWebActivityWithTitle(LoginActivity.getContext(this.activity),
                BuildConfig.OCFT_WEBVIEW_HOST_URL + "/userAgreement", this.activity.getString(R.string.login_service_title));
    }
}
