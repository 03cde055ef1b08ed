package com.telravo.repairedoutside.activity;

import com.telravo.repairedoutside.R;

class PasswordChangeActivity$6$1 implements Runnable {

	/**
	 * Holds the enclosing timer task rather than the activity itself.
	 */
	final PasswordChangeActivity$6 task;

	PasswordChangeActivity$6$1(PasswordChangeActivity$6 task) {
		this.task = task;
	}

	@Override
	public void run() {
		PasswordChangeActivity.getReceiveCodeView(this.task.activity).setText(
				this.task.activity.getString(R.string.password_countdown, PasswordChangeActivity.countDown(this.task.activity)));
	}
}
