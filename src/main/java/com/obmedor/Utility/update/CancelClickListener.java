package com.obmedor.Utility.update;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel of the update prompt: forgets the pending update and closes the screen.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
	private Activity activity;

	public CancelClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		UpdateHelper.clearUpdateFlag(activity.getApplicationContext());
		activity.finish();
	}
}
