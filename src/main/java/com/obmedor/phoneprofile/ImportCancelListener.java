package com.obmedor.phoneprofile;

import android.app.Activity;

/** Closes the import screen, as ExportCancelListener closes the export screen. */
public class ImportCancelListener extends ExportCancelListener {
	public ImportCancelListener(Activity activity) {
		super(activity);
	}
}
