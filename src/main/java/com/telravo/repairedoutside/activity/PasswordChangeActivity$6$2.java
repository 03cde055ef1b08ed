package com.telravo.repairedoutside.activity;

import android.widget.TextView;

import com.telravo.repairedoutside.R;

class PasswordChangeActivity$6$2 implements Runnable {

	/**
	 * Holds the enclosing timer task rather than the activity itself.
	 */
	final PasswordChangeActivity$6 task;

	PasswordChangeActivity$6$2(PasswordChangeActivity$6 task) {
		this.task = task;
	}

	@Override
	public void run() {
		// The countdown is over: the timer stops and the code can be asked for again.
		if (PasswordChangeActivity.getTimer(this.task.activity) != null) {
			PasswordChangeActivity.getTimer(this.task.activity).cancel();
			PasswordChangeActivity.getTimerTask(this.task.activity).cancel();
		}
		PasswordChangeActivity.setTimer(this.task.activity, null);
		PasswordChangeActivity.setTimerTask(this.task.activity, null);
		PasswordChangeActivity.setTime(this.task.activity, 0);
		TextView tvReceiveCode = PasswordChangeActivity.getReceiveCodeView(this.task.activity);
		tvReceiveCode.setText(R.string.password_get_code);
		tvReceiveCode.setEnabled(true);
	}
}
