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
	public void run() {
		// Ticks on the timer thread; the screen is updated on the main thread.
		if (PasswordChangeActivity.getTime(this.activity) > 0) {
			this.activity.runOnUiThread(new PasswordChangeActivity$6$1(this));
		} else {
			this.activity.runOnUiThread(new PasswordChangeActivity$6$2(this));
		}
	}
}
