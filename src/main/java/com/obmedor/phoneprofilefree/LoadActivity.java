/*
 * Opens PhoneProfileActivity from the shared phoneprofile package as soon as it is created, then
 * closes itself.
 */
package com.obmedor.phoneprofilefree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obmedor.phoneprofile.PhoneProfileActivity;

public class LoadActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    startActivity(new Intent(this, PhoneProfileActivity.class));
	    // Finishing right away keeps this empty activity off the back stack, so Back never returns
	    // to it.
	    finish();
	}
}
