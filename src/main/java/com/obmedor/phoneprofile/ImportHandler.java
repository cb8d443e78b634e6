package com.obmedor.phoneprofile;

import android.app.Activity;

import com.obmedor.phoneprofilefree.R;

/** Shows the outcome of the import (msg.what) and closes the screen. */
public class ImportHandler extends ExportHandler {
	public ImportHandler(Activity activity) {
		super(activity, R.string.import_done, R.string.import_failed);
	}
}
