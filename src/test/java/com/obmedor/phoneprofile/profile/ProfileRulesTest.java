/*
 * Checks Profile's range rules, its Parcel form, its DAO round trip and the list adapter's button
 * modes, all against the Robolectric application context. gym() builds one profile with a schedule
 * and a place besides its settings, so the equality checks cover all three parts. The DAO test
 * relies on updateProfileData writing only the settings and updateProfileAlarm only the schedule,
 * so the alarm read back between the two still has the old time. The adapter test reads the rows
 * that initDefault inserts, by position.
 */
package com.obmedor.phoneprofile.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import com.obmedor.phoneprofile.adapter.ProfilesAdapter;
import com.obmedor.phoneprofile.alarm.Alarm;
import com.obmedor.phoneprofile.location.Local;
import com.obmedor.phoneprofilefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {
	Context ctx = RuntimeEnvironment.getApplication();

	/** name Gym, icon Outdoor, timer, every toggle set, sound 30%, brightness 60%, ringtones */
	static Profile gym() {
		Profile pf = new Profile("Gym", 2, 1, 1, 2, 1, 2, 1, 2, 2, 1, 30, 60, "n://1", "r://2");
		// Time 730 on the five low day bits 0x1F; the DAO test checks that 730 survives
		// updateProfileData.
		pf.setAlarm(730, 0x1F, 1);
		// Longitude 8.5, latitude 47.25, distance index 3, interval index 4 and the weekend bits
		// 0x60.
		pf.setLocal(8.5, 47.25, 3, 4, 0x60, 1);
		return pf;
	}

	@Test
	public void rangeRulesNormaliseOutOfRangeValues() {
		// Out-of-range constructor values: brightness state 3 becomes HOLD, sound -1 is clamped to
		// 0 and brightness value 101 to 100.
		Profile pf = new Profile("x", 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, -1, 101, "", "");
		assertEquals(Profile.State.HOLD, pf.getBrightens());
		assertEquals(0, pf.getSoundVal());
		assertEquals(100, pf.getBrightensVal());
		// The setters apply the same rules: 3 and -1 become HOLD, 2 gives OFF for airplane and
		// BR_MANUAL for brightness, and 150 and -5 are clamped to 100 and 0.
		pf.setWifi(3);
		pf.setGps(-1);
		pf.setAirplane(2);
		pf.setBrightens(2);
		pf.setSoundVal(150);
		pf.setBrightensVal(-5);
		assertEquals(Profile.State.HOLD, pf.getWifi());
		assertEquals(Profile.State.HOLD, pf.getGps());
		assertEquals(Profile.State.OFF, pf.getAirplane());
		assertEquals(Profile.State.BR_MANUAL, pf.getBrightens());
		assertEquals(100, pf.getSoundVal());
		assertEquals(0, pf.getBrightensVal());
		// The unknown type 4 falls back to MANUAL.
		pf.setType(4);
		assertEquals(Profile.TYPE.MANUAL, pf.getType());
		pf.setType(Profile.TYPE.FLIP);
		assertEquals(Profile.TYPE.FLIP, pf.getType());
		// The unknown icon index 7 shows the normal drawable.
		pf.setIcon(7);
		assertEquals(R.drawable.icon_normal, pf.getDisplayIcon());
		pf.setIcon(Profile.Icon.Local);
		assertEquals(R.drawable.icon_location_on, pf.getDisplayIconOn());
	}

	@Test
	public void parcelRoundTripKeepsEveryField() {
		Profile pf = gym();
		pf.setId(9);
		Parcel p = Parcel.obtain();
		pf.writeToParcel(p, 0);
		// The parcel is rewound before reading, since reads start at the current position.
		p.setDataPosition(0);
		Profile back = Profile.CREATOR.createFromParcel(p);
		assertEquals(9, back.getId());
		// The three parts are compared separately; the id is checked on its own above.
		assertTrue(back.equalData(pf));
		assertTrue(back.equalAlarm(pf.getAlarm()));
		assertTrue(back.equalLocal(pf.getLocal()));

		// a place on its own, as a Parcelable extra
		p.setDataPosition(0);
		// Having been rewound to 0, the parcel is written over and reused for a lone Local.
		p.writeParcelable(pf.getLocal(), 0);
		p.setDataPosition(0);
		// readParcelable needs Local's class loader to find its CREATOR.
		assertTrue(pf.equalLocal((Local) p.readParcelable(Local.class.getClassLoader())));
		p.recycle();
	}

	@Test
	public void daoSaveUpdateAndReadRoundTrip() {
		ProfileDAO dao = new ProfileDAO(ctx);
		Profile pf = gym();
		// saveProfile returns the profile it was given and sets its id, which the reads below use.
		assertEquals(pf, dao.saveProfile(pf));
		int id = pf.getId();
		Profile read = dao.getProfileByID(id);
		assertTrue(read.equalData(pf));
		assertTrue(read.equalAlarm(pf.getAlarm()));
		// the settings change, the schedule stays; then the schedule changes
		pf.setName("Pool");
		pf.setWifi(Profile.State.HOLD);
		pf.setAlarm(1200, 0x60, 0);
		// One row is reported changed; the alarm read next still has 730, so the schedule was left
		// alone.
		assertEquals(1, dao.updateProfileData(pf));
		read = dao.getProfileByID(id);
		assertTrue(read.equalData(pf));
		assertEquals(730, read.getAlarm().getTime());
		dao.updateProfileAlarm(id, pf.getAlarm());
		assertTrue(dao.getProfileByID(id).equalAlarm(new Alarm(id, 1200, 0x60, 0)));
		// No row exists for the next id, so getProfileByID gives null.
		assertNull(dao.getProfileByID(id + 1));
	}

	/** The mode flag; the timer row's edit, delete and toggle; the manual row's toggle. */
	void shows(ProfilesAdapter a, boolean other, int edit, int del, int toggle, int manualToggle) {
		assertEquals(other, a.isOtherMode());
		// Position 5 is the timer row Work, after the five manual rows at 0 to 4; a null
		// convertView makes getView build a new row.
		View timer = a.getView(5, null, new FrameLayout(ctx));
		assertEquals(edit, timer.findViewById(R.id.btn_edit).getVisibility());
		assertEquals(del, timer.findViewById(R.id.btn_del).getVisibility());
		assertEquals(toggle, timer.findViewById(R.id.profile_enable).getVisibility());
		assertEquals(manualToggle, a.getView(0, null, new FrameLayout(ctx))
				.findViewById(R.id.profile_enable).getVisibility());
	}

	@Test
	public void adapterModesShowTheirButtons() {
		ProfileDAO.initDefault(ctx); // five manual rows, then the timer Work
		ProfilesAdapter a = new ProfilesAdapter(ctx);
		final int on = View.VISIBLE, off = View.GONE;
		// Normal mode shows only the timer's edit button.
		shows(a, false, on, off, off, off);
		a.toggleSwitchMode();
		// Switch mode hides edit and shows the timer's toggle; the manual row gets no toggle in
		// any mode.
		shows(a, true, off, off, on, off);
		a.toggleDeleteMode(); // delete mode ends switch mode
		// Delete mode shows delete and still counts as other mode.
		shows(a, true, off, on, off, off);
		a.toggleDeleteMode();
		shows(a, false, on, off, off, off);
		a.toggleSwitchMode();
		// resetMode leaves switch mode for normal mode.
		a.resetMode();
		shows(a, false, on, off, off, off);
	}
}
