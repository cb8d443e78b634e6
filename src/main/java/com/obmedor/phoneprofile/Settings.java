/*
 * Keeps a few app-wide values in static fields mirrored to the default SharedPreferences: the
 * selected profile id, a stored latitude and longitude, and an auto-update flag. The getters
 * return the field defaults until loadSetting has run. Each save method updates the field and
 * commits at once, and the first call of loadSetting, while first_start is unset, also creates the
 * default profiles.
 */
package com.obmedor.phoneprofile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obmedor.Utility.JNILIB;
import com.obmedor.phoneprofile.profile.ProfileDAO;
import com.obmedor.phoneprofilefree.R;

public class Settings {

	/**
	 * -1 means no profile selected, both before loading and when nothing was saved.
	 */
	private static int selectId = -1;
	private static long latitude = -1;
	private static long longitude = -1;
	
	/**
	 * Only read from preferences, never written by this class.
	 */
	private static boolean auto_update = true;
	
	public static boolean isAutoUpdate(){
		return auto_update;
	}
	
	public static int getSelectId()
	{
		return selectId;
	}
	
	public static long getLatitude()
	{
		return latitude;
	}
	
	public static long getLongitude()
	{
		return longitude;
	}
	
	public static void loadSetting(Context context)
	{
		SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(context);
		auto_update = settings.getBoolean("auto_update", true);
		selectId = settings.getInt("selectId", -1);
		latitude = settings.getLong("latitude", 0);
		longitude = settings.getLong("longitude", 0);
		// first_start is committed as false before the default profiles are created, so later
		// loads skip initDefault.
		if(settings.getBoolean("first_start", true))
		{
			JNILIB.report(context, settings, R.xml.default_settings);
			//first open
			SharedPreferences.Editor sharedata = settings.edit();
			sharedata.putBoolean("first_start", false);
			sharedata.commit();
			
			//init default profile
			ProfileDAO.initDefault(context);
		}
		else
		{
			JNILIB.report(context, settings, R.xml.default_settings);
		}
	}
	
	public static void saveSelect(Context context, int select)
	{
		selectId = select;
		SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sharedata = settings.edit();
		sharedata.putInt("selectId", selectId);
		// commit writes synchronously, so the id is stored when this returns.
		sharedata.commit();
	}
	
	public static void saveLocation(Context context, long lat, long lon)
	{
		latitude = lat;
		longitude = lon;
		SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sharedata = settings.edit();
		sharedata.putLong("latitude", latitude);
		sharedata.putLong("longitude", longitude);
		sharedata.commit();
	}
	
	
	public static void loadLocation(Context context)
	{
		
		SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(context);
		// Reloads only the coordinates, leaving the other fields as they are; missing keys give 0.
		latitude = settings.getLong("latitude", 0);
		longitude = settings.getLong("longitude", 0);
	}
	
}
