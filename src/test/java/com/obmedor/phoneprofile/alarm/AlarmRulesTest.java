package com.obmedor.phoneprofile.alarm;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules timer profiles rest on: repeat days and the next firing time. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

	@Test
	public void daysOfWeek() {
		Calendar saturday = Calendar.getInstance();
		saturday.set(2024, Calendar.JANUARY, 6);
		assertEquals(2, new DaysOfWeek(1).getNextAlarm(saturday)); // Monday, over the week's end
		assertEquals(1, new DaysOfWeek(64).getNextAlarm(saturday)); // Sunday
		assertEquals(0, new DaysOfWeek(32 | 1).getNextAlarm(saturday)); // today is set
		assertEquals(-1, new DaysOfWeek(0).getNextAlarm(saturday));

		Context c = RuntimeEnvironment.getApplication();
		assertEquals("Every day", new DaysOfWeek(0x7F).toString(c, true));
		assertEquals("Weekend", new DaysOfWeek(0x60).toString(c, true));
		assertEquals("Never", new DaysOfWeek(0).toString(c, true));
		assertEquals("", new DaysOfWeek(0).toString(c, false));
		assertEquals("Mon, Wed, Sun", new DaysOfWeek(1 | 4 | 64).toString(c, true));
	}

	@Test
	public void calculateAlarmMovesAPastTimeToTheNextAllowedDay() {
		Calendar now = Calendar.getInstance();
		int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday is bit 0
		int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE); // not later than now
		Calendar expected = (Calendar) now.clone();
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);

		// only today allowed: a week later; today and the day after tomorrow: in two days
		expected.add(Calendar.DATE, 7);
		assertEquals(expected.getTimeInMillis(),
				new Alarm(1, time, 1 << today, 1).calculateAlarm().getTimeInMillis());
		expected.add(Calendar.DATE, -5);
		assertEquals(expected.getTimeInMillis(), new Alarm(1, time,
				1 << today | 1 << (today + 2) % 7, 1).calculateAlarm().getTimeInMillis());
	}
}
