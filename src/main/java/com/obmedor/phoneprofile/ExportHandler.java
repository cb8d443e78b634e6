package com.obmedor.phoneprofile;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obmedor.phoneprofilefree.R;

/** Shows the outcome of the export (msg.what) and closes the screen. */
public class ExportHandler extends Handler {
	private Activity activity;

	public ExportHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Toast.makeText(activity, msg.what == ExportConfirmListener.DONE ? R.string.export_done
				: R.string.export_failed, Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
