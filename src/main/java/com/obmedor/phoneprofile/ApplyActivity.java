/*
 * Applies profile settings passed as intent extras: it overrides this window's screen brightness,
 * optionally switches Bluetooth, then hands the remaining work to ApplyThread.
 */
package com.obmedor.phoneprofile;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.obmedor.phoneprofilefree.R;

public class ApplyActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change);
		try{
			Intent intent = getIntent();
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			// Defaults to the current value, so a missing extra keeps the brightness as it is;
			// negative values are never applied.
			layout.screenBrightness = intent.getFloatExtra("screenBrightness", layout.screenBrightness);
			if (layout.screenBrightness>=0) {
				getWindow().setAttributes(layout);
			}
			// 1 turns Bluetooth on, 2 turns it off, 0 leaves it unchanged
			int bSwitch = intent.getIntExtra("changeBluetooth", 0);			
			// BluetoothAdapter exists only from API level 5, hence the check for versions above
			// DONUT.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT){
				if (bSwitch!=0){
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					if (bSwitch==1){
						adapter.enable();
					}
					else if (bSwitch==2){
						adapter.disable();
					}
				}
			}
		}catch (Exception e){	
		}
		
		// Started outside the try, so it runs even when a step above throws.
		new ApplyThread(this).start();
	}

}
