package com.obmedor.Utility.update;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The update prompt cancelled (Back): forgets the pending update and closes the screen.
 */
public class DismissListener implements DialogInterface.OnCancelListener {
	private Activity activity;

	public DismissListener(Activity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		UpdateHelper.clearUpdateFlag(activity.getApplicationContext());
		activity.finish();
	}
}
