/*
 * One Robolectric scenario follows a location profile end to end: it is added through the main
 * screen's Add button, the profile editor and LocalPreferenceActivity, with coordinates filled
 * from a simulated GPS fix, then saved and read back from the database. It then checks the
 * effects: an alarm about five minutes ahead, LocationService started, an ongoing notification, a
 * notification offering the full version when a fix falls within the saved distance, and the alarm
 * starting the service again. Switching the profile off and on, and editing it into a manual
 * profile, must cancel or restore the scheduled checks. The static helpers click rows, pick dialog
 * items and feed fixes, idling the main looper after each.
 */
package com.obmedor.phoneprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obmedor.phoneprofile.location.LocalAlarmReceiver;
import com.obmedor.phoneprofile.location.LocationService;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofile.profile.ProfileDAO;
import com.obmedor.phoneprofilefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationProfileTest {
	/**
	 * The test point in decimal degrees, built from degrees, minutes and seconds so the pickers
	 * must show 116 23 29 and 39 54 27 back.
	 */
	static final double LON = 116 + 23 / 60d + 29 / 3600d, LAT = 39 + 54 / 60d + 27 / 3600d;

	@Test
	public void locationProfileIsAddedCheckedAndOffersTheFullVersion() throws Exception {
		PhoneProfileActivity main = StartApp.openMain();
		Context ctx = main.getApplicationContext();
		click((AdapterView<?>) main.findViewById(R.id.gridButton), 0); // Add
		Intent toEditor = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity editor = Robolectric.buildActivity(ProfilePreferenceActivity.class, toEditor).setup().get();
		ListView prefs = (ListView) editor.findViewById(R.id.preferenceList);
		// Clicks each editor row whose preference type is 9; the dialog it opens is answered with
		// item 2 below.
		for (int i = 0; i < prefs.getCount(); i++)
			if (((com.obmedor.phoneprofile.preferenc.Preference) prefs.getItemAtPosition(i)).getType() == 9)
				click(prefs, i);
		choose(2); // type Location
		click((AdapterView<?>) editor.findViewById(R.id.gridButton), 1); // Next
		Intent toLocal = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(LocalPreferenceActivity.class.getName(), toLocal.getComponent().getClassName());
		Activity local = Robolectric.buildActivity(LocalPreferenceActivity.class, toLocal).setup().visible().get();
		ListView rows = (ListView) local.findViewById(R.id.preferenceList);

		click(rows, 1); // the location row: LocationDialog
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		View lon = dlg.findViewById(R.id.lonPicker), lat = dlg.findViewById(R.id.latPicker);
		// The longitude degree picker of a new profile starts at 00, and one increment click must
		// show 01.
		assertEquals("00", pick(lon, R.id.degree));
		lon.findViewById(R.id.degree).findViewById(R.id.increment).performClick();
		assertEquals("01", pick(lon, R.id.degree));
		assertEquals("N", pick(lat, R.id.direction));
		// Both the allowed-providers setting and GPS on the shadow LocationManager are set before
		// locate is pressed, so either source reports GPS on.
		android.provider.Settings.System.putString(ctx.getContentResolver(),
				android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		dlg.findViewById(R.id.btn_locate).performClick();
		// The fix must fill all four parts of each coordinate: about 116.3914 splits into 116, 23,
		// 29 and E.
		fix(lm, LAT, LON);
		assertEquals("116 23 29 E", pick(lon, R.id.degree) + " " + pick(lon, R.id.minute) + " "
				+ pick(lon, R.id.second) + " " + pick(lon, R.id.direction));
		assertEquals("39 54 27 N", pick(lat, R.id.degree) + " " + pick(lat, R.id.minute) + " "
				+ pick(lat, R.id.second) + " " + pick(lat, R.id.direction));
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Row 1 is read again after the dialog closes; its longitude text uses degree, minute and
		// second marks.
		View row = rows.getChildAt(1);
		assertEquals("116\u00b023'29\"E", ((TextView) row.findViewById(R.id.longitude)).getText().toString());
		((CheckBox) row.findViewById(R.id.checkbox)).performClick(); // place on
		click(rows, 2); choose(2); // every 5 minutes
		click(rows, 3); choose(2); // 300 m
		// Rows 6 to 12 set the seven day bits, which store as 127 (bits 0 to 6, per DaysOfWeek) in
		// the check below.
		for (int i = 6; i < 13; i++) click(rows, i); // every weekday
		click((AdapterView<?>) local.findViewById(R.id.gridButton), 1); // Save
		// Results are passed back by hand, first from the location screen to the editor, then from
		// the editor to the main screen.
		shadowOf(editor).receiveResult(toLocal, Activity.RESULT_OK, shadowOf(local).getResultIntent());
		shadowOf(main).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

		ListView list = (ListView) main.findViewById(R.id.profilesList);
		Profile pf = (Profile) list.getItemAtPosition(6);
		Profile stored = new ProfileDAO(ctx).getProfileByID(pf.getId());
		assertEquals(2, stored.getType());
		assertEquals(LON, stored.getLocal().getLongitude(), 1e-9);
		assertEquals(LAT, stored.getLocal().getLatitude(), 1e-9);
		// Time 2 and distance 2 are the item indexes chosen for every 5 minutes and 300 m, and
		// true comes from the place checkbox.
		assertEquals("2 2 127 true", stored.getLocal().getTime() + " " + stored.getLocal().getDistance()
				+ " " + stored.getLocal().getWeek() + " " + stored.getLocal().isEnabled());
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// The first check must be about 300000 ms, five minutes, from now, allowing 5 s for the
		// test's own run time.
		assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 300000) < 5000);
		assertEquals(LocationService.class.getName(),
				shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
		ShadowNotificationManager nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		// Notification 1432 is checked again at the end, where switching the profile off must
		// remove it.
		assertTrue((nm.getNotification(1432).flags & Notification.FLAG_ONGOING_EVENT) != 0);

		runService(lm, LAT + 0.002, LON); // about 220 m away: inside 300 m
		// A fix inside the distance posts notification 2153, whose content intent opens
		// FullVersionActivity, which must then view the full package's store page.
		Notification free = nm.getNotification(2153);
		assertEquals(ctx.getString(R.string.free_version_dec), free.tickerText);
		Intent open = shadowOf(free.contentIntent).getSavedIntent();
		Activity full = Robolectric.buildActivity(FullVersionActivity.class, open).create().get();
		Intent store = shadowOf(full).getNextStartedActivity();
		assertEquals("market://details?id=com.obmedor.phoneprofile", store.getDataString());
		runService(lm, LAT + 0.1, LON); // 11 km away
		// A fix about 11 km away must leave that same notification object and the profile still
		// enabled.
		assertSame(free, nm.getNotification(2153));
		assertEquals(1, new ProfileDAO(ctx).getProfileByID(pf.getId()).getLocal().getEnabled());

		alarm = shadowOf(am).peekNextScheduledAlarm();
		// The next check is an alarm whose broadcast action is LOCATION_ALERT_ACTION; firing it
		// must start LocationService again.
		assertEquals(LocalAlarmReceiver.LOCATION_ALERT_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
		// Cleared first so the started service seen afterwards can only come from the fired alarm.
		shadowOf(main.getApplication()).clearStartedServices();
		shadowOf(am).fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		assertEquals(LocationService.class.getName(),
				shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());

		shadowOf(main).clickMenuItem(R.id.menu_switch);
		ShadowLooper.idleMainLooper();
		ToggleButton toggle = (ToggleButton) list.getAdapter().getView(6, null, list).findViewById(R.id.profile_enable);
		assertTrue(toggle.isChecked());
		// Switching off must cancel every scheduled alarm, remove notification 1432, stop
		// LocationService and store enabled 0.
		toggle.performClick();
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertNull(nm.getNotification(1432));
		assertEquals(LocationService.class.getName(),
				shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, new ProfileDAO(ctx).getProfileByID(pf.getId()).getLocal().getEnabled());

		// on again, then edited into a manual profile: its location checks stop
		toggle.performClick();
		// Switching on again schedules exactly one alarm; editing the profile to Manual must then
		// leave none.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 6, 6);
		choose(1); // Edit
		toEditor = shadowOf(main).getNextStartedActivityForResult().intent;
		editor = Robolectric.buildActivity(ProfilePreferenceActivity.class, StartApp.copy(toEditor)).setup().get();
		// Row 2 of the editor opens the type dialog here, answered with item 0.
		click((AdapterView<?>) editor.findViewById(R.id.preferenceList), 2);
		choose(0); // type Manual
		click((AdapterView<?>) editor.findViewById(R.id.gridButton), 1); // Save
		shadowOf(main).receiveResult(toEditor, Activity.RESULT_OK, StartApp.copy(shadowOf(editor).getResultIntent()));
		assertEquals(0, new ProfileDAO(ctx).getProfileByID(pf.getId()).getType());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	static void click(AdapterView<?> v, int pos) {
		// Builds the row view and performs an item click with it, then idles the main looper so
		// any dialog or started activity is ready.
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Clicks an item of the latest alert dialog by index and lets the resulting work run.
	 */
	static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	static String pick(View picker, int id) {
		// Reads the timepicker_input text inside the given part, the same id NumberPicker shows
		// its value in.
		return ((TextView) picker.findViewById(id).findViewById(R.id.timepicker_input)).getText().toString();
	}

	static void fix(LocationManager lm, double lat, double lon) {
		// The fix is stamped with the current time and handed to listeners registered on the
		// shadow LocationManager.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		ShadowLooper.idleMainLooper();
	}

	static void runService(LocationManager lm, double lat, double lon) {
		// A fresh LocationService registers for updates in onStartCommand, and the one fix fed
		// next goes to Locations.onLocationChange before the service stops itself.
		Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		fix(lm, lat, lon);
	}
}
