package com.telravo.repairedoutside.activity;

import android.view.View;

import com.ixreza.agent.android.harvest.crash.CrashTrail;
import com.ixreza.agent.android.instrumentation.Instrumented;

/**
 * Click listener that keeps its activity referenced for as long as the listener itself is held.
 */
@Instrumented
class PasswordChangeActivity$10 implements View.OnClickListener {

	final PasswordChangeActivity activity;

	PasswordChangeActivity$10(PasswordChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, PasswordChangeActivity.class);
		PasswordChangeActivity.togglePassword(this.activity);
	}
}
