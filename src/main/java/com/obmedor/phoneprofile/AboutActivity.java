/*
 * Shows the about layout with the app icon in the title bar, titled with the free app name
 * followed by " v" and the installed version name. The OK button closes it.
 */
package com.obmedor.phoneprofile;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.obmedor.phoneprofilefree.R;

public class AboutActivity extends Activity implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.about);
		this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.icon);
		try {
			PackageInfo pi = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);

			// If the package lookup throws, the title keeps its default.
			this.setTitle(new StringBuilder().append(
					getString(R.string.app_name_free)).append(" v").append(
					pi.versionName).toString());
		} catch (Exception e) {
		}
		findViewById(R.id.button_ok).setOnClickListener(this);
	}

	public void onClick(View v) {
		finish();
	}
}
