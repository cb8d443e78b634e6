/*
 * Adds a timer profile through three screens: main, the profile editor and the timer editor. It
 * then edits the built-in Work timer from its row, fires Work's alarm and checks the switch that
 * follows. Each for-result screen is opened with open, which builds whatever activity the intent
 * names. Each is closed with feedBack, which returns the finished screen's parcelled result to its
 * caller, innermost first. The tall-screen qualifier keeps every editor row laid out, so
 * getChildAt can reach rows by position. The alarm manager's next scheduled alarm shows which
 * timer is due at each stage.
 */
package com.obmedor.phoneprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import com.obmedor.phoneprofile.alarm.Alarm;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofile.profile.ProfileDAO;
import com.obmedor.phoneprofilefree.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A timer profile is added and a timer row edited; the alarm fires and switches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TimerProfileTest {

	@Test
	public void addedAndEditedTimersScheduleFireAndArmTheNext() throws Exception {
		PhoneProfileActivity main = StartApp.openMain();
		ListView list = (ListView) main.findViewById(R.id.profilesList);
		// Times are set relative to the current hour so they lie ahead, and % 24 wraps them; at
		// hour 23, for example, the added timer is 1:15.
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		// Add: type Timer, Next, then 15 past in two hours, enabled, Saturday and Sunday, Save
		click((AdapterView<?>) main.findViewById(R.id.gridButton), 0);
		IntentForResult toEditor = shadowOf(main).getNextStartedActivityForResult();
		Activity editor = open(toEditor);
		// Row 2 is the type choice, and item 1 of its dialog is picked as the timer type.
		click((ListView) editor.findViewById(R.id.preferenceList), 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Grid item 1 here leads on to the timer editor instead of finishing the profile editor.
		click((AdapterView<?>) editor.findViewById(R.id.gridButton), 1);
		IntentForResult toTimer = shadowOf(editor).getNextStartedActivityForResult();
		Activity timer = open(toTimer);
		ListView rows = (ListView) timer.findViewById(R.id.preferenceList);
		setTimer(rows, (h + 2) % 24, 15);
		// Rows 7 and 8 are the two weekday checkboxes for this timer.
		rows.getChildAt(7).findViewById(R.id.checkbox_week).performClick();
		rows.getChildAt(8).findViewById(R.id.checkbox_week).performClick();
		click((AdapterView<?>) timer.findViewById(R.id.gridButton), 1);
		// Results go back innermost first: the timer editor's to the profile editor, then the
		// profile editor's to main.
		feedBack(editor, toTimer, timer);
		feedBack(main, toEditor, editor);

		Profile added = (Profile) list.getAdapter().getItem(6);
		assertEquals(Profile.TYPE.TIMER, added.getType());
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// The expected trigger comes from an Alarm built with the same time, written as hour * 100
		// + minute (14:15 gives 1415).
		long addedAt = new Alarm(0, (h + 2) % 24 * 100 + 15, 0x60, 1).calculateAlarm().getTimeInMillis();
		assertEquals(addedAt, shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with this id must be ongoing while a timer is scheduled.
		assertTrue((shadowOf(nm).getNotification(0x986).flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// Edit the built-in Work timer from its row: one hour sooner, enabled, no weekdays
		click(list, 5);
		IntentForResult toWork = shadowOf(main).getNextStartedActivityForResult();
		timer = open(toWork);
		rows = (ListView) timer.findViewById(R.id.preferenceList);
		setTimer(rows, (h + 1) % 24, 15);
		// Clicks the weekday boxes in rows 2 to 6, which leaves Work with no weekdays.
		for (int i = 2; i < 7; i++) rows.getChildAt(i).findViewById(R.id.checkbox_week).performClick();
		click((AdapterView<?>) timer.findViewById(R.id.gridButton), 1);
		feedBack(main, toWork, timer);
		Profile work = (Profile) list.getAdapter().getItem(5);
		// Work is now one hour sooner than the added timer, so it is the earliest pending alarm.
		ShadowAlarmManager.ScheduledAlarm due = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(work.getAlarm().calculateAlarm().getTimeInMillis(), due.triggerAtTime);

		// The time comes: the broadcast reaches the receiver through the manifest
		shadowOf(am).fireAlarm(due);
		ShadowLooper.idleMainLooper();

		assertEquals(work.getId(), Settings.getSelectId());
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// The switch applied Work's sound level, 90% of the ring stream maximum.
		assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_RING) * 0.9f),
				audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(String.format("Changed to %02d:15  Work", (h + 1) % 24),
				shadowOf(nm).getNotification(2153).tickerText.toString());
		// Once fired, Work's alarm is saved as disabled, and the added timer becomes the next one
		// scheduled.
		assertFalse(new ProfileDAO(main).getProfileByID(work.getId()).getAlarm().isEnabled());
		assertEquals(addedAt, shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
		assertTrue((shadowOf(nm).getNotification(0x986).flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	private static void click(AdapterView<?> view, int pos) {
		// getChildAt reads laid-out children, so pos must be a row already on screen.
		view.performItemClick(view.getChildAt(pos), pos, pos);
		ShadowLooper.idleMainLooper();
	}

	@SuppressWarnings("unchecked")
	private static Activity open(IntentForResult started) throws Exception {
		// The class comes from the intent's component, so one helper opens whichever screen was
		// started.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(
				started.intent.getComponent().getClassName());
		// StartApp.copy passes the intent through a Parcel, as a real start would.
		return Robolectric.buildActivity(c, StartApp.copy(started.intent)).setup().visible().get();
	}

	private static void setTimer(ListView rows, int hour, int minute) {
		TimePicker picker = (TimePicker) rows.getChildAt(0).findViewById(R.id.timer);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		CheckBox enabled = (CheckBox) rows.getChildAt(0).findViewById(R.id.checkbox);
		// The box is clicked only when unchecked, because clicking it when checked would turn the
		// timer off.
		if (!enabled.isChecked()) enabled.performClick();
	}

	private static void feedBack(Activity to, IntentForResult started, Activity from) {
		// The screen being read must have finished; the copied result is then delivered, and
		// idling runs whatever work the result triggers.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(),
				StartApp.copy(shadowOf(from).getResultIntent()));
		ShadowLooper.idleMainLooper();
	}
}
