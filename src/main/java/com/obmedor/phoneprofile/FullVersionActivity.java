/*
 * Calls Preference.getFullVersion with this activity as the context, then finishes at once without
 * showing any layout.
 */
package com.obmedor.phoneprofile;

import android.app.Activity;
import android.os.Bundle;

import com.obmedor.phoneprofile.preferenc.Preference;

public class FullVersionActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preference.getFullVersion(this);
		finish();
	}

}
