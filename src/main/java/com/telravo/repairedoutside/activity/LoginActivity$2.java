package com.telravo.repairedoutside.activity;

import com.telravo.rapairedoutside.sdk.base.dialog.ClickableColorSpan;

/**
 * Span click listener; a tap on the span acts on this activity.
 */
class LoginActivity$2 implements ClickableColorSpan.SpanClickListener {
    final LoginActivity activity ;

    LoginActivity$2(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public native void a();
}
