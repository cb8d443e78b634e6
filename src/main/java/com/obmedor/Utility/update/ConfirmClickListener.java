package com.obmedor.Utility.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK of the update prompt: asks to view this package's store page, then closes the screen.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
	private Activity activity;

	public ConfirmClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			String url = "market://details?id=" + activity.getPackageName();
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
		}
		activity.finish();
	}
}
