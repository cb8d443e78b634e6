/*
 * Drives the main screen's options menu and checks what each choice changes. Switch mode toggles
 * the Work timer row, which saves the row's enabled flag and schedules or cancels its alarm.
 * Settings hides and shows the ongoing notification, and About shows a title and closes. The
 * full-version offers start a store view, or a web page when only a browser can answer. Every test
 * starts from StartApp.openMain after setUp drops the static DAOs. A screen opened by a tap is
 * found through the shadow's next started intent and then built from that intent.
 */
package com.obmedor.phoneprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.ToggleButton;


import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofile.profile.ProfileDAO;
import com.obmedor.phoneprofilefree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** The main screen's menu and the full-version offers. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** The built-in "Work" timer row (the sixth) of a first start. */
	private static final int WORK = 5;

	/** Switches the Work row's toggle through switch mode, as the user does. */
	private static void clickWorkToggle(PhoneProfileActivity main) {
		ListView list = (ListView) main.findViewById(R.id.profilesList);
		// The adapter builds a fresh view for position WORK instead of reading a laid-out child,
		// so the toggle exists even if that row is off screen.
		ToggleButton toggle = (ToggleButton) list.getAdapter().getView(WORK, null, list)
				.findViewById(R.id.profile_enable);
		toggle.performClick();
		// Idling the main looper runs the work the toggle posted, so the DAO and alarm manager are
		// updated before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Before
	public void setUp() {
		// Static DAOs kept from an earlier test would point at that test's discarded database, so
		// clearing them keeps each test on its own data.
		StartApp.forgetStaticDaos();
	}

	/**
	 * Asserts that the next activity started by from is cls, then builds cls with that same
	 * intent, so any extras set by the caller reach the new screen.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	@Test
	public void switchModeTurnsTheTimerOffAndOn() throws Exception {
		PhoneProfileActivity main = StartApp.openMain();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		Profile work = (Profile) ((ListView) main.findViewById(R.id.profilesList)).getAdapter().getItem(WORK);
		// No alarm is pending before the first toggle, and one click then makes Work enabled, so
		// the built-in Work timer starts disabled.
		assertNull(alarms.peekNextScheduledAlarm());

		shadowOf(main).clickMenuItem(R.id.menu_switch);
		clickWorkToggle(main);
		assertTrue(new ProfileDAO(main).getProfileByID(work.getId()).isEnabled());
		// The trigger time must equal the Work alarm's own next occurrence, which shows the toggle
		// scheduled that alarm and not some other time.
		assertEquals(work.getAlarm().calculateAlarm().getTimeInMillis(),
				alarms.peekNextScheduledAlarm().triggerAtTime);

		// A second click disables the row and removes its pending alarm, which leaves nothing
		// scheduled.
		clickWorkToggle(main);
		assertFalse(new ProfileDAO(main).getProfileByID(work.getId()).isEnabled());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void settingsHideAndShowTheOngoingNotifications() throws Exception {
		PhoneProfileActivity main = StartApp.openMain();
		shadowOf(main).clickMenuItem(R.id.menu_switch);
		clickWorkToggle(main);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Enabling Work produces exactly one notification, and the settings step below hides and
		// restores it.
		assertEquals(1, shadowOf(nm).size());

		shadowOf(main).clickMenuItem(R.id.menu_setting);
		PreferencesActivity prefs = open(main, PreferencesActivity.class);
		ListView list = prefs.getListView();
		int row = 1; // the "notify" category, then show_going_notify
		// One click flips the checkbox preference: the stored value becomes false and the
		// notification is cancelled at once, without reopening main.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("show_going_notify", true));
		assertEquals(0, shadowOf(nm).size());

		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The default of false passed to getBoolean makes this pass only on a stored true, not on
		// the fallback.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("show_going_notify", false));
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void aboutShowsTheVersionAndOkCloses() throws Exception {
		PhoneProfileActivity main = StartApp.openMain();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		AboutActivity about = open(main, AboutActivity.class);
		assertEquals("Phone Profile Free v1.0", about.getTitle().toString());
		// Pressing OK finishes About, and isFinishing is how the test sees it.
		about.findViewById(R.id.button_ok).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void getFullRowAndFullVersionActivityOpenTheStoreOrWebPage() {
		String store = "market://details?id=com.obmedor.phoneprofile";
		// The editor gets a blank Profile and position 0 as extras, which is enough to lay out its
		// rows.
		Intent edit = new Intent().putExtra("profile", new Profile()).putExtra("position", 0);
		LocalPreferenceActivity local = Robolectric.buildActivity(LocalPreferenceActivity.class, edit)
				.setup().get();
		ListView list = (ListView) local.findViewById(R.id.preferenceList);
		int row = 4; // category, place, interval, radius, then "get full"
		// Tapping the get-full row starts an ACTION_VIEW on the store URI.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent view = shadowOf(local).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(store, view.getDataString());

		// FullVersionActivity starts the store view and finishes during setup, with no user input.
		Activity full = Robolectric.buildActivity(FullVersionActivity.class).setup().get();
		assertEquals(store, shadowOf(full).getNextStartedActivity().getDataString());
		assertTrue(full.isFinishing());

		// no store answers: the web page, in a browser
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, a started intent that no registered activity resolves fails.
		// Only a browser with an http VIEW filter is registered here, so the market URI goes
		// unanswered and the web address can resolve.
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
		ShadowPackageManager pm = shadowOf(local.getPackageManager());
		pm.addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		pm.addIntentFilterForActivity(browser, web);
		// A new FullVersionActivity is built because the earlier one has already finished.
		full = Robolectric.buildActivity(FullVersionActivity.class).setup().get();
		assertEquals("http://market.android.com/details?id=com.obmedor.phoneprofile",
				shadowOf(full).getNextStartedActivity().getDataString());
	}
}
