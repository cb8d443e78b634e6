/*
 * Stores phone profiles in one SQLite table and converts rows to and from Profile, Alarm and Local
 * objects. The constructor opens and closes a writable handle, so the table is created then
 * instead of on the first query. Each data method opens its own handle and closes it before
 * returning, so no connection is held between calls. Timer and location triggers are stored in the
 * same row as the profile's device settings and share one enable column. getAlarmList and
 * getLocalList read that column by profile type, and the update methods write it back by row id.
 */
package com.obmedor.phoneprofile.profile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.obmedor.phoneprofile.alarm.Alarm;
import com.obmedor.phoneprofile.location.Local;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseColumns supplies _ID, the integer primary key used as the row key by every query, update and
 * delete here.
 */
public class ProfileDAO extends SQLiteOpenHelper implements BaseColumns {

	final public static String DB_NAME = "profiles";
	/**
	 * Raising this makes the helper call onUpgrade, which drops and recreates the table for any
	 * old version up to 1, so all stored profiles are lost.
	 */
	final public static int DB_VERSION = 1;
	final public static String TABLE_PROFILE = "proflies";
	
	final public static String FIELD_NAME = "name";
	final public static String FIELD_ICON = "icon";
	final public static String FIELD_TYPE = "type";
	/** 触发时间; timer=0:00(0);pos=......; */
	final public static String FIELD_TIME = "time";			
	final public static String FIELD_DAY_OF_WEEK = "day_of_week";
	/** 是否启用;*/
	final public static String FIELD_ENABLE = "enable";				// trigger
	
	/**
	 * Location trigger columns; onCreate gives distance a default of 200 and time a default of 5,
	 * but updateProfileLocal writes 0 to both when it is passed a null Local.
	 */
	final public static String FIELD_LOCAL_LAT = "local_latitude";
	final public static String FIELD_LOCAL_LON = "local_longitude";
	final public static String FIELD_LOCAL_DIST = "local_distance";
	final public static String FIELD_LOCAL_TIME = "local_time";
	final public static String FIELD_LOCAL_WEEK = "local_week";
	
