/*
 * Checks the location side of the profiles under Robolectric: how a place's distance and interval
 * indexes map to metres and waits, when the repeat days allow a check today, the twenty-metre
 * slack that Locations allows when comparing a position with the saved one, the coordinate picker
 * and the degree-minute-second text. Each test starts from freshDaos, so no DAO cached statically
 * by StartApp is reused across tests. The slack test saves a profile and then feeds positions
 * through onLocationChange, so the notification it looks for depends on that saved row.
 */
package com.obmedor.phoneprofile.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.widget.TextView;

import com.obmedor.phoneprofile.StartApp;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofile.profile.ProfileDAO;
import com.obmedor.phoneprofile.widget.LocalPicker;
import com.obmedor.phoneprofilefree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {
	final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void freshDaos() {
		// Runs before every test, so each one opens its DAOs against the current Robolectric
		// application.
		StartApp.forgetStaticDaos();
	}

	@Test
	public void radiusAndIntervalMapsAndNextTime() {
		// Expected waits for interval indexes 0 to 7 in order; the same index i, used as a
		// distance, maps to (i + 1) * 100 metres.
		int[] minutes = { 1, 3, 5, 10, 15, 20, 30, 60 };
		for (int i = 0; i < 8; i++) {
			assertEquals((i + 1) * 100, new Local(1, 0, 0, i, 0, 0, 1).getRealDistance());
			// getNextTime is measured against the clock, so the wait is checked within 2000 ms;
			// for index 3 the expected wait is 10 * 60000 = 600000 ms.
			long wait = new Local(1, 0, 0, 0, i, 0, 1).getNextTime() - System.currentTimeMillis();
			assertEquals(minutes[i] * 60000L, wait, 2000);
		}
		// The Never values fall back to defaults: 200 m for distance and, below, 600000 ms (ten
		// minutes) for the interval.
		assertEquals(200, new Local(1, 0, 0, Local.Distance.Never_Distance, 0, 0, 1).getRealDistance());
		assertEquals(600000L, new Local(1, 0, 0, 0, Local.Interval.Never_Min, 0, 1).getNextTime()
				- System.currentTimeMillis(), 2000);
		// repeat on tomorrow only: the first check is 5 minutes after tomorrow's midnight
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; adding 5 modulo 7 gives Monday 0 to
		// Sunday 6, for example Wednesday 4 gives 9 % 7 = 2.
		int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday is bit 0
		// Only tomorrow's bit is set; (today + 1) % 7 wraps Sunday (6) round to Monday (0).
		Local tomorrow = new Local(1, 0, 0, 0, Local.Interval.Min_5, 1 << ((today + 1) % 7), 1);
		assertFalse(tomorrow.isTodayEnable());
		c.add(Calendar.DAY_OF_YEAR, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// With today disabled, the next time is tomorrow's midnight plus the Min_5 interval of
		// 300000 ms, not now plus the interval.
		assertEquals(c.getTimeInMillis() + 300000L, tomorrow.getNextTime());
		assertTrue(new Local(1, 0, 0, 0, 0, 1 << today, 1).isTodayEnable());
	}

	@Test
	public void inLocationAndPlacesAllowTwentyMetresOfSlack() {
		double lat = 39.9, lon = 116.4, m = 1 / 111000d; // about a metre of latitude here
		Locations.saveLocation(ctx, lat, lon);
		// inLocation takes the 20 m slack off the gap before comparing it with the radius: 125 -
		// 20 = 105, which exceeds 100.
		assertTrue(Locations.inLocation(ctx, lat + 115 * m, lon, 100)); // 115 - 20 < 100
		assertFalse(Locations.inLocation(ctx, lat + 125 * m, lon, 100));
		// a fix within 120 m of the saved position is skipped and not saved
		Locations.onLocationChange(ctx, fix(lat + 110 * m, lon));
		// Radius 1 passes only because the saved position is still the original one; had the 110 m
		// position been saved, the gap would be 110 m.
		assertTrue(Locations.inLocation(ctx, lat, lon, 1));

		Profile pf = new Profile();
		pf.setType(2);
		// setLocal takes longitude before latitude, the reverse of inLocation and fix; all seven
		// repeat bits (0x7f) keep today allowed whatever the day.
		pf.setLocal(lon, lat, Local.Distance.Meter_100, 0, 0x7f, 1);
		new ProfileDAO(ctx).saveProfile(pf);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// 130 m is past the 120 m skip distance, so this position is handled, and 130 - 20 = 110
		// exceeds the radius, so no notification is posted.
		Locations.onLocationChange(ctx, fix(lat + 130 * m, lon)); // 110 m after the slack: outside
		assertNull(shadowOf(nm).getNotification(2153));
		// Going south of the place leaves this position 245 m from the previous one, past the skip
		// distance, so it is handled and matched.
		Locations.onLocationChange(ctx, fix(lat - 115 * m, lon)); // 95 m: inside radius 100
		assertNotNull(shadowOf(nm).getNotification(2153));
	}

	@Test
	public void localPickerRoundTripsThroughNumberPicker() {
		LocalPicker p = new LocalPicker(ctx);
		// A negative value shows as W; 12.5 degrees splits into 12 degrees, 30 minutes and 0
		// seconds.
		p.setLocal(-12.5);
		assertEquals("12 30 00 W", shown(p));
		assertEquals(-12.5, p.getLocal(), 0);
		// 116 + 23/60 + 29/3600 is exactly 116 degrees 23 minutes 29 seconds, so getLocal should
		// give v back within 1e-9.
		double v = 116 + 23 / 60d + 29 / 3600d;
		p.setLocal(v);
		assertEquals("116 23 29 E", shown(p));
		assertEquals(v, p.getLocal(), 1e-9);
		p.setType(ctx, LocalPicker.Type_Lat);
		p.findViewById(R.id.direction).findViewById(R.id.decrement).performClick(); // wraps to S
		p.findViewById(R.id.second).findViewById(R.id.increment).performClick();
		assertEquals("116 23 30 S", shown(p));
		// The extra second adds 1/3600 degree, and S negates the whole value.
		assertEquals(-(v + 1 / 3600d), p.getLocal(), 1e-9);
	}

	@Test
	public void degreesMinutesSecondsText() {
		assertEquals("12\u00b030'00\"E", Local.lonToDms(12.5));
		assertEquals("12\u00b030'00\"W", Local.lonToDms(-12.5));
		// Zero longitude is shown with W.
		assertEquals("0\u00b000'00\"W", Local.lonToDms(0));
		// -33.8568 gives 0.8568 * 60 = 51.408 minutes and 0.408 * 60 = 24.48 seconds.
		assertEquals("33\u00b051'24\"S", Local.latToDms(-33.8568)); // 24.48 s rounds down
		assertEquals("1\u00b000'01\"N", Local.latToDms(1 + 0.6 / 3600)); // 0.6 s rounds up
	}

	static Location fix(double lat, double lon) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	/**
	 * Reads each wheel's text field in the order degree, minute, second, direction and joins them
	 * with single spaces, for example "12 30 00 W".
	 */
	static String shown(LocalPicker p) {
		String s = "";
		for (int id : new int[] { R.id.degree, R.id.minute, R.id.second, R.id.direction })
			s += " " + ((TextView) p.findViewById(id).findViewById(R.id.timepicker_input)).getText();
		return s.trim();
	}
}
