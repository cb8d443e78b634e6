/*
 * Base AsyncTask that shows a non-cancelable indeterminate progress dialog while a subclass builds
 * a BaseAdapter in loadAdapter off the UI thread. It then hands the adapter to updateMainUIThread
 * on the UI thread and dismisses the dialog.
 */
package com.obmedor.phoneprofile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.obmedor.phoneprofilefree.R;

public abstract class AsycTaskProcess extends
		AsyncTask<Object, Void, BaseAdapter> {
	private ProgressDialog dialog;
	/**
	 * Cleared by onCancelled, so a cancelled task skips the UI update.
	 */
	private boolean update = true;

	public AsycTaskProcess(Context context) {
		this.dialog = new ProgressDialog(context);
		this.dialog.setMessage(context.getString(R.string.initializing));
		this.dialog.setIndeterminate(true);
		this.dialog.setCancelable(false);
	}

	public abstract BaseAdapter loadAdapter(Object... params);

	public abstract void updateMainUIThread(BaseAdapter adapter);

	protected void onPreExecute() {
		try {
			this.dialog.show();
		} catch (Exception e) {
		}
	}

	protected BaseAdapter doInBackground(Object... params) {
		return loadAdapter(params);
	}

	/**
	 * Runs on the UI thread; the dialog is dismissed only after updateMainUIThread returns.
	 */
	protected void onPostExecute(BaseAdapter adapter) {
		if (this.update) {
			try {
				updateMainUIThread(adapter);
				this.dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	protected void onCancelled() {
		super.onCancelled();
		this.update = false;
	}
}
