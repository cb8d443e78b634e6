package com.obmedor.phoneprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmedor.phoneprofile.alarm.Alarm;
import com.obmedor.phoneprofile.alarm.Alarms;
import com.obmedor.phoneprofile.location.Local;
import com.obmedor.phoneprofile.location.Locations;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofilefree.LoadActivity;
import com.obmedor.phoneprofilefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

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

	/**
	 * Alarm, Alarms, Local and Locations keep a ProfileDAO in a static field, made with the first
	 * context they see. A device starts the app in a new process; here the statics outlive each
	 * test, whose application and database are new, so they are dropped as a new process would.
	 */
	public static void forgetStaticDaos() {
		for (Class<?> c : new Class<?>[] { Alarm.class, Alarms.class, Local.class, Locations.class }) {
			ReflectionHelpers.setStaticField(c, "pfdao", null);
		}
	}

	/** Intents cross processes as parcels: the far side gets copies, as on a device. */
	public static Intent copy(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		copy.setExtrasClassLoader(Profile.class.getClassLoader());
		return copy;
	}

	/** LoadActivity, then the screen it starts, with its list loaded. */
	static PhoneProfileActivity openMain() throws InterruptedException {
		forgetStaticDaos();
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
