/*
 * Settings screen built from the preferences XML. It listens to the show_going_notify switch and
 * at once removes or shows the ongoing alarm and location notifications to match.
 */
package com.obmedor.phoneprofile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.obmedor.phoneprofile.alarm.Alarms;
import com.obmedor.phoneprofile.location.Locations;
import com.obmedor.phoneprofilefree.R;

public class PreferencesActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
		
		
		Preference notifyPref = findPreference("show_going_notify");
		
		notifyPref.setOnPreferenceChangeListener(this);

	}
	
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try
		{
			if (preference.getKey().equals("show_going_notify")) {
				// Android calls this listener before the new value is stored, so a true value is
				// written first; otherwise the show calls below would still read the old setting.
				if(newValue.equals(false))
				{
					Alarms.cancelNotification(this);
					Locations.cancelNotification(this);
				}else {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("show_going_notify", true);
					editor.commit();
					
					Alarms.showNotificationNow(this);
					Locations.showNotificationNow(this);
				}
			}
		}catch(Exception ex)
		{
			
		}
		// Returning true lets the preference store the new value, even after a swallowed
		// exception.
		return true;
	}
}
