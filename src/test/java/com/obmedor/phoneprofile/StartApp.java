package com.obmedor.phoneprofile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofilefree.LoadActivity;
import com.obmedor.phoneprofilefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): opens the app as the launcher does, LoadActivity and then the screen it
 * starts, and prints what that screen shows. Run alone with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws InterruptedException {
		PhoneProfileActivity main = openMain();
		System.out.println("screen: " + main.getClass().getSimpleName());
		System.out.println("title: " + ((TextView) main.findViewById(R.id.app_title)).getText());
		System.out.println("header: " + ((TextView) main.findViewById(R.id.textNow)).getText());
		ListView list = (ListView) main.findViewById(R.id.profilesList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Profile pf = (Profile) list.getAdapter().getItem(i);
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("row " + (i + 1) + ": "
					+ ((TextView) row.findViewById(R.id.profile_name)).getText()
					+ "  " + pf.getDescription(main));
		}
	}

	/** LoadActivity, then the screen it starts, with its list loaded. */
	static PhoneProfileActivity openMain() throws InterruptedException {
		Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		Intent next = Shadows.shadowOf(load).getNextStartedActivity();
		PhoneProfileActivity main = (PhoneProfileActivity) Robolectric
				.buildActivity(PhoneProfileActivity.class, next).setup().visible().get();
		ListView list = (ListView) main.findViewById(R.id.profilesList);
		// the list is loaded by an AsyncTask, whose result reaches the main looper
		for (int i = 0; i < 3000 && list.getAdapter() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return main;
	}
}
