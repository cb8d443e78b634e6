package com.obmedor.phoneprofile;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obmedor.phoneprofilefree.R;

/** Shows the outcome of the import (msg.what) and closes the screen. */
public class ImportHandler extends Handler {
	private Activity activity;

	public ImportHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Toast.makeText(activity, msg.what == ImportConfirmListener.DONE ? R.string.import_done
				: R.string.import_failed, Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
