/*
 * Shows a prompt offering a newer version when started with an action ending in
 * show_update_dialog. Cancel, confirm and back-out each go to their own listener. Any other
 * action, or any exception, clears the stored update flag and closes the activity.
 */
package com.obmedor.Utility.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.obmedor.phoneprofilefree.R;

public class UpdateActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			// A missing action makes endsWith throw, and the catch below treats that like an
			// unknown action.
			if (intent.getAction().endsWith("show_update_dialog")) {
				
				String msgs = getString(R.string.app_name) + " v" + UpdateHelper.versionName + "\n\n";
				msgs = msgs + getString(R.string.prompt_download);
				new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.prompt_new)
					.setMessage(msgs)
					.setNegativeButton(R.string.cancel, new CancelClickListener(this))
					.setPositiveButton(R.string.ok, new ConfirmClickListener(this))
					.setOnCancelListener(new DismissListener(this))
					.show();
				
			} else {
				UpdateHelper.clearUpdateFlag(getApplicationContext());
				finish();
			}
		} catch (Exception e) {
			UpdateHelper.clearUpdateFlag(getApplicationContext());
			finish();
		}
	}
}
