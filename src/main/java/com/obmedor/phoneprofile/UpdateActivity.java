/*
 * Sets no layout: on creation it runs Update.CheckUpdate with the application context and then
 * finishes at once.
 */
package com.obmedor.phoneprofile;

import android.app.Activity;
import android.os.Bundle;

import com.obmedor.phoneprofile.update.Update;

public class UpdateActivity extends Activity {

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Update.CheckUpdate(getApplicationContext());
        
        finish();
    }
}
