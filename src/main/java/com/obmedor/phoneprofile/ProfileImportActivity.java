/*
 * Asks the user to confirm a profile import from a dialog holding a checkbox. The checkbox is
 * handed to the confirm listener together with this activity, and the handler field is also
 * created with the activity.
 */
package com.obmedor.phoneprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.obmedor.phoneprofilefree.R;

public class ProfileImportActivity extends Activity{
	Handler handler = new ImportHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiles_import);
	}

	@Override
	protected void onStart() {
		// The checkbox comes from this freshly inflated view, not the activity layout, and a new
		// one is made on every start.
		View view = LayoutInflater.from(this).inflate(R.layout.profiles_import_view, null, false);
		CheckBox checkClean = (CheckBox)view.findViewById(R.id.checkClean);
		new AlertDialog.Builder(this)
			.setView(view)
			.setTitle(R.string.import_profiles)
			.setNegativeButton(R.string.cancel, new ImportCancelListener(this))
			.setPositiveButton(R.string.ok, new ImportConfirmListener(this,checkClean))
			.show();
		super.onStart();
	}
}
