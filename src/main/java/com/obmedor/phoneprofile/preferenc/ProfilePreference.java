/*
 * Builds, in display order, the editable rows for one profile: its name and icon, its type, then
 * header-led groups for airplane mode, GPS, Bluetooth, Wi-Fi with hotspot, brightness mode and
 * level, and sound with its level, vibration and two ringtones. Each header's title joins the
 * group's name with a second string through Preference.addCategory. Values are copied from the
 * Profile once at construction; private helpers build the row kinds Preference has no static
 * builder for, and getPreferences returns the list itself, so caller changes show up here.
 */
package com.obmedor.phoneprofile.preferenc;

import android.content.Context;

import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofilefree.R;

import java.util.ArrayList;
import java.util.List;

public class ProfilePreference {
	private List<Preference> preferenceList = null;
	public ProfilePreference(Context context, Profile pf){
		preferenceList = new ArrayList<Preference>();
		
		// A title2 of 0 gives a header holding only the profile name title, with no suffix.
		Preference.addCategory(context, preferenceList, R.string.profile_name, 0);
		// The profile row needs both the display name and the icon code, which
		// Preference.getDisplayIcon later maps to a drawable.
		addProfilePreference (context, "key_profile", R.string.profile, 
				pf.getInnerDisplayName (context), pf.getIcon ());
		addTypeListPreference(context, "key_type",  R.string.profile_type,
				R.array.proflie_type_items, pf.getType());
		Preference.
		addCategory(context, preferenceList, R.string.airplane, R.string.onoff);
		Preference.
		addListPreference(context, preferenceList, "key_airplane", 
				R.string.airplane, R.array.switch_3_items, pf.getAirplane());
		
		Preference.
		addCategory(context, preferenceList, R.string.gps, R.string.onoff);
		Preference.
		addListPreference(context, preferenceList, "key_gps", 
				R.string.gps, R.array.switch_3_items, pf.getGps());
				
		Preference.
		addCategory(context, preferenceList, R.string.bluetooth, R.string.onoff);
		Preference.
		addListPreference(context, preferenceList, "key_bluetooth", 
				R.string.bluetooth, R.array.switch_3_items, pf.getBluetooth());
		
		
		Preference.
		addCategory(context, preferenceList, R.string.wifi, R.string.onoff);
		Preference.
		addListPreference(context, preferenceList, "key_wifi", 
				R.string.wifi, R.array.switch_3_items, pf.getWifi());
		// Hotspot shares the Wi-Fi header, so no category is added before it.
		Preference.
		addListPreference(context, preferenceList, "key_hotspot", 
				R.string.hotspot, R.array.switch_3_items, pf.getHotspot());

		Preference.addCategory(context, preferenceList, R.string.brightness, R.string.setting);
		Preference.addListPreference(context, preferenceList, "key_brightness",
				R.string.brightness, R.array.switch_br_items,pf.getBrightens());
		// The seek row follows its mode list so both sit under the brightness header.
		addSeekPreference(context, "key_brightness_value", 
				R.string.brightness_value, pf.getBrightensVal());

		Preference.addCategory(context, preferenceList, R.string.sound, R.string.setting);
		Preference.addListPreference(context, preferenceList, "key_sound",
				R.string.sound, R.array.switch_3_items, pf.getSound());
		addSeekPreference(context, "key_sound_value",      	     
				R.string.sound_value, pf.getSoundVal());
		Preference.addListPreference(context, preferenceList, "key_vibrate",
				R.string.vibrate, R.array.switch_3_items, pf.getVibrate());
		addRingtonePreference(context, "key_ringtone",
				R.string.phone_ringtone, pf.getPhoneRingtone());
		addRingtonePreference(context, "key_nofify", 
				R.string.notify_ringtone, pf.getNotifyRingtone());
		
	}
	/**
	 * Ringtone rows keep their value as a string in valueString, not in valueInt.
	 */
	private void addRingtonePreference (Context context, String key, int title, String defValue){
		Preference perference = new Preference();
		String titleString = context.getString(title);
		perference.setKey(key);
		perference.setType(Preference.TYPE.Ringtone);
		perference.setTitle(titleString);
		perference.setDialogTitle(titleString);
		perference.setValue(defValue);
		preferenceList.add(perference);
	}
	private void addProfilePreference (Context context, String key, int title,
			String defValue, int defIcon){
		Preference perference = new Preference();
		String titleString = context.getString(title);
		perference.setKey(key);
		perference.setType(Preference.TYPE.Profile);
		perference.setTitle(titleString);
		perference.setDialogTitle(titleString);
		perference.setValue(defValue);
		perference.setValueInt(defIcon);
		preferenceList.add(perference);
	}
	private void addSeekPreference (Context context, String key, int title, int defValue){
		Preference perference = new Preference();
		String titleString = context.getString(title);
		perference.setKey(key);
		perference.setType(Preference.TYPE.SeekBar);
		perference.setTitle(titleString);
		perference.setDialogTitle(titleString);
		perference.setValueInt(defValue);
		preferenceList.add(perference);
	}
	/**
	 * Same as Preference.addListPreference except for the ProfileType code, so consumers can tell
	 * this list apart by type; the summary is set only when defValue indexes into the array, for
	 * example 0 or 1 for a two-item array.
	 */
	private void addTypeListPreference(Context context, String key, int title, int entreis, int defValue){
		Preference perference = new Preference();
		String titleString = context.getString(title);
		perference.setKey(key);
		perference.setType(Preference.TYPE.ProfileType);
		perference.setTitle(titleString);
		perference.setDialogTitle(titleString);
		perference.setEntries(entreis);
		perference.setValueInt(defValue);
		String [] strarr = context.getResources().getStringArray(entreis);
		if (strarr.length > defValue){
			perference.setSummary(strarr[defValue]);
		}
		preferenceList.add(perference);
	}
	public List<Preference> getPreferences(){
		return preferenceList;
	}
}
