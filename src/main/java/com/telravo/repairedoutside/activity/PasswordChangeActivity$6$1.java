package com.telravo.repairedoutside.activity;

class PasswordChangeActivity$6$1 implements Runnable {

	/**
	 * Holds the enclosing timer task rather than the activity itself.
	 */
	final PasswordChangeActivity$6 task;

	PasswordChangeActivity$6$1(PasswordChangeActivity$6 task) {
		this.task = task;
	}

	@Override
	public native void run();
}
