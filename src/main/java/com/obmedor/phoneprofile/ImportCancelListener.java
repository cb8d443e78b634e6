package com.obmedor.phoneprofile;

import android.app.Activity;
import android.content.DialogInterface;

public class ImportCancelListener implements DialogInterface.OnClickListener {
	private Activity activity;

	public ImportCancelListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
