/*
 * Robolectric tests of the export and import screens, driven through their dialogs, and of
 * ApplyActivity. Export writes the profile file; importing it adds the saved profiles to the
 * current ones or, with checkClean ticked, replaces them, and a missing file gives the failure
 * toast without touching the database. The answer helper idles the main looper until the worker
 * thread's message finishes the activity. The apply test checks that the brightness and Bluetooth
 * extras take effect and that the activity closes by itself.
 */
package com.obmedor.phoneprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofile.profile.ProfileDAO;
import com.obmedor.phoneprofilefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportImportApplyTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Builds an unsaved profile; only timer profiles get an alarm, with time 1230 and enabled 1,
	 * which the last import check reads back.
	 */
	private static Profile profile(String name, int type, int brightness) {
		Profile pf = new Profile();
		pf.setName(name);
		pf.setType(type);
		pf.setBrightensVal(brightness);
		if (type == Profile.TYPE.TIMER) pf.setAlarm(1230, 0x7F, 1);
		return pf;
	}

	/**
	 * Sorting makes the assertions independent of the order findByAll returns, while duplicate
	 * names stay visible.
	 */
	private static String names(ProfileDAO dao) {
		List<String> names = new ArrayList<String>();
		for (Profile pf : dao.findByAll()) names.add(pf.getName());
		Collections.sort(names);
		return names.toString();
	}

	/** Starts the screen, answers its dialog (ticking checkClean if asked) and waits for it to close. */
	private static Activity answer(Class<? extends Activity> screen, int button, boolean clean)
			throws InterruptedException {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (clean) dialog.findViewById(R.id.checkClean).performClick();
		dialog.getButton(button).performClick();
		// The result arrives as a message on the main looper, so the loop idles it and sleeps 10
		// ms, up to about 5 s in all, until the activity is finishing.
		for (int i = 0; i < 500 && !a.isFinishing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(a.isFinishing());
		return a;
	}

	@Test
	public void exportThenImportAddsOrReplacesProfiles() throws Exception {
		ProfileDAO dao = new ProfileDAO(ctx);
		dao.saveProfile(profile("Work", Profile.TYPE.TIMER, 40));
		dao.saveProfile(profile("Home", 0, 70));
		ExportConfirmListener.getFile().delete();
		StartApp.forgetStaticDaos();
		// Cancel writes nothing: the file was deleted above and must still be missing.
		answer(ProfileExportActivity.class, DialogInterface.BUTTON_NEGATIVE, false);
		assertFalse(ExportConfirmListener.getFile().exists());

		answer(ProfileExportActivity.class, DialogInterface.BUTTON_POSITIVE, false);
		assertEquals("Profiles exported", ShadowToast.getTextOfLatestToast());
		assertTrue(ExportConfirmListener.getFile().exists());

		// After export, Home is deleted and Other added, so an import without clean restores Home,
		// keeps Other and adds a second Work beside the existing one.
		dao.deleteProfileByName("Home");
		dao.saveProfile(profile("Other", 0, 10));
		answer(ProfileImportActivity.class, DialogInterface.BUTTON_POSITIVE, false);
		assertEquals("Profiles imported", ShadowToast.getTextOfLatestToast());
		assertEquals("[Home, Other, Work, Work]", names(dao));
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Import calls Alarms.setNextAlert, so the enabled Work timers leave an alarm scheduled.
		assertNotNull(Shadows.shadowOf(am).getNextScheduledAlarm());

		// With checkClean ticked the current profiles are deleted first, leaving exactly the two
		// exported ones.
		answer(ProfileImportActivity.class, DialogInterface.BUTTON_POSITIVE, true);
		assertEquals("[Home, Work]", names(dao));
		for (Profile pf : dao.findByAll()) {
			// Field values must survive the Parcel round trip: brightness 40 and 70, and Work's
			// alarm time and enabled flag.
			assertEquals(pf.getName().equals("Work") ? 40 : 70, pf.getBrightensVal());
			if (pf.getName().equals("Work")) {
				assertEquals(1230, pf.getAlarm().getTime());
				assertEquals(1, pf.getAlarm().getEnabled());
			}
		}
	}

	@Test
	public void importWithoutFileFailsAndChangesNothing() throws Exception {
		ProfileDAO dao = new ProfileDAO(ctx);
		dao.saveProfile(profile("Home", 0, 70));
		ExportConfirmListener.getFile().delete();
		// Cancel with the box ticked deletes nothing; OK then fails on opening the missing file,
		// which happens before deleteAll, so Home remains.
		answer(ProfileImportActivity.class, DialogInterface.BUTTON_NEGATIVE, true);
		answer(ProfileImportActivity.class, DialogInterface.BUTTON_POSITIVE, true);
		assertEquals("Import failed", ShadowToast.getTextOfLatestToast());
		assertEquals("[Home]", names(dao));
	}

	@Test
	public void applySetsBrightnessAndBluetoothThenCloses() throws Exception {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// Change 1 must leave Bluetooth on and change 2 off, read from the default adapter after
		// setup.
		for (int change = 1; change <= 2; change++) {
			Intent intent = new Intent(ctx, ApplyActivity.class)
					.putExtra("screenBrightness", 0.3f).putExtra("changeBluetooth", change);
			Activity a = Robolectric.buildActivity(ApplyActivity.class, intent).setup().get();
			// The screenBrightness extra must be applied to the window's layout attributes.
			assertEquals(0.3f, a.getWindow().getAttributes().screenBrightness, 0.001f);
			assertEquals(change == 1, bt.isEnabled());
			// The activity closes after a delay, so this polls for up to about 5 s.
			for (int i = 0; i < 500 && !a.isFinishing(); i++) Thread.sleep(10);
			assertTrue(a.isFinishing());
		}
	}
}
