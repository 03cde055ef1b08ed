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
	public native void run();
}
