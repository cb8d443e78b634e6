/*
 * Builds, in display order, the flat list of Preference rows for a profile's location settings: a
 * settings header, a location row holding latitude, longitude and an enabled flag, two list
 * pickers, a free-version notice, then a repeat header with seven weekday checkboxes. The
 * constructor fills the list once from the profile's Local, substituting a default Local when the
 * profile has none, and getPreferences returns that same list object, so changes made by a caller
 * show up here.
 */
package com.obmedor.phoneprofile.preferenc;

import android.content.Context;

import com.obmedor.phoneprofile.location.Local;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofilefree.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class LocalPreference {
	private List<Preference> preferenceList = null;
	public LocalPreference(Context context, Profile pf){
		preferenceList = new ArrayList<Preference>();
		Local local = pf.getLocal();
		// A profile without a location still gets every row, read from this default Local instead
		// of failing on null.
		if(local == null) local = new Local(0,0,0,200,5,0,0);
		int week = local.getWeek();
		
		 DateFormatSymbols dfs = new DateFormatSymbols();        
         // getWeekdays is indexed by Calendar day constants, so index 1 is Sunday, 2 Monday
         // through 7 Saturday, and 0 is unused; that is why Monday reads index 2 and Sunday comes
         // last from index 1.
         String[] dayList = dfs.getWeekdays(); 
         Preference.addCategory(context, preferenceList, R.string.local, R.string.setting);
         addLocalPreference(context, "key_local", R.string.local,
        		 local.getLatitude(), local.getLongitude(), local.isEnabled());
         Preference.addListPreference(context, preferenceList, "key_time", 
        		 R.string.local_time, R.array.list_times, local.getTime());
         Preference.addListPreference(context, preferenceList, "key_dist", 
        		 R.string.local_dist, R.array.list_dists, local.getDistance());
         Preference.addFreePreference(context, preferenceList, "key_get_full", 
        		 R.string.get_full, R.string.free_version_dec);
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
	private void addLocalPreference (Context context, String key, int title,
			double lat, double lon, boolean enable){
		// Local rows use both coordinates and the checked flag; no summary or entries array is
		// set.
		Preference perference = new Preference();
		String titleString = context.getString(title);
		perference.setKey(key);
		perference.setType(Preference.TYPE.Local);
		perference.setTitle(titleString);
		perference.setDialogTitle(titleString);
		perference.setValueLat(lat);
		perference.setValueLon(lon);
		perference.setChecked(enable);
		preferenceList.add(perference);
	}
	public List<Preference> getPreferences(){
		return preferenceList;
	}
}
