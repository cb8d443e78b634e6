/*
 * Asks the user to confirm a profile export before it proceeds; both dialog listeners and the
 * handler field are created with this activity.
 */
package com.obmedor.phoneprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;

import com.obmedor.phoneprofilefree.R;

public class ProfileExportActivity extends Activity{
	Handler handler = new ExportHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiles_export);
	}

	@Override
	protected void onStart() {
		// Built in onStart, so the prompt appears again each time the activity returns to the
		// foreground.
		new AlertDialog.Builder(this)
			.setTitle(R.string.export_profiles)
			.setMessage(R.string.export_profiles_warning)
			.setNegativeButton(R.string.cancel, new ExportCancelListener(this))
			.setPositiveButton(R.string.ok, new ExportConfirmListener(this))
			.show();
		super.onStart();
	}
}
