/*
 * Applies the float extra "screenBrightness" to this activity's window, keeping the current value
 * if the extra is absent, then finishes the activity from a background thread after about 100 ms.
 */
package com.obmedor.phoneprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

public class ChangeBrightensActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent=getIntent();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.screenBrightness = intent.getFloatExtra("screenBrightness", lp.screenBrightness);
		this.getWindow().setAttributes(lp);

		Thread thread=new Thread(){
			public void run() {
				try {
					sleep(100);
				} catch (Exception e) {
				}
				finish();
				super.run();
			};
		};
		thread.start();
	}
}
