package com.telravo.repairedoutside.activity;

import java.util.TimerTask;

/**
 * As a java.util.Timer task, run() executes on the timer's background thread.
 */
class PasswordChangeActivity$6 extends TimerTask {

	final PasswordChangeActivity activity;

	PasswordChangeActivity$6(PasswordChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public native void run();
}
