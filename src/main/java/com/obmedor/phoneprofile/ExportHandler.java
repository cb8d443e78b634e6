/*
 * Receives the result code that the export or import worker thread sends and, on the thread that
 * owns the handler's looper, toasts the matching string resource and finishes the activity;
 * ImportHandler supplies other resources through the protected constructor.
 */
package com.obmedor.phoneprofile;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obmedor.phoneprofilefree.R;

/** Shows the outcome of the export (msg.what) and closes the screen. */
public class ExportHandler extends Handler {
	private Activity activity;

	private int done;
	private int failed;

	public ExportHandler(Activity activity) {
		this(activity, R.string.export_done, R.string.export_failed);
	}

	protected ExportHandler(Activity activity, int done, int failed) {
		this.activity = activity;
		this.done = done;
		this.failed = failed;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any what other than DONE, including an unknown code, shows the failure text.
		Toast.makeText(activity, msg.what == ExportConfirmListener.DONE ? done : failed,
				Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
