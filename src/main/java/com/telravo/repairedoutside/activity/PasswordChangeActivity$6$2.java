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
		if (PasswordChangeActivity.access$2900(this.task.activity) != null) {
			PasswordChangeActivity.access$2900(this.task.activity).cancel();
			PasswordChangeActivity.access$3000(this.task.activity).cancel();
		}
		PasswordChangeActivity.access$1800(this.task.activity, null);
		PasswordChangeActivity.access$2000(this.task.activity, null);
		PasswordChangeActivity.access$1500(this.task.activity, 0);
		TextView tvReceiveCode = PasswordChangeActivity.access$2800(this.task.activity);
		tvReceiveCode.setText(R.string.password_get_code);
		tvReceiveCode.setEnabled(true);
	}
}
