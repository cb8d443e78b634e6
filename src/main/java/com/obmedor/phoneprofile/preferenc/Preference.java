/*
 * Holds one settings row as a mutable bean whose type code, from TYPE, says which of its value
 * fields matter, and provides static builders that fill a row and append it to a caller's list.
 * The screen builders create rows through these helpers and their own private ones, so the order
 * of calls is the order of rows in the list. getDisplayIcon turns the integer value of a profile
 * row into a drawable, and getFullVersion opens the store page of the full app.
 */
package com.obmedor.phoneprofile.preferenc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obmedor.phoneprofilefree.R;
import com.obmedor.phoneprofile.profile.Profile;

import java.util.List;

public class Preference {
	public static final int BRIGHTNESS_MANUAL = 2;
	public static final int SOUND_ON = 1;
	
	public static class TYPE {
		public static final int Category = 0;
		public static final int List = 1;
		public static final int Editor = 2;
		public static final int SeekBar = 3;
		public static final int CheckBox = 4;
		public static final int Ringtone = 5;
		public static final int Timer = 6;
		public static final int Local = 7;
		public static final int Profile = 8;
		public static final int ProfileType = 9;
		public static final int FreeVersionNotify = 10;
	}
	
	/**
	 * Defaults to 0, which is TYPE.Category, so a row whose type is never set reads as a category
	 * header.
	 */
	private int type = 0;
	private String key = "";
	private String title = "";
	private String dialogTitle = "";
	private String summary = "";
	/**
	 * Resource id of a string array, set for List and ProfileType rows; stays 0 otherwise.
	 */
	private int entries = 0;
	/**
	 * Shared integer slot: selected index for list rows, level for seek bars, time for timer rows
	 * and icon code for the profile row.
	 */
	private int valueInt = 0;
	private String valueString = "";
	private boolean checked = false;
	/**
	 * Coordinates are set only for Local rows and otherwise stay 0.0.
	 */
	private double valueLat;
	private double valueLon;
	
	public double getValueLat() {
		return valueLat;
	}

	public void setValueLat(double valueLat) {
		this.valueLat = valueLat;
	}

	public double getValueLon() {
		return valueLon;
	}

	public void setValueLon(double valueLon) {
		this.valueLon = valueLon;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDialogTitle() {
		return dialogTitle;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getEntries() {
		return entries;
	}

	public void setEntries(int entries) {
		this.entries = entries;
	}
	public void setValueInt(int value){
		this.valueInt = value;
	}
	public int getValueInt(){
		return valueInt;
	}
	/**
	 * Any valueInt with no matching case below keeps the normal icon.
	 */
	public int getDisplayIcon(){
		int icon = R.drawable.icon_normal;
	     switch(valueInt){
        case Profile.Icon.Conference:
       	 icon = R.drawable.icon_meeting; break;
        case Profile.Icon.Outside:
       	 icon = R.drawable.icon_outdoor; break;
        case Profile.Icon.Nap:
       	 icon = R.drawable.icon_nap; break;
        case Profile.Icon.Sleep:
       	 icon = R.drawable.icon_sleep; break;
        case Profile.Icon.Timer:
       	 icon = R.drawable.icon_timer; break;
        case Profile.Icon.Local:
       	 icon = R.drawable.icon_location; break;
        default:break;           	 
		} 
		return icon;
	}
	public String getValue(){
		return valueString;
	}
	public void setValue(String Value){
		this.valueString = Value;
	}
	public static void addListPreference(Context context, List<Preference> preferenceList,
			String key, int title, int entreis, int defValue){
		Preference perference = new Preference();
		String titleString = context.getString(title);
		perference.setKey(key);
		perference.setType(Preference.TYPE.List);
		perference.setTitle(titleString);
		perference.setDialogTitle(titleString);
		perference.setEntries(entreis);
		perference.setValueInt(defValue);
		// The summary shows the chosen entry's label: with a three-item array, defValue 1 gives
		// the second label, while defValue 3 leaves the summary empty rather than indexing past
		// the end.
		String [] strarr = context.getResources().getStringArray(entreis);
		if (strarr.length > defValue){
			perference.setSummary(strarr[defValue]);
		}
		preferenceList.add(perference);
	}

	public static void addCheckPreference(Context context, List<Preference> preferenceList,
			String key,String title, int defValue){
		Preference perference = new Preference();
		perference.setKey(key);
		perference.setType(TYPE.CheckBox);
		perference.setTitle(title);
		// Any nonzero value counts as checked, so callers can pass a masked bit such as week &
		// mask directly.
		perference.setChecked(defValue != 0);
		preferenceList.add(perference);
	}

	/**
	 * Only ASCII Latin letters count; digits, punctuation and other scripts return false.
	 */
	private static boolean isEnglish(char ch){
		return (ch >= 'A' && ch <= 'Z') || 
		    (ch >= 'a' && ch <= 'z');
	}
	public static void addCategory(Context context, List<Preference> preferenceList,
			int title, int title2){
		Preference perference = new Preference();
		String titleString = context.getString(title);
		// A title2 of 0 means no second part; otherwise a space is inserted only after a trailing
		// Latin letter, so a title ending in a letter gets a space before the suffix while one
		// ending in punctuation or a non-Latin character is joined directly.
		if (title2 > 0){
			if (titleString.length() > 0 && isEnglish(titleString.charAt(titleString.length()-1))){
				titleString += " ";
			}
			titleString += context.getString(title2);
		}
		// Category rows carry no key and keep the empty default.
		perference.setType(TYPE.Category);
		perference.setTitle(titleString);
		preferenceList.add(perference);		
	}
	public static void addFreePreference(Context context, List<Preference> preferenceList,
			String key, int title, int summary){
		String titleString = context.getString(title);
		String summaryString = context.getString(summary);
		Preference perference = new Preference();
		perference.setKey(key);
		perference.setType(TYPE.FreeVersionNotify);
		perference.setTitle(titleString);
		perference.setSummary(summaryString);
		preferenceList.add(perference);		
	}
	public static void getFullVersion(Context context){
		String pkgName = "com.obmedor.phoneprofile";

		try {
			// The market scheme is tried first; if starting it throws, for example when no app
			// handles it, the web address is tried, and a second failure is ignored so the caller
			// never sees an exception.
			context.startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("market://details?id="+pkgName)));
		} catch (Exception e) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://market.android.com/details?id="+pkgName)));
			} catch (Exception e2) {

			}
		}
	}
}
