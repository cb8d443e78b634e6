package com.obmedor.phoneprofile.alarm;

import android.content.Context;

import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofilefree.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Repeat days as a bit mask, Monday is bit 0 and Sunday bit 6 (see Profile.WEEK).
 */
public final class DaysOfWeek {
	private static final int[] DAY_MAP = new int[] {
		Calendar.MONDAY,
		Calendar.TUESDAY,
		Calendar.WEDNESDAY,
		Calendar.THURSDAY,
		Calendar.FRIDAY,
		Calendar.SATURDAY,
		Calendar.SUNDAY,
	};

	private int mDays;

	public DaysOfWeek(int days) {
		mDays = days;
	}

	public String toString(Context context, boolean showNever) {
		int days = mDays & Profile.WEEK.Everyday;

		if (days == 0) {
			return showNever ? context.getString(R.string.never) : "";
		}
		if (days == Profile.WEEK.Everyday) {
			return context.getString(R.string.everyday);
		}
		if (days == Profile.WEEK.Weekend) {
			return context.getString(R.string.weekend);
		}

		StringBuilder ret = new StringBuilder();
		String[] dayList = new DateFormatSymbols().getShortWeekdays();
		String concat = context.getString(R.string.day_concat);
		for (int i = 0; i < 7; i++) {
			if (isSet(i)) {
				if (ret.length() > 0) ret.append(concat);
				ret.append(dayList[DAY_MAP[i]]);
			}
		}
		return ret.toString();
	}

	private boolean isSet(int day) {
		return (mDays & (1 << day)) != 0;
	}

	public int getCoded() {
		return mDays;
	}

	public boolean isRepeatSet() {
		return mDays != 0;
	}

	/**
	 * Days from c's day to the next set day: 0 when c's day is set, -1 when no day is set.
	 */
	public int getNextAlarm(Calendar c) {
		if ((mDays & Profile.WEEK.Everyday) == 0) {
			return -1;
		}

		// Calendar.MONDAY (2) becomes 0, Calendar.SUNDAY (1) becomes 6
		int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;

		int dayCount = 0;
		for (; dayCount < 7; dayCount++) {
			if (isSet((today + dayCount) % 7)) {
				break;
			}
		}
		return dayCount;
	}
}
