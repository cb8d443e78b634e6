package com.obmedor.Utility.update;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The update prompt cancelled (Back): forgets the pending update and closes the screen, as Cancel
 * does.
 */
public class DismissListener extends CancelClickListener implements DialogInterface.OnCancelListener {
	public DismissListener(Activity activity) {
		super(activity);
	}

	public void onCancel(DialogInterface dialog) {
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
