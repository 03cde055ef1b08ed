/*
 * Click handler for the remember-account checkbox: it leaves a CrashTrail breadcrumb for each
 * click, then clears LoginCache's stored account when the box ends up unchecked.
 */
package com.telravo.repairedoutside.activity;

import android.view.View;
import android.widget.CheckBox;

import com.ixreza.agent.android.harvest.crash.CrashTrail;
import com.ixreza.agent.android.instrumentation.Instrumented;
import com.telravo.repairedoutside.login.LoginCache;

@Instrumented
class RememberAccountClickListener implements View.OnClickListener {
    final LoginActivity activity ;

    RememberAccountClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Runs before the state check, so checked and unchecked clicks are both traced.
        CrashTrail.getInstance().onClickEventEnter(v, LoginActivity.class);
        // Unchecking forgets the remembered account at once.
        if (!((CheckBox) v).isChecked()) {
            // Null removes the stored key, so getAccount returns null on the next start.
            LoginCache.getInstance().setAccount(null);
        }
    }
}
