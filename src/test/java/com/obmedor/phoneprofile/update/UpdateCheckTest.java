/*
 * Runs the update check end to end in Robolectric: from Settings' check-update entry through
 * UpdateActivity, and at start-up through LoadActivity and PhoneProfileActivity, against
 * UpdateHost serving feed files on a local port. The app reaches that host because the test sets
 * http.proxyHost and http.proxyPort, which Java's URL connections follow; the finally block stops
 * the server and clears both. The check runs on a background thread, so results are awaited by
 * idling the main looper and sleeping in bounded loops. The second test drives the helper's prompt
 * activity directly and checks that each way out clears update_flag.
 */
package com.obmedor.phoneprofile.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.obmedor.Utility.update.UpdateHelper;
import com.obmedor.phoneprofile.PhoneProfileActivity;
import com.obmedor.phoneprofile.PreferencesActivity;
import com.obmedor.phoneprofile.UpdateActivity;
import com.obmedor.phoneprofilefree.LoadActivity;
import com.obmedor.phoneprofilefree.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import updatehost.UpdateHost;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * The store page that a positive button should open, compared by its data string.
	 */
	static final String STORE = "market://details?id=com.obmedor.phoneprofilefree";

	@Test
	public void updateCheckFromSettingsAndAtStart() throws Exception {
		// a check that an earlier test of this JVM left running ends first: Update runs one at a time
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("Update$updateTask"))
				t.join();
		// Runs whatever that ended thread posted to the main looper before the state below is set.
		ShadowLooper.idleMainLooper();
		Context app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// offline: "check update" in Settings gives the no-network toast
		cm.setActiveNetworkInfo(null);
		// clickCheckUpdate opens a new PreferencesActivity each time and returns the intent it
		// started, which must target UpdateActivity.
		Intent check = clickCheckUpdate();
		assertEquals(UpdateActivity.class.getName(), check.getComponent().getClassName());
		Robolectric.buildActivity(UpdateActivity.class, check).setup();
		// The toast is already shown once setup returns, so it is read without waiting.
		assertEquals(app.getString(R.string.update_network), ShadowToast.getTextOfLatestToast());

		// A connected Wi-Fi network lets the check go on and fetch the feed.
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Port 0 lets the system choose a free port, read back through getAddress.
		HttpServer host = UpdateHost.start(0, new File("stubs/updatehost"));
		// Plain HTTP requests now go to the local server as a proxy; it answers by path alone, so
		// the host in the feed address does not matter.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + host.getAddress().getPort());
		try {
			// the stand-in's feed (1.1) is newer than the manifest's 1.0: the dialog; OK asks for the store page
			Robolectric.buildActivity(UpdateActivity.class, clickCheckUpdate()).setup();
			// The dialog comes from the background check, so waitForDialog polls for up to about
			// 30 seconds.
			AlertDialog dialog = waitForDialog();
			assertEquals("New version v1.1", shadowOf(dialog).getTitle().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling runs the work the click posted before the started activity is read from the
			// application's shadow.
			ShadowLooper.idleMainLooper();
			Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals(STORE, store.getDataString());

			// the same version at the app's start (auto update on by default): "up to date"
			host.stop(0);
			// The first server is stopped and replaced by one serving a temporary folder whose
			// feed names version 1.0, the same as the manifest's.
			File dir = Files.createTempDirectory("feed").toFile();
			new File(dir, "newversion").mkdir();
			Files.write(new File(dir, "newversion/update_phoneprofilefree.xml").toPath(),
					"<update><updateinfo><version>1.0</version><url>u</url></updateinfo></update>".getBytes());
			host = UpdateHost.start(0, dir);
			// The new server has a new port, so the proxy port is set again.
			System.setProperty("http.proxyPort", "" + host.getAddress().getPort());
			Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
			PhoneProfileActivity main = Robolectric.buildActivity(PhoneProfileActivity.class,
					shadowOf(load).getNextStartedActivity()).setup().get();
			ListView list = (ListView) main.findViewById(R.id.profilesList);
			String upToDate = app.getString(R.string.update_uptodate);
			// Waits up to 3000 rounds of 10 ms for both the list adapter and the up-to-date toast,
			// idling the looper each round so posted results are shown.
			for (int i = 0; i < 3000 && (list.getAdapter() == null || !upToDate.equals(ShadowToast.getTextOfLatestToast())); i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
			assertEquals(upToDate, ShadowToast.getTextOfLatestToast());
			// Update.info keeps the parsed feed, here the 1.0 the temporary file gives.
			assertEquals("1.0", Update.info.version);
		} finally {
			// Stops whichever server is current and clears the proxy, so later tests in this JVM
			// connect directly.
			host.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void updatePromptOffersTheVersionOrClearsTheFlag() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The action the prompt answers with its dialog; any other action makes it forget the
		// update and close at once, as the third round below shows.
		String action = "com.obmedor.phoneprofilefree.show_update_dialog";
		// versionName is static and fills the dialog message.
		UpdateHelper.versionName = "1.1";
		// OK asks for the store page and closes
		Activity prompt = Robolectric.buildActivity(com.obmedor.Utility.update.UpdateActivity.class, new Intent(action)).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Phone Profile v1.1\n\nDownload the new version now?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(STORE, shadowOf(prompt).getNextStartedActivity().getDataString());
		assertTrue(prompt.isFinishing());
		// Cancel, Back (the dialog's cancel) and another action each forget the update and close
		for (int way = 0; way < 3; way++) {
			// The flag is set again each round, so contains returning false shows that this round
			// cleared it.
			prefs.edit().putBoolean("update_flag", true).commit();
			// Rounds 0 and 1 use the prompt action and leave through Cancel and cancel(); round 2
			// uses another action and clicks nothing.
			prompt = Robolectric.buildActivity(com.obmedor.Utility.update.UpdateActivity.class, new Intent(way < 2 ? action : "other")).setup().get();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (way == 0)
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			else if (way == 1)
				dialog.cancel();
			ShadowLooper.idleMainLooper();
			assertFalse(prefs.contains("update_flag"));
			assertTrue(prompt.isFinishing());
		}
	}

	/** Settings' "check update" entry, clicked; returns the intent it starts. */
	private static Intent clickCheckUpdate() {
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		ListView list = prefs.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Clicks the preference keyed check_update, handing performItemClick a row view built
			// by getView.
			if (item instanceof Preference && "check_update".equals(((Preference) item).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// The shadow records the click's startActivity instead of running it, so the intent is
		// returned for the caller to launch.
		return shadowOf(prefs).getNextStartedActivity();
	}

	private static AlertDialog waitForDialog() throws InterruptedException {
		// Polls up to 3000 times with 10 ms sleeps, about 30 seconds, idling the looper each time;
		// it returns null if no dialog appeared, which then fails the caller's asserts.
		for (int i = 0; i < 3000 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
