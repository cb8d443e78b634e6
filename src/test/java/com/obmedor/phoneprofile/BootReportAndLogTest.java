/*
 * Robolectric tests that the boot broadcast reaches StartupReceiver and rearms the stored timer,
 * that Settings.loadSetting prints an install report only once online and afterwards a run report,
 * and that log.wirte appends timestamped lines which log.show echoes under the ObmedorUtility tag.
 * setUp calls StartApp.forgetStaticDaos before each test.
 */
package com.obmedor.phoneprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.obmedor.Utility.log;
import com.obmedor.phoneprofile.alarm.Alarm;
import com.obmedor.phoneprofile.profile.ProfileDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Boot, the install and run report, the log file. */
@RunWith(RobolectricTestRunner.class)
public class BootReportAndLogTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StartApp.forgetStaticDaos();
	}

	@Test
	public void bootCompletedSchedulesTheTimerAgain() throws Exception {
		Settings.loadSetting(app); // the first start makes the built-in profiles
		new ProfileDAO(app).updateEnabled(6, 1); // their Work timer, as the device kept it
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// No alarm is scheduled before boot, so the one checked afterwards can only come from the
		// boot handling.
		assertNull(alarms.peekNextScheduledAlarm());

		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// First checks that the manifest routes BOOT_COMPLETED to StartupReceiver.
		assertEquals(StartupReceiver.class.getName(), app.getPackageManager()
				.queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
		app.sendBroadcast(boot);
		// Runs the queued broadcast on the main looper so the receiver has finished before the
		// alarm is read.
		ShadowLooper.idleMainLooper();
		Alarm work = new ProfileDAO(app).getProfileByID(6).getAlarm();
		// The trigger time must equal what the stored Work alarm calculates itself, so the check
		// does not depend on the current time.
		assertEquals(work.calculateAlarm().getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	/** Starts as PhoneProfileActivity does and returns what the native stand-in printed. */
	private String start(boolean online) throws Exception {
		// Sets the active Wi-Fi network connected or disconnected to match online.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online
						? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, online));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures System.out while loadSetting runs, since the report text is printed there; the
		// finally block restores it even if loading throws.
		System.setOut(new PrintStream(printed, true));
		try {
			Settings.loadSetting(app);
			// Output can come from threads whose class name starts with
			// com.obmedor.Utility.JNILIB, so each such thread is joined for up to 10 s before
			// capture stops.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().startsWith("com.obmedor.Utility.JNILIB")) t.join(10000);
			}
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void installReportOnceOnlineThenOneRunReportADay() throws Exception {
		// Offline, nothing is printed.
		assertEquals("", start(false));
		// Clears the default preferences before the first online start, which must then report
		// action=install.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		assertTrue(start(true).startsWith("ObmedorUtility report: action=install oemid=oem-placeholder"));
		// The next start prints a run report and the one after it prints nothing.
		assertTrue(start(true).startsWith("ObmedorUtility report: action=run"));
		assertEquals("", start(true));
	}

	@Test
	public void logAppendsTimestampedLinesAndShowsThem() throws Exception {
		log.wirte(app, "first");
		log.wirte(app, "second");
		List<String> lines = Files.readAllLines(app.getFileStreamPath("log.txt").toPath());
		assertEquals(2, lines.size());
		// The first line must be a timestamp of the form dd/dd dd:dd:dd, then space, colon, space
		// and the message.
		assertTrue(lines.get(0), lines.get(0).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d : first"));
		assertTrue(lines.get(1), lines.get(1).endsWith(" : second"));

		ShadowLog.clear();
		log.show(app);
		List<String> shown = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ObmedorUtility")) {
			shown.add(item.msg);
		}
		// log.show must log exactly the file's lines, in order, under the ObmedorUtility tag.
		assertEquals(lines, shown);
	}
}
