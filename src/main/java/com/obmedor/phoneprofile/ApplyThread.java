package com.obmedor.phoneprofile;

import android.app.Activity;

/** Waits about 100 ms for the brightness and Bluetooth change to take, then closes the activity. */
public class ApplyThread extends Thread {
	private Activity activity;

	public ApplyThread(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			sleep(100);
		} catch (Exception e) {
		}
		activity.finish();
	}
}
