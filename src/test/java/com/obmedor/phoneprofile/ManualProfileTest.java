/*
 * Exercises manual profiles through the main list and the profile editor. Tapping a row applies
 * its settings to the ringer, Wi-Fi, Bluetooth, system settings and ringtones. The add grid and
 * the editor dialogs create a profile, the edit button and the long-press menu change one, and
 * delete mode and long-press remove rows. The helpers act as a user would: tap goes through the
 * adapter's item-click path, and ok presses a dialog's positive button. editor carries the
 * for-result intent out to ProfilePreferenceActivity, and save returns its result to main. The
 * started field holds the last editor request, so editor must run before save.
 */
package com.obmedor.phoneprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.Settings.System;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofile.profile.ProfileDAO;
import com.obmedor.phoneprofile.profile.ProfileUtil;
import com.obmedor.phoneprofilefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ManualProfileTest {
	/**
	 * Media URIs used as the phone ringtone and the notification sound; the tests only check that
	 * they come back unchanged.
	 */
	static final String RING = "content://media/internal/audio/media/7";
	static final String NOTE = "content://media/internal/audio/media/12";
	/**
	 * JUnit makes a new instance for each test, so each test gets that run's application and a DAO
	 * on its fresh database.
	 */
	Context ctx = RuntimeEnvironment.getApplication();
	ProfileDAO dao = new ProfileDAO(ctx);
	PhoneProfileActivity main;
	ListView list;
	/**
	 * The request that opened the current editor, kept so save can return the result under that
	 * same intent.
	 */
	IntentForResult started;

	void open() throws Exception {
		main = StartApp.openMain();
		list = (ListView) main.findViewById(R.id.profilesList);
	}

	/** Taps item pos of a list or grid as a user does: only an enabled one. */
	static void tap(View view, int pos) {
		// The cast to AbsListView lets one helper serve both ListView rows and the icon GridView
		// in the name dialog.
		AbsListView v = (AbsListView) view;
		View item = v.getAdapter().getView(pos, null, v);
		// A tap on a disabled item fails here, as a user could not make it; for example, the sound
		// level row can only be tapped once sound is on.
		assertTrue(v.getAdapter().isEnabled(pos));
		v.performItemClick(item, pos, pos);
		// Idling the main looper lets dialogs and posted work from the click appear before the
		// caller reads getLatestAlertDialog.
		ShadowLooper.idleMainLooper();
	}

	static void tap(Activity a, int id, int pos) {
		tap(a.findViewById(id), pos);
	}

	View row(int pos) {
		// A fresh view from the adapter shows its current data, such as a new name or the rows
		// left after a delete.
		return list.getAdapter().getView(pos, null, list);
	}

	String name(int pos) {
		return ((TextView) row(pos).findViewById(R.id.profile_name)).getText().toString();
	}

	int rowIcon(int pos) {
		// getCreatedFromResId gives the drawable resource behind the row icon, so tests can
		// compare it with R.drawable ids such as the _on variant.
		return shadowOf(((ImageView) row(pos).findViewById(R.id.profile_icon)).getDrawable())
				.getCreatedFromResId();
	}

	void longPress(int pos, int menuItem) {
		// Calls the long-click listener directly, then picks a menu item by index: in these tests,
		// 0 is Delete and 1 is Edit.
		list.getOnItemLongClickListener().onItemLongClick(list, row(pos), pos, pos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
	}

	static void ok() {
		// Acts on whichever dialog opened last, so it must be called right after the dialog it
		// confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The editor main started, its intent passed through a Parcel as the system does. */
	ProfilePreferenceActivity editor() {
		// Takes the next for-result intent; StartApp.copy passes it through a Parcel so the editor
		// reads unmarshalled extras.
		started = shadowOf(main).getNextStartedActivityForResult();
		return Robolectric.buildActivity(ProfilePreferenceActivity.class,
				StartApp.copy(started.intent)).setup().get();
	}

	/** Row 1 of the editor: the name and icon dialog. */
	static void nameAndIcon(Activity ed, String name, int icon) {
		tap(ed, R.id.preferenceList, 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edit_name)).setText(name);
		// icon is a position in the icon grid.
		tap(d.findViewById(R.id.grid_icons), icon);
		ok();
	}

	/** Row pos of the editor: a list dialog, choice which. */
	static void choose(Activity ed, int pos, int which) {
		tap(ed, R.id.preferenceList, pos);
		// which is an item index in the dialog's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** Save in the editor, then its result back to main. */
	void save(Activity ed) {
		// Item 1 of the editor's grid saves; on main, item 0 of its grid adds.
		tap(ed, R.id.gridButton, 1);
		// A finished editor shows the save was accepted; with an empty name it stays open.
		assertTrue(ed.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(ed).getResultCode(),
				shadowOf(ed).getResultIntent());
	}

	@Test
	public void tappingManualRowsAppliesThem() throws Exception {
		ContentResolver cr = ctx.getContentResolver();
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(false); // the host's adapter starts in state 0, not off
		// own "Quiet": Wi-Fi off, sound off with vibrate, Bluetooth on, manual brightness 40%,
		// airplane on, both ringtones; listed before the six built-ins
		dao.saveProfile(new Profile("Quiet", Profile.Icon.Sleep, 0,
				0, 2, 2, 1, 0, 1, 2, 1, 30, 40, NOTE, RING));
		open();
		TextView header = (TextView) main.findViewById(R.id.textNow);
		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

		tap(list, 0);
		// Quiet was saved before the first start created the built-ins, so it has id 1, and
		// tapping it stores that id.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("selectId", -1));
		assertEquals("Quiet", header.getText().toString());
		assertEquals(R.drawable.icon_sleep, shadowOf(((ImageView) main
				.findViewById(R.id.profile_icon)).getBackground()).getCreatedFromResId());
		// The selected row shows the _on icon; once Normal is tapped, Quiet's row is back to the
		// plain icon.
		assertEquals(R.drawable.icon_sleep_on, rowIcon(0));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertFalse(wifi.isWifiEnabled());
		assertEquals(BluetoothAdapter.STATE_ON, bt.getState());
		assertEquals(0, System.getInt(cr, System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(112, System.getInt(cr, System.SCREEN_BRIGHTNESS)); // 255 * (.4 * .9 + .08)
		assertEquals(1, System.getInt(cr, System.AIRPLANE_MODE_ON));
		assertEquals(RING, RingtoneManager.getActualDefaultRingtoneUri(ctx, 1).toString());
		assertEquals(NOTE, RingtoneManager.getActualDefaultRingtoneUri(ctx, 2).toString());
		Intent brighten = shadowOf(main).getNextStartedActivity();
		assertEquals(ChangeBrightensActivity.class.getName(), brighten.getComponent().getClassName());
		// Brightness is also sent to ChangeBrightensActivity as a 0-to-1 float: 0.4 * 0.9 + 0.08 =
		// 0.44, the same fraction as above without the 255 scale.
		assertEquals(0.44f, brighten.getFloatExtra("screenBrightness", -1), 0.001f);

		// built-in Normal: Wi-Fi on, sound on at 90%, Bluetooth off, automatic 100%, airplane off
		tap(list, 1);
		// Normal has id 2 here, because Quiet took id 1.
		assertEquals(2, Settings.getSelectId());
		assertEquals("Normal", header.getText().toString());
		assertEquals(R.drawable.icon_sleep, rowIcon(0));
		assertEquals(R.drawable.icon_normal_on, rowIcon(1));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		// The ring volume is 90% of the stream maximum, rounded; a maximum of 7, for example,
		// gives round(6.3) = 6.
		assertEquals(Math.round(max * 0.9f), audio.getStreamVolume(AudioManager.STREAM_RING));
		assertTrue(wifi.isWifiEnabled());
		assertEquals(BluetoothAdapter.STATE_OFF, bt.getState());
		assertEquals(1, System.getInt(cr, System.SCREEN_BRIGHTNESS_MODE));
		// The brightness formula at 100% gives 255 * 0.98 = 249.9, stored as 250.
		assertEquals(250, System.getInt(cr, System.SCREEN_BRIGHTNESS));
		assertEquals(0, System.getInt(cr, System.AIRPLANE_MODE_ON));
		// Automatic brightness starts no brightness activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		// sound off with vibrate unchanged still silences the ringer (the host's vibrate setting is off)
		ProfileUtil.changeTo(ctx, new Profile("Hush", Profile.Icon.Sleep, 0,
				0, 0, 2, 0, 0, 0, 0, 0, 0, 0, "", ""));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void addThroughGridAndEditorDialogs() throws Exception {
		open();
		// Grid item 0 on main opens the editor in add mode.
		tap(main, R.id.gridButton, 0);
		Activity ed = editor();
		assertEquals("Add profile", ((TextView) ed.findViewById(R.id.profile_title)).getText());
		// Leading and trailing spaces in the name check that the saved name is trimmed.
		nameAndIcon(ed, " Cinema ", Profile.Icon.Nap);
		choose(ed, 6, 2); // GPS: Off
		choose(ed, 16, 1); // sound: On, which enables its level
		tap(ed, R.id.preferenceList, 17); // sound level 35%
		((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekbar)).setProgress(35);
		ok();
		tap(ed, R.id.preferenceList, 19); // phone ringtone, through the picker
		// The ringtone row starts the system picker for a result, and the test answers with RING
		// as the picked URI.
		IntentForResult picker = shadowOf(ed).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.TYPE_RINGTONE,
				picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
		shadowOf(ed).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
				.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(RING)));
		save(ed);
		// The new profile takes id 7 after the six built-ins and is listed last, at position 6.
		Profile pf = dao.getProfileByID(7);
		assertEquals("Cinema", pf.getName());
		assertEquals(Profile.Icon.Nap, pf.getIcon());
		assertEquals(Profile.State.OFF, pf.getGps());
		assertEquals(35, pf.getSoundVal());
		assertEquals(RING, pf.getPhoneRingtone());
		assertEquals("Cinema", name(6));

		// an empty name: the warning, and nothing saved
		tap(main, R.id.gridButton, 0);
		ed = editor();
		// A name of only spaces is empty once trimmed, and icon 0 is the first grid cell.
		nameAndIcon(ed, "  ", 0);
		tap(ed, R.id.gridButton, 1);
		assertEquals(ctx.getString(R.string.warning_name),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(ed.isFinishing());
		// There are still seven records and seven rows, because the rejected editor saved nothing
		// and main got no result.
		assertEquals(7, dao.findByAll().size());
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void editThroughEditButtonAndLongPressMenu() throws Exception {
		open();
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// Without an added profile, row 0 is Normal, with id 1.
		tap(list, 0); // Normal selected and applied: Wi-Fi on
		assertTrue(wifi.isWifiEnabled());
		row(0).findViewById(R.id.btn_edit).performClick();
		Activity ed = editor();
		choose(ed, 10, 2); // Wi-Fi: Off
		save(ed);
		assertEquals(Profile.State.OFF, dao.getProfileByID(1).getWifi());
		// Saving an edit to the selected profile applies it again, so Wi-Fi goes off without a new
		// tap.
		assertFalse(wifi.isWifiEnabled()); // the selected profile applied again
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.stat_wifi_off).getVisibility());

		longPress(1, 1); // Meeting: Edit
		ed = editor();
		nameAndIcon(ed, "Team", Profile.Icon.Conference);
		save(ed);
		// Meeting is the built-in with id 2.
		assertEquals("Team", dao.getProfileByID(2).getName());
		assertEquals("Team", name(1));
	}

	@Test
	public void deleteThroughMenuAndLongPressAndBackLeavesModes() throws Exception {
		open();
		// Delete mode shows a delete button on each row, and ok confirms the deletion.
		shadowOf(main).clickMenuItem(R.id.menu_delete);
		row(3).findViewById(R.id.btn_del).performClick(); // Nap
		ok();
		assertNull(dao.getProfileByID(4));
		// Once Nap is gone, Sleep moves up to position 3 and Work to position 4.
		assertEquals("Sleep", name(3));
		longPress(4, 0); // Work: Delete
		ok();
		assertNull(dao.getProfileByID(6));
		assertEquals(4, dao.findByAll().size());
		assertEquals(4, list.getAdapter().getCount());

		// Both delete mode and switch mode hide the edit buttons. Back leaves the mode and brings
		// them back, and returning true shows the key was consumed, so main stays open.
		for (int menu : new int[] { R.id.menu_delete, R.id.menu_switch }) {
			shadowOf(main).clickMenuItem(menu);
			assertEquals(View.GONE, row(0).findViewById(R.id.btn_edit).getVisibility());
			assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals(View.VISIBLE, row(0).findViewById(R.id.btn_edit).getVisibility());
			assertFalse(main.isFinishing());
		}
	}
}
