/*
 * Span tap handler that opens the privacy agreement page under the build's web host in
 * WebActivityBar, with the title taken from the login_agreement_title string.
 */
package com.telravo.repairedoutside.activity;

import com.telravo.rapairedoutside.sdk.WebActivityBar;
import com.telravo.rapairedoutside.sdk.base.dialog.ClickableColorSpan;
import com.telravo.repairedoutside.BuildConfig;
import com.telravo.repairedoutside.R;

/**
 * Span click listener; a tap on the span acts on this activity.
 */
class PrivacyLinkListener implements ClickableColorSpan.SpanClickListener {
    final LoginActivity activity ;

    PrivacyLinkListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSpanClick() {
        // Unlike the user-agreement listeners, this one calls startWebActivityWithUndo and passes
        // true as its last argument.
        WebActivityBar.startWebActivityWithUndo(LoginActivity.getContext(this.activity),
                BuildConfig.OCFT_WEBVIEW_HOST_URL + "/privacyAgreement", this.activity.getString(R.string.login_agreement_title), true);
    }
}
