package com.telravo.repairedoutside.activity;

/**
 * Runnable that keeps the splash activity referenced until the runnable is released.
 */
class SplashActivity$1 implements Runnable {

	final SplashActivity activity;

	SplashActivity$1(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Runs at most once: the flag is set before the hand-over, so a second run does nothing.
		if (SplashActivity.access$1500(activity)) {
			SplashActivity.access$1600(activity, true);
			SplashActivity.access$1800(activity);
		}
	}
}
