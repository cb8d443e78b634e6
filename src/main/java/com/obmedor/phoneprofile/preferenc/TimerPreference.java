/*
 * Builds the rows for a profile's timer: one Timer row holding the alarm time and an enabled flag,
 * then a repeat header and seven weekday checkboxes read from the alarm's week bits. A profile
 * with no Alarm gets a default one, so all nine rows are created either way.
 */
package com.obmedor.phoneprofile.preferenc;

import android.content.Context;

import com.obmedor.phoneprofile.alarm.Alarm;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofilefree.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class TimerPreference {
	private List<Preference> preferenceList = null;
	public TimerPreference(Context context, Profile pf){
		preferenceList = new ArrayList<Preference>();
		Alarm alarm = pf.getAlarm();
		// The fallback keeps the getters below from running on null when the profile has no alarm.
		if(alarm == null) alarm = new Alarm(0,0,0,0);
		int week = alarm.getWeek();
		 DateFormatSymbols dfs = new DateFormatSymbols();        
         // Indexed by Calendar day constants: 1 is Sunday through 7 Saturday and 0 is unused,
         // hence Monday at index 2 and Sunday taken last from index 1.
         String[] dayList = dfs.getWeekdays();
         addTimePreference(context, "key_timer", R.string.profile_name,
        		 alarm.getTime(), alarm.isEnabled());
		
		 Preference.addCategory(context, preferenceList, R.string.repeat, 0);
		 // Weekday bits: Monday is bit 0 through Sunday bit 6
		 Preference.addCheckPreference(context, preferenceList, "key_mon",   dayList[2], (week&Profile.WEEK.Monday));
		 Preference.addCheckPreference(context, preferenceList, "key_tue",    dayList[3], (week&Profile.WEEK.Tuesday));
		 Preference.addCheckPreference(context, preferenceList, "key_wed",  dayList[4], (week&Profile.WEEK.Wednesday));
		 Preference.addCheckPreference(context, preferenceList, "key_thu",  dayList[5], (week&Profile.WEEK.Thursday));
		 Preference.addCheckPreference(context, preferenceList, "key_fri",  dayList[6], (week&Profile.WEEK.Friday));
		 Preference.addCheckPreference(context, preferenceList, "key_sat",   dayList[7], (week&Profile.WEEK.Saturday));
		 Preference.addCheckPreference(context, preferenceList, "key_sun",   dayList[1], (week&Profile.WEEK.Sunday));
	}
	/**
	 * Unlike the other row builders, no dialog title is set; the time goes in valueInt and the
	 * enabled state in checked.
	 */
	private void addTimePreference(Context context, String key, int title, int defValue, boolean enable){
		Preference perference = new Preference();
		String titleString = context.getString(title);
		perference.setKey(key);
		perference.setType(Preference.TYPE.Timer);
		perference.setTitle(titleString);
		perference.setValueInt(defValue);
		perference.setChecked(enable);
		preferenceList.add(perference);
	}

	public List<Preference> getPreferences(){
		return preferenceList;
	}
}