    /**
     * Per-setting state codes that ProfileUtil compares against Profile.State values when it
     * applies a profile.
     */
    final public static String FIELD_GPS = "gps";
    final public static String FIELD_WIFI = "wifi";
    final public static String FIELD_HOTSPOT = "hotspot";
    final public static String FIELD_AIRPLANE = "airplane";
    final public static String FIELD_BLUETOOTH = "bluetooth";
    final public static String FIELD_SOUND = "sound";
    final public static String FIELD_VIBRATE = "vibrate";
    final public static String FIELD_BRIGHTENS = "brightens";
    final public static String FIELD_BRIGHTENS_VALUE = "br_value";
    final public static String FIELD_SOUND_VALUE = "sound_value";
    final public static String FIELD_SOUND_NOTIFY = "notify";
    final public static String FIELD_SOUND_RINGTONE = "ringtone";

	
	public ProfileDAO(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Opening a writable handle forces onCreate (or onUpgrade) to run now, so later readable
		// opens find the table in place.
		this.getWritableDatabase().close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Name and the two ringtone TEXT columns have no DEFAULT, so they stay NULL unless the
		// inserted ContentValues set them; every other column falls back to the default given
		// here.
		String sql = "CREATE TABLE "+TABLE_PROFILE+" ("
			      + _ID + " INTEGER PRIMARY KEY, "
			      + FIELD_NAME+" TEXT, "
			      + FIELD_TYPE+" INTEGER DEFAULT 0, "
			      // default icon resource id
			      + FIELD_ICON+" INTEGER DEFAULT 2130837546, "
			      // Trigger Timer
			      + FIELD_TIME+" INTEGER DEFAULT 0, "
			      + FIELD_DAY_OF_WEEK+" INTEGER DEFAULT 0, "
			      // Repeat | enable | mask
			      + FIELD_ENABLE+"  INTEGER DEFAULT 0, "
			      // Indicator state
			      + FIELD_SOUND+" INTEGER DEFAULT 0, "
			      + FIELD_VIBRATE+" INTEGER DEFAULT 0, "
			      + FIELD_SOUND_VALUE+" INTEGER DEFAULT 0,"
			      + FIELD_SOUND_RINGTONE+" TEXT, "
			      + FIELD_SOUND_NOTIFY+" TEXT, "
			      + FIELD_BRIGHTENS+" INTEGER DEFAULT 0,"
			      + FIELD_BRIGHTENS_VALUE+" INTEGER DEFAULT 0,"
			      // Local 
			      + FIELD_LOCAL_LON+" DOUBLE DEFAULT 0,"
			      + FIELD_LOCAL_LAT+" DOUBLE DEFAULT 0,"
			      + FIELD_LOCAL_DIST+" INTEGER DEFAULT 200,"
			      + FIELD_LOCAL_TIME+" INTEGER DEFAULT 5,"
			      + FIELD_LOCAL_WEEK+" INTEGER DEFAULT 0,"
			      // Actions
			      + FIELD_WIFI+" INTEGER DEFAULT 0, "
			      + FIELD_HOTSPOT+" INTEGER DEFAULT 0, "
			      + FIELD_GPS+" INTEGER DEFAULT 0,"
			      + FIELD_AIRPLANE+" INTEGER DEFAULT 0,"
			      + FIELD_BLUETOOTH+" BIGINT DEFAULT 0 )" ;
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any database at version 1 or lower is rebuilt from scratch instead of migrated, so
		// existing rows are dropped.
		if(oldVersion<=1) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
			onCreate(db);
		}
	}
	
	/**
	 * Inserts six built-in profiles with no check for existing rows, so each call adds six more
	 * rows.
	 */
	public static void initDefault(Context context) {
		ProfileDAO dao = new ProfileDAO(context);
		dao.initDefault();
	}
	
	private void initDefault() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// One Profile object is refilled by setAllValue before each insert, and saveProfile stores
		// each new row id on it before the next insert. Only the last profile is built with
		// setAllValueTimer, which also sets its timer fields.
		Profile pf = new Profile("Profile_DEF_12iu7dOa2Rse31_normal", 0, 0, 
				1, 1, 1, 
				2, 2, 2, 
				1, 2, 
				90, 100, 
				"", "");
		saveProfile(db, pf);
		
		pf.setAllValue("Profile_DEF_12iu7dOa2Rse31_conference", 1, 0, 
				2, 1, 2, 
				1, 2, 2, 
				1, 2, 
				100, 100, 
				"", "");
		saveProfile(db, pf);
		
		pf.setAllValue("Profile_DEF_12iu7dOa2Rse31_outside", 2, 0, 
				1, 1, 1, 
				1, 2, 2,
				2, 2,
				100, 100, 
				"", "");
		saveProfile(db, pf);
		
		pf.setAllValue("Profile_DEF_12iu7dOa2Rse31_nap", 3, 0, 
				2, 2, 1, 
				2, 2, 2, 
				2, 2,
				50, 20, 
				"", "");
		saveProfile(db, pf);
		
		pf.setAllValue("Profile_DEF_12iu7dOa2Rse31_sleep", 4, 0, 
				2, 2, 2, 
				2, 2, 2, 
				2, 2, 
				10, 0, 
				"", "");
		saveProfile(db, pf);
		
		pf.setAllValueTimer("Profile_DEF_12iu7dOa2Rse31_work", 5, 1, 
				1, 1, 1, 
				2, 2, 2, 
				1, 2, 
				90, 100, 
				"", "", 
				900, 0x1F, 
				0);
		saveProfile(db, pf);
		
		// The private saveProfile leaves the handle open, so all six inserts share it and it is
		// closed once here.
		db.close();
	}
	
	/**
	 * Uses the caller's open handle and does not close it. It returns pf with its id set, or null
	 * when insert reports -1 for failure.
	 */
	private Profile saveProfile(SQLiteDatabase db, Profile pf){
		// The long row id is narrowed to int by intValue when it is stored on the profile.
		Long id = db.insert(TABLE_PROFILE, null, pf.getProfileValues());
		if (id != -1) {
			pf.setId(id.intValue());
			return pf;
		}
		return null;
	}
	
	/**
	 * Same as the private overload, but it opens and closes its own handle. The handle is closed
	 * before the id check, which only reads the returned value.
	 */
	public Profile saveProfile(Profile pf){
		SQLiteDatabase db = this.getWritableDatabase();
		Long id = db.insert(TABLE_PROFILE, null, pf.getProfileValues());
		db.close();
		if (id != -1) {
			pf.setId(id.intValue());
			return pf;
		}
		return null;
	}
	
	/**
	 * Returns the number of rows changed: 1 when a row has this id (it is the primary key) and 0
	 * when none does.
	 */
	public int updateEnabled(int id, int enable){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues(); 
		values.put(FIELD_ENABLE, enable);
		int result = db.update(TABLE_PROFILE, values, _ID + " = ?", new String[] { String.valueOf(id) });
		db.close();
		return result;
	}
	
	/**
	 * A null Local zeroes every location column but leaves the enable column as it was. A non-null
	 * Local also overwrites enable, which the timer trigger shares.
	 */
	public int updateProfileLocal(int id, Local local) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues(); 
		if(local == null) {
			values.put(FIELD_LOCAL_LON, 0);
			values.put(FIELD_LOCAL_LAT, 0);
			values.put(FIELD_LOCAL_DIST, 0);
			values.put(FIELD_LOCAL_TIME, 0);
			values.put(FIELD_LOCAL_WEEK, 0);
		} else {
			values.put(FIELD_LOCAL_LON, local.getLongitude());
			values.put(FIELD_LOCAL_LAT, local.getLatitude());
			values.put(FIELD_LOCAL_DIST, local.getDistance());
			values.put(FIELD_LOCAL_TIME, local.getTime());
			values.put(FIELD_LOCAL_WEEK, local.getWeek());
			values.put(FIELD_ENABLE, local.getEnabled());
		}
		int result = db.update(TABLE_PROFILE, values, _ID + " = ?", new String[] { String.valueOf(id) });
		db.close();
		return result;
	}
	
	/**
	 * A null Alarm clears the time, the day mask and enable together, and the location columns are
	 * not touched.
	 */
	public int updateProfileAlarm(int id, Alarm alarm) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues(); 
		if(alarm == null) {
			values.put(FIELD_TIME, 0);
			values.put(FIELD_DAY_OF_WEEK, 0);
			values.put(FIELD_ENABLE, 0);
		} else {
			values.put(FIELD_TIME, alarm.getTime());
			values.put(FIELD_DAY_OF_WEEK, alarm.getWeek());
			values.put(FIELD_ENABLE, alarm.getEnabled());
		}
		int result = db.update(TABLE_PROFILE, values, _ID + " = ?", new String[] { String.valueOf(id) });
		db.close();
		return result;
	}
	
	/**
	 * Writes only name, type, icon and device settings, keyed by pf.getId(). Trigger columns
	 * (time, day, enable and location) keep their stored values.
	 */
	public int updateProfileData(Profile pf) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues(); 
		values.put(FIELD_NAME, pf.getName());
		values.put(FIELD_TYPE, pf.getType());
		values.put(FIELD_ICON, pf.getIcon());
		values.put(FIELD_GPS, pf.getGps());
		values.put(FIELD_WIFI, pf.getWifi());
		values.put(FIELD_SOUND, pf.getSound());
		values.put(FIELD_VIBRATE, pf.getVibrate());
		values.put(FIELD_HOTSPOT, pf.getHotspot());
		values.put(FIELD_AIRPLANE, pf.getAirplane());
		values.put(FIELD_BLUETOOTH, pf.getBluetooth());
		values.put(FIELD_BRIGHTENS, pf.getBrightens());
		values.put(FIELD_BRIGHTENS_VALUE, pf.getBrightensVal());
		values.put(FIELD_SOUND_VALUE, pf.getSoundVal());
		values.put(FIELD_SOUND_NOTIFY, pf.getNotifyRingtone());
		values.put(FIELD_SOUND_RINGTONE, pf.getPhoneRingtone());
		
		int result = db.update(TABLE_PROFILE, values, _ID + " = ?", new String[] { String.valueOf(pf.getId()) });
		db.close();
		return result;
	}
	
	public int deleteProfileByID(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		int result = db.delete(TABLE_PROFILE, _ID + " = ?", new String[] { String.valueOf(id) });
		db.close();
		return result;
	}
	
	/**
	 * Deletes every row whose name matches exactly, so more than one row can go; the count is
	 * returned.
	 */
	public int deleteProfileByName(String name) {
		SQLiteDatabase db = this.getWritableDatabase();
		int result = db.delete(TABLE_PROFILE, FIELD_NAME + " = ?", new String[] { name });
		db.close();
		return result;
	}
	
	/**
	 * Removes all rows but keeps the table, so later inserts work without onCreate running again.
	 */
	public int deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		int result = db.delete(TABLE_PROFILE, null, null);
		db.close();
		return result;
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public Profile getProfileByID(int id) {
		Profile pf = null;
		Cursor c;
		SQLiteDatabase db = this.getReadableDatabase();
		c = db.query(TABLE_PROFILE, null, _ID+"=?", 
				new String[]{String.valueOf(id)}, null, null, null);
		if (c.moveToFirst()){
			pf = getProfileByCursor(c);
		}
		c.close();
		db.close();
		return pf;
	}
	
	/**
	 * No ORDER BY is given, so rows come back in the order SQLite returns them; an empty table
	 * yields an empty list.
	 */
	public List<Profile> findByAll() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(TABLE_PROFILE, null, null, 
				null, null, null, null);
		List<Profile> list = getListByCursor(c);
		c.close();
		db.close();
		return list;
	}
	
	/**
	 * Needs a cursor still positioned before the first row, as a fresh query is, so the first
	 * moveToNext lands on row one.
	 */
	private List<Profile> getListByCursor(Cursor c) {
		List<Profile> list = new ArrayList<Profile>();
		Profile pf;
		while (c.moveToNext()){
			pf = getProfileByCursor(c);
			list.add(pf);
		}
		return list;
	}
	
	/**
	 * Only rows whose type equals Profile.TYPE.TIMER are read, with a projection limited to the
	 * four columns an Alarm needs.
	 */
	public List<Alarm> getAlarmList() {
		List<Alarm> list = new ArrayList<Alarm>();
		SQLiteDatabase db = this.getReadableDatabase();
		// type 1: timer-triggered profiles
		Cursor c = db.query(TABLE_PROFILE, 
				new String[] { _ID, FIELD_TIME, FIELD_DAY_OF_WEEK, FIELD_ENABLE }, 
				FIELD_TYPE+"=?", new String[]{String.valueOf(Profile.TYPE.TIMER)}, 
				null, null, null);
		Alarm alarm;
		while (c.moveToNext()){
			alarm = new Alarm(c.getInt(c.getColumnIndexOrThrow(_ID)), 
					c.getInt(c.getColumnIndexOrThrow(FIELD_TIME)), 
					c.getInt(c.getColumnIndexOrThrow(FIELD_DAY_OF_WEEK)), 
					c.getInt(c.getColumnIndexOrThrow(FIELD_ENABLE)));
			list.add(alarm);
		}
		c.close();
		db.close();
		return list;
	}
	
	/**
	 * Only rows whose type equals Profile.TYPE.LOCAL are read; each Local gets the row's shared
	 * enable value.
	 */
	public List<Local> getLocalList() {
		List<Local> list = new ArrayList<Local>();
		SQLiteDatabase db = this.getReadableDatabase();
		// type 2: location-triggered profiles
		Cursor c = db.query(TABLE_PROFILE, 
				new String[] { _ID, FIELD_LOCAL_LON, FIELD_LOCAL_LAT, 
						FIELD_LOCAL_DIST, FIELD_LOCAL_TIME, FIELD_LOCAL_WEEK, FIELD_ENABLE }, 
				FIELD_TYPE+"=?", new String[]{String.valueOf(Profile.TYPE.LOCAL)}, 
				null, null, null);
		Local local;
		while (c.moveToNext()){
			local = new Local(c.getInt(c.getColumnIndexOrThrow(_ID)), 
					c.getDouble(c.getColumnIndexOrThrow(FIELD_LOCAL_LON)), 
					c.getDouble(c.getColumnIndexOrThrow(FIELD_LOCAL_LAT)), 
					c.getInt(c.getColumnIndexOrThrow(FIELD_LOCAL_DIST)),
					c.getInt(c.getColumnIndexOrThrow(FIELD_LOCAL_TIME)),
					c.getInt(c.getColumnIndexOrThrow(FIELD_LOCAL_WEEK)),
					c.getInt(c.getColumnIndexOrThrow(FIELD_ENABLE)));
			list.add(local);
		}
		c.close();
		db.close();
		return list;
	}
	
	/**
	 * Reads every column by name, and getColumnIndexOrThrow throws IllegalArgumentException if one
	 * is missing. The cursor must therefore come from a query with a null projection, as
	 * getProfileByID and findByAll use. The single enable column is passed to both setAlarm and
	 * setLocal.
	 */
	private Profile getProfileByCursor(Cursor c) {
		if(c==null)return null; 
		Profile pf = new Profile();
		pf.setId(c.getInt(c.getColumnIndexOrThrow(_ID)));
		pf.setName(c.getString(c.getColumnIndexOrThrow(FIELD_NAME)));		
		pf.setType(c.getInt(c.getColumnIndexOrThrow(FIELD_TYPE)));
		pf.setAlarm(c.getInt(c.getColumnIndexOrThrow(FIELD_TIME)), 
				c.getInt(c.getColumnIndexOrThrow(FIELD_DAY_OF_WEEK)),
				c.getInt(c.getColumnIndexOrThrow(FIELD_ENABLE)));
		pf.setLocal(c.getDouble(c.getColumnIndexOrThrow(FIELD_LOCAL_LON)), 
				c.getDouble(c.getColumnIndexOrThrow(FIELD_LOCAL_LAT)), 
				c.getInt(c.getColumnIndexOrThrow(FIELD_LOCAL_DIST)),
				c.getInt(c.getColumnIndexOrThrow(FIELD_LOCAL_TIME)),
				c.getInt(c.getColumnIndexOrThrow(FIELD_LOCAL_WEEK)),
				c.getInt(c.getColumnIndexOrThrow(FIELD_ENABLE)));
		pf.setIcon(c.getInt(c.getColumnIndexOrThrow(FIELD_ICON)));
		pf.setSound(c.getInt(c.getColumnIndexOrThrow(FIELD_SOUND)));
		pf.setSoundVal(c.getInt(c.getColumnIndexOrThrow(FIELD_SOUND_VALUE)));
		pf.setVibrate(c.getInt(c.getColumnIndexOrThrow(FIELD_VIBRATE)));
		pf.setNotifyRingtone(c.getString(c.getColumnIndexOrThrow(FIELD_SOUND_NOTIFY)));
		pf.setPhoneRingtone(c.getString(c.getColumnIndexOrThrow(FIELD_SOUND_RINGTONE)));
		pf.setGps(c.getInt(c.getColumnIndexOrThrow(FIELD_GPS)));
		pf.setWifi(c.getInt(c.getColumnIndexOrThrow(FIELD_WIFI)));
		pf.setHotspot(c.getInt(c.getColumnIndexOrThrow(FIELD_HOTSPOT)));
		pf.setAirplane(c.getInt(c.getColumnIndexOrThrow(FIELD_AIRPLANE)));
		pf.setBluetooth(c.getInt(c.getColumnIndexOrThrow(FIELD_BLUETOOTH)));
		pf.setBrightens(c.getInt(c.getColumnIndexOrThrow(FIELD_BRIGHTENS)));
		pf.setBrightensVal(c.getInt(c.getColumnIndexOrThrow(FIELD_BRIGHTENS_VALUE)));

		return pf;
	}
	
}
