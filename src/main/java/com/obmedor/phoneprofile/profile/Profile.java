/*
 * Holds one phone profile: a name, an icon, a trigger type, a target state for each of GPS, Wi-Fi,
 * sound, vibration, hotspot, Bluetooth, brightness and airplane mode, plus volume and brightness
 * levels and two ringtone strings. A timer profile carries an Alarm and a location profile a
 * Local, both keyed by the profile id, which setId keeps in step. The checked setters and
 * setAllValue clamp each state and level into the ranges of the nested constant classes. The same
 * data leaves the object three ways: as ContentValues with fixed column names, as a Parcel whose
 * write and read order must match field for field, and as display text and drawable ids.
 */
package com.obmedor.phoneprofile.profile;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obmedor.phoneprofile.alarm.Alarm;
import com.obmedor.phoneprofile.location.Local;
import com.obmedor.phoneprofilefree.R;

public class Profile implements Parcelable
{
	static final private String def = "Profile_DEF_12iu7dOa2Rse31_"; //for default profile name unique

	/**
	 * Each built-in profile name is the shared prefix plus a word. getInnerDisplayName matches
	 * these exact strings and shows a localized string instead, so changing them breaks that
	 * lookup for any name already saved through getProfileValues.
	 */
	static final public String pdef_normal = def + "normal";
	static final public String pdef_conference = def + "conference";
	static final public String pdef_outside = def + "outside";
	static final public String pdef_nap = def + "nap";
	static final public String pdef_sleep = def + "sleep";
	static final public String pdef_work = def + "work";


	static public class Status
	{
		static final public int Disabled = 0;
		static final public int Enabled = 1;
	}

	/**
	 * Trigger type of a profile. setType keeps values between TYPE_FIRST and TYPE_LAST, so adding
	 * a type means moving TYPE_LAST. Only TIMER and LOCAL have an enable state in isEnabled and
	 * setEnabled; MANUAL and FLIP always report disabled.
	 */
	static public class TYPE
	{
		static final public int TYPE_FIRST = 0;
		static final public int MANUAL = 0;
		static final public int TIMER = 1;
		static final public int LOCAL = 2;
		static final public int FLIP = 3;
		static final public int TYPE_LAST = 3;
	}

	/**
	 * Day-of-week bit mask, Monday in bit 0 through Sunday in bit 6. The groups are ORs of single
	 * days, e.g. Workdays 0x1F = 0x1|0x2|0x4|0x8|0x10 and Weekend 0x60 = 0x20|0x40, while Everyday
	 * 0x7F sets all seven bits.
	 */
	static public class WEEK
	{
		static final public int Everyday = 0x7F;
		static final public int Workdays = 0x1F;
		static final public int Weekend = 0x60;
		static final public int Monday = 0x1;
		static final public int Tuesday = 0x2;
		static final public int Wednesday = 0x4;
		static final public int Thursday = 0x8;
		static final public int Friday = 0x10;
		static final public int Saturday = 0x20;
		static final public int Sunday = 0x40;
	}

	/**
	 * Icon codes mapped to drawables by getDisplayIcon and getDisplayIconOn. setIcon accepts
	 * Normal through Last, so a new icon needs Last raised and a case in both switches.
	 */
	static public class Icon
	{
		static final public int Normal = 0;
		static final public int Conference = 1;
		static final public int Outside = 2;
		static final public int Nap = 3;
		static final public int Sleep = 4;
		static final public int Timer = 5;
		static final public int Local = 6;
		static final public int Last = 6;
	}

	/**
	 * Target state of a toggle. HOLD is the default and the fallback for out-of-range input.
	 * Brightness reuses 1 and 2 as BR_AUTO and BR_MANUAL, bounded by STATE_BR_LAST in setValueBr.
	 */
	static public class State
	{
		static final public int STATE_FIRST = 0;
		static final public int HOLD = 0;
		static final public int ON = 1;
		static final public int OFF = 2;
		static final public int STATE_LAST = 2;

		static final public int STATE_BR_LAST = 2;

		static final public int	BR_AUTO = 1;
		static final public int BR_MANUAL = 2;
	}

	private int _id;
	private String pf_name;
	private int pf_type;
	private int pf_br_value; //0~100
	private int pf_sound_value; //0~100
	private String pf_phone_ringtone;
	private String pf_notify_ringtone;

	private int pf_icon;

	/**
	 * Each toggle field holds a State value; pf_brightens holds HOLD, BR_AUTO or BR_MANUAL
	 * instead.
	 */
	private int pf_gps;
	private int pf_wifi;
	private int pf_sound;
	private int pf_vibrate;
	private int pf_hotspot;
	private int pf_bluetooth;
	private int pf_brightens;
	private int pf_airplane;

	/**
	 * Null until setAlarm, setAllValueTimer or the parcel creator fills it; every reader checks
	 * for null first.
	 */
	private Alarm pf_alarm = null;

	/**
	 * Null until setLocal, setAllValueLocal or the parcel creator fills it.
	 */
	private Local pf_local = null;

	/**
	 * Starts as a manual profile with every toggle on HOLD and both levels at 100; the id stays 0
	 * and no Alarm or Local exists.
	 */
	public Profile()
	{
		pf_name = "";

		pf_type = Profile.TYPE.MANUAL;
		pf_br_value = 100; //0~100
		pf_sound_value = 100; //0~100
		pf_phone_ringtone = "";
		pf_notify_ringtone = "";

		pf_icon = Icon.Normal;

		pf_gps = Profile.State.HOLD;
		pf_wifi = Profile.State.HOLD;
		pf_sound = Profile.State.HOLD;
		pf_vibrate = Profile.State.HOLD;
		pf_hotspot = Profile.State.HOLD;
		pf_bluetooth = Profile.State.HOLD;
		pf_brightens = Profile.State.HOLD;
		pf_airplane = Profile.State.HOLD;
	}

	/**
	 * Unlike the no-argument constructor, this goes through setAllValue, so states and levels are
	 * clamped; the id is left at 0.
	 */
	public Profile (String name, int icon
						,int type, int gps, int wifi
						, int sound, int vibrate, int hotspot
						, int bluetooth, int brightens, int airplane
						, int sound_val
						, int br_val
						, String sound_notify, String sound_ringtone)
	{
		setAllValue(name, icon
						,type, gps, wifi
						, sound, vibrate, hotspot
						, bluetooth, brightens, airplane
						, sound_val
						, br_val
						, sound_notify, sound_ringtone
						);
	}

	/**
	 * Overwrites every setting except id, alarm and location. States go through setValue,
	 * setValueSound or setValueBr and levels through setValuePercent, so br_val 150 is stored as
	 * 100 and wifi 5 as HOLD. Name, icon, type and the two ringtone strings are stored as given,
	 * with no range check on icon or type.
	 */
	public void setAllValue(String name, int icon
								,int type, int gps, int wifi
								, int sound, int vibrate, int hotspot
								, int bluetooth, int brightens, int airplane
								, int sound_val
								, int br_val
								, String sound_notify, String sound_ringtone
								)
	{
		pf_name = name;
		pf_icon = icon;
		pf_type = type;
		pf_br_value = setValuePercent(br_val);
		pf_sound_value = setValuePercent(sound_val);
		pf_notify_ringtone = sound_notify;
		pf_phone_ringtone = sound_ringtone;
		pf_gps = setValue(gps);
		pf_wifi = setValue(wifi);
		pf_sound = setValueSound(sound);
		pf_vibrate = setValue(vibrate);
		pf_hotspot = setValue(hotspot);
		pf_bluetooth = setValue(bluetooth);
		pf_brightens = setValueBr(brightens);
		pf_airplane = setValue(airplane);
	}

	public void setAllValueTimer(String name, int icon
								,int type, int gps, int wifi
								, int sound, int vibrate, int hotspot
								, int bluetooth, int brightens, int airplane
								, int sound_val
								, int br_val
								, String sound_notify, String sound_ringtone
								, int time, int week, int enabled
								)
	{
		setAllValue(name, icon
						,type, gps, wifi
						, sound, vibrate, hotspot
						, bluetooth, brightens, airplane
						, sound_val
						, br_val
						, sound_notify, sound_ringtone
						);

		// Uses the _id held now, so a profile not yet given an id passes 0 to the alarm until
		// setId updates it.
		pf_alarm = new Alarm(_id, time, week, enabled);
	}

	public void setAllValueLocal(String name, int icon
								,int type, int gps, int wifi
								, int sound, int vibrate, int hotspot
								, int bluetooth, int brightens, int airplane
								, int sound_val
								, int br_val
								, String sound_notify, String sound_ringtone
								, double lon, double lat, int dist
								, int time, int week, int enabled
								)
	{
		setAllValue(name, icon
						,type, gps, wifi
						, sound, vibrate, hotspot
						, bluetooth, brightens, airplane
						, sound_val
						, br_val
						, sound_notify, sound_ringtone
						);

		// As with the alarm, the Local takes the current id; a later setId keeps it in step.
		pf_local= new Local(_id, lon, lat, dist, time, week, enabled);
	}

	/**
	 * Compares every Local field except the id, the doubles by exact value. Returns false when
	 * either side is null, so two profiles with no location never match.
	 */
	public boolean equalLocal(Local local)
	{
		if(null == local || null == pf_local) return false;

		if(pf_local.getLongitude() != local.getLongitude()) return false;
		if(pf_local.getLatitude() != local.getLatitude()) return false;
		if(pf_local.getDistance() != local.getDistance()) return false;
		if(pf_local.getTime() != local.getTime()) return false;
		if(pf_local.getWeek() != local.getWeek()) return false;
		if(pf_local.isEnabled() != local.isEnabled()) return false;

		return true;
	}

	public void setLocal(double lon, double lat, int dist, int time, int week, int enabled)
	{
		pf_local= new Local(_id, lon, lat, dist, time, week, enabled);
	}

	public void setLocal(Local local)
	{
		pf_local = local;
	}

	/**
	 * Same rule as equalLocal applied to time, week and enabled state; the alarm id is not
	 * compared.
	 */
	public boolean equalAlarm(Alarm alarm)
	{
		if(null == alarm || null == pf_alarm) return false;

		if(pf_alarm.getTime() != alarm.getTime()) return false;
		if(pf_alarm.getWeek() != alarm.getWeek()) return false;
		if(pf_alarm.isEnabled() != alarm.isEnabled()) return false;

		return true;
	}

	public void setAlarm(int time, int week, int enabled)
	{
		pf_alarm = new Alarm(_id, time, week, enabled);
	}

	/**
	 * Stores the given object as is, without changing its id to match the profile.
	 */
	public void setAlarm(Alarm alarm)
	{
		pf_alarm = alarm;
	}

	public Alarm getAlarm()
	{
		return pf_alarm;
	}

	public int getId()
	{
		return _id;
	}

	/**
	 * Keeps the alarm's and the location's id in step with the profile id.
	 */
	public void setId(int id)
	{
		_id = id;
		if(null != pf_alarm) pf_alarm.setId(id);
		if(null != pf_local) pf_local.setId(id);
	}

	public String getName()
	{
		return pf_name;
	}

	public void setName(String name)
	{
		pf_name = name;
	}

	/**
	 * Returns the stored name unless it equals one of the built-in names, in which case the
	 * matching localized string replaces it; user-chosen names pass through unchanged.
	 */
	public String getInnerDisplayName(Context context)
	{
		String n = pf_name;
		if(pf_name.equals(pdef_normal)) n = context.getString(R.string.pdef_normal);
		else if(pf_name.equals(pdef_conference)) n = context.getString(R.string.pdef_conference);
		else if(pf_name.equals(pdef_outside)) n = context.getString(R.string.pdef_outside);
		else if(pf_name.equals(pdef_nap)) n = context.getString(R.string.pdef_nap);
		else if(pf_name.equals(pdef_sleep)) n = context.getString(R.string.pdef_sleep);
		else if(pf_name.equals(pdef_work)) n = context.getString(R.string.pdef_work);

		return n;
	}

	/**
	 * For a timer profile with an alarm, prefixes the alarm's text form and two spaces; other
	 * types get the plain name.
	 */
	public String getDisplayName(Context context)
	{

		String n = getInnerDisplayName(context);

		if((pf_type == Profile.TYPE.TIMER) && (null != pf_alarm))
		{
			n = pf_alarm.toString() + "  " + n;
		}

		return n;
	}

	/**
	 * Returns an empty string when context is null or when the type has no matching object; a
	 * timer shows the weekday text of its alarm, a location profile the Local's text form.
	 */
	public String getDescription(Context context)
	{
		String des = "";

		if(null == context)
		{
			return des;
		}

		if(pf_type == Profile.TYPE.TIMER && null != pf_alarm)
		{
			des = pf_alarm.getDayOfWeek().toString(context, true);
		}
		else if(pf_type == Profile.TYPE.LOCAL && null != pf_local)
		{
			des = pf_local.toString();
		}

		return des;
	}

	public int getIcon()
	{
		return pf_icon;
	}

	/**
	 * Anything outside Normal..Last, whether negative or too large, falls back to Normal.
	 */
	public void setIcon(int icon)
	{
		pf_icon = Icon.Normal;
		if(icon>Icon.Normal && icon<=Icon.Last) pf_icon = icon;
	}

	/**
	 * Maps pf_icon to its drawable. An unknown code, which the parcel creator can store without
	 * setIcon's check, keeps the icon_normal default.
	 */
	public int getDisplayIcon()
	{
		int id = R.drawable.icon_normal;

		switch(pf_icon)
		{
		case Icon.Normal:
			id = R.drawable.icon_normal;
			break;
		case Icon.Conference:
			id = R.drawable.icon_meeting;
			break;
		case Icon.Outside:
			id = R.drawable.icon_outdoor;
			break;
		case Icon.Nap:
			id = R.drawable.icon_nap;
			break;
		case Icon.Sleep:
			id = R.drawable.icon_sleep;
			break;
		case Icon.Timer:
			id = R.drawable.icon_timer;
			break;
		case Icon.Local:
			id = R.drawable.icon_location;
			break;
		}

		return id;
	}

	/**
	 * Same mapping as getDisplayIcon, but to the _on drawable of each icon.
	 */
	public int getDisplayIconOn()
	{
		int id = R.drawable.icon_normal_on;

		switch(pf_icon)
		{
		case Icon.Normal:
			id = R.drawable.icon_normal_on;
			break;
		case Icon.Conference:
			id = R.drawable.icon_meeting_on;
			break;
		case Icon.Outside:
			id = R.drawable.icon_outdoor_on;
			break;
		case Icon.Nap:
			id = R.drawable.icon_nap_on;
			break;
		case Icon.Sleep:
			id = R.drawable.icon_sleep_on;
			break;
		case Icon.Timer:
			id = R.drawable.icon_timer_on;
			break;
		case Icon.Local:
			id = R.drawable.icon_location_on;
			break;
		}

		return id;
	}

	/**
	 * Only a timer or location profile whose object is present can report enabled; every other
	 * case, FLIP included, returns false.
	 */
	public boolean isEnabled()
	{
		if(Profile.TYPE.MANUAL == pf_type) return false;
		else if(Profile.TYPE.TIMER == pf_type)
		{
			if(null != pf_alarm) return pf_alarm.isEnabled();
		}
		else if(Profile.TYPE.LOCAL == pf_type)
		{
			if(null != pf_local) return pf_local.isEnabled();
		}
		return false;
	}

	/**
	 * Forwards the flag, with the context, to the Alarm or Local that matches the type; a manual
	 * profile or a missing object is left untouched.
	 */
	public void setEnabled(Context context, boolean b)
	{
		if(Profile.TYPE.MANUAL == pf_type)
		{

		}
		else if(Profile.TYPE.TIMER == pf_type)
		{
			if(null != pf_alarm) pf_alarm.setEnable(context, b);
		}
		else if(Profile.TYPE.LOCAL == pf_type)
		{
			if(null != pf_local) pf_local.setEnable(context, b);
			if(b && !ProfileUtil.isLocationEnabled(context)) {}
		}
	}

	public int getType()
	{
		return pf_type;
	}

	/**
	 * An out-of-range type, e.g. 7, becomes MANUAL.
	 */
	public void setType(int type)
	{
		if(type >= Profile.TYPE.TYPE_FIRST && type <= Profile.TYPE.TYPE_LAST) pf_type = type;
		else pf_type = TYPE.MANUAL;
	}

	/**
	 * Clamps a toggle state: anything below HOLD or above OFF becomes HOLD (0).
	 */
	private int setValue(int s)
	{
		return (s < Profile.State.STATE_FIRST
				|| s > Profile.State.STATE_LAST)
				? Profile.State.STATE_FIRST
				: s;
	}

	/**
	 * Brightness mode keeps only BR_AUTO and BR_MANUAL as given; every other value, 0 included,
	 * yields STATE_FIRST, which is HOLD.
	 */
	private int setValueBr(int s)
	{
		return (s < Profile.State.BR_AUTO
				|| s > Profile.State.STATE_BR_LAST)
				? Profile.State.STATE_FIRST
				: s;
	}

	/**
	 * Same range rule as setValue, kept as its own method for the sound state.
	 */
	private int setValueSound(int s)
	{
		return (s < Profile.State.STATE_FIRST
				|| s > Profile.State.STATE_LAST)
				? Profile.State.STATE_FIRST
				: s;
	}

	/**
	 * Clamps a level into 0..100, e.g. -5 becomes 0 and 130 becomes 100.
	 */
	private int setValuePercent(int p)
	{
		if(p < 0)
		{
			p = 0;
		}
		else if(p > 100)
		{
			p = 100;
		}

		return p;
	}

	public int getGps()
	{
		return pf_gps;
	}

	public void setGps(int s)
	{
		pf_gps = setValue(s);
	}

	public int getWifi()
	{
		return pf_wifi;
	}

	public void setWifi(int s)
	{
		pf_wifi = setValue(s);
	}

	public int getSound()
	{
		return pf_sound;
	}

	public void setSound(int s)
	{
		pf_sound = setValueSound(s);
	}

	public int getSoundVal()
	{
		return pf_sound_value;
	}

	public void setSoundVal(int s)
	{
		pf_sound_value = setValuePercent(s);
	}

	public String getNotifyRingtone()
	{
		return pf_notify_ringtone;
	}

	public void setNotifyRingtone(String s)
	{
		pf_notify_ringtone = s;
	}

	public String getPhoneRingtone()
	{
		return pf_phone_ringtone;
	}

	public void setPhoneRingtone(String s)
	{
		pf_phone_ringtone = s;
	}

	public int getVibrate()
	{
		return pf_vibrate;
	}

	public void setVibrate(int s)
	{
		pf_vibrate = setValue(s);
	}

	public int getHotspot()
	{
		return pf_hotspot;
	}

	public void setHotspot(int s)
	{
		pf_hotspot = setValue(s);
	}

	public int getAirplane()
	{
		return pf_airplane;
	}

	public void setAirplane(int s)
	{
		pf_airplane = setValue(s);
	}

	public int getBluetooth()
	{
		return pf_bluetooth;
	}

	public void setBluetooth(int s)
	{
		pf_bluetooth = setValue(s);
	}

	public int getBrightens()
	{
		return pf_brightens;
	}

	public void setBrightens(int s)
	{
		pf_brightens = setValueBr(s);
	}

	public int getBrightensVal()
	{
		return pf_br_value;
	}

	public void setBrightensVal(int s)
	{
		pf_br_value = setValuePercent(s);
	}

	public Local getLocal()
	{
		return pf_local;
	}

	/**
	 * Compares the same settings that setProfileData copies, strings through TextUtils.equals so
	 * two nulls match; id, alarm and location are not compared. pf must not be null.
	 */
	public boolean equalData(Profile pf)
	{
		if(getType() != pf.getType()) return false;
		else if(!TextUtils.equals(getName(), pf.getName())) return false;
		else if(getIcon() != pf.getIcon()) return false;
		else if(getGps() != pf.getGps()) return false;
		else if(getWifi() != pf.getWifi()) return false;
		else if(getSound() != pf.getSound()) return false;
		else if(getVibrate() != pf.getVibrate()) return false;
		else if(getHotspot() != pf.getHotspot()) return false;
		else if(getAirplane() != pf.getAirplane()) return false;
		else if(getBluetooth() != pf.getBluetooth()) return false;
		else if(getBrightens() != pf.getBrightens()) return false;
		else if(getBrightensVal() != pf.getBrightensVal()) return false;
		else if(getSoundVal() != pf.getSoundVal()) return false;
		else if(!TextUtils.equals(getNotifyRingtone(), pf.getNotifyRingtone())) return false;
		else if(!TextUtils.equals(getPhoneRingtone(), pf.getPhoneRingtone())) return false;

		return true;
	}

	/**
	 * Copies every setting from pf through the checked setters, leaving this profile's id, alarm
	 * and location alone.
	 */
	public void setProfileData(Profile pf)
	{
		setType(pf.getType());
		setName(pf.getName());
		setIcon(pf.getIcon());
		setGps(pf.getGps());
		setWifi(pf.getWifi());
		setSound(pf.getSound());
		setVibrate(pf.getVibrate());
		setHotspot(pf.getHotspot());
		setAirplane(pf.getAirplane());
		setBluetooth(pf.getBluetooth());
		setBrightens(pf.getBrightens());

		setBrightensVal(pf.getBrightensVal());
		setSoundVal(pf.getSoundVal());
		setNotifyRingtone(pf.getNotifyRingtone());
		setPhoneRingtone(pf.getPhoneRingtone());
	}

	/**
	 * Builds a database row with fixed column names. Alarm and location columns are both written
	 * whatever the type, zeroed when the object is missing, but the single enable column comes
	 * only from the object matching the type; e.g. a manual profile with an alarm stores its time
	 * and week with enable 0.
	 */
	public ContentValues getProfileValues()
	{
		ContentValues values = new ContentValues();

		values.put("name", getName());
		values.put("type", getType());

		// Default for types without their own object; the branches below overwrite it only for
		// TIMER or LOCAL.
		values.put("enable", 0);
		if(null == pf_alarm)
		{
			values.put("time", 0);
			values.put("day_of_week", 0);
		}
		else
		{
			values.put("time", pf_alarm.getTime());
			values.put("day_of_week", pf_alarm.getWeek());
			if(getType() == Profile.TYPE.TIMER)
			{
				values.put("enable", pf_alarm.getEnabled());
			}
		}

		if(null == pf_local)
		{
			values.put("local_longitude", 0);
			values.put("local_latitude", 0);
			values.put("local_distance", 0);
			values.put("local_time", 0);
			values.put("local_week", 0);
		}
		else
		{
			values.put("local_longitude", pf_local.getLongitude());
			values.put("local_latitude", pf_local.getLatitude());
			values.put("local_distance", pf_local.getDistance());
			values.put("local_time", pf_local.getTime());
			values.put("local_week", pf_local.getWeek());
			if(getType() == Profile.TYPE.LOCAL)
			{
				values.put("enable", pf_local.getEnabled());
			}
		}

		values.put("icon", getIcon());
		values.put("gps", getGps());
		values.put("wifi", getWifi());
		values.put("sound", getSound());
		values.put("vibrate", getVibrate());
		values.put("hotspot", getHotspot());
		values.put("airplane", getAirplane());
		values.put("bluetooth", getBluetooth());
		values.put("brightens", getBrightens());
		values.put("br_value", getBrightensVal());
		values.put("sound_value", getSoundVal());
		values.put("notify", getNotifyRingtone());
		values.put("ringtone", getPhoneRingtone());

		return values;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes the ints, then the alarm fields, the location fields and the three strings.
	 * createFromParcel reads in exactly this order, so any new field must go in at the same spot
	 * in both. A missing alarm or location is written as zeros so the layout stays fixed.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(_id);
		dest.writeInt(pf_type);
		dest.writeInt(pf_icon);

		dest.writeInt(pf_gps);
		dest.writeInt(pf_wifi);
		dest.writeInt(pf_sound);
		dest.writeInt(pf_sound_value);
		dest.writeInt(pf_vibrate);
		dest.writeInt(pf_hotspot);
		dest.writeInt(pf_airplane);
		dest.writeInt(pf_bluetooth);
		dest.writeInt(pf_brightens);
		dest.writeInt(pf_br_value);

		if(null != pf_alarm)
		{
			dest.writeInt(pf_alarm.getTime());
			dest.writeInt(pf_alarm.getWeek());
			dest.writeInt(pf_alarm.getEnabled());
		}
		else
		{
			dest.writeInt(0);
			dest.writeInt(0);
			dest.writeInt(0);
		}

		if(null != pf_local)
		{
			// Ints first, then the two doubles; the reader expects this order.
			dest.writeInt(pf_local.getDistance());
			dest.writeInt(pf_local.getTime());
			dest.writeInt(pf_local.getWeek());
			dest.writeInt(pf_local.getEnabled());
			dest.writeDouble(pf_local.getLongitude());
			dest.writeDouble(pf_local.getLatitude());
		}
		else
		{
			dest.writeInt(0);
			dest.writeInt(0);
			dest.writeInt(0);
			dest.writeInt(0);
			dest.writeDouble(0);
			dest.writeDouble(0);
		}

		dest.writeString(pf_name);
		dest.writeString(pf_phone_ringtone);
		dest.writeString(pf_notify_ringtone);
	}

	public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>()
	{
		public Profile createFromParcel(Parcel in)
		{
			// Fields are set directly below, bypassing the setters' range checks.
			Profile mProfile = new Profile();
			// The id is read first so that setAlarm and setLocal below give the new objects this
			// id.
			mProfile._id = in.readInt();
			mProfile.pf_type = in.readInt();
			mProfile.pf_icon = in.readInt();

			mProfile.pf_gps = in.readInt();
			mProfile.pf_wifi = in.readInt();
			mProfile.pf_sound = in.readInt();
			mProfile.pf_sound_value = in.readInt();
			mProfile.pf_vibrate = in.readInt();
			mProfile.pf_hotspot = in.readInt();
			mProfile.pf_airplane = in.readInt();
			mProfile.pf_bluetooth = in.readInt();
			mProfile.pf_brightens = in.readInt();
			mProfile.pf_br_value = in.readInt();

			int time = in.readInt();
			int week = in.readInt();
			int timer_enabled = in.readInt();

			// An Alarm and a Local are always created here, so a profile written with neither
			// comes back with zeroed objects rather than nulls.
			mProfile.setAlarm(time, week, timer_enabled);

			int distance = in.readInt();
			int l_time = in.readInt();
			int l_week = in.readInt();
			int l_enabled = in.readInt();
			double longitude = in.readDouble();
			double latitude = in.readDouble();

			// The parcel holds distance first, but setLocal takes longitude and latitude first,
			// hence the reordered arguments.
			mProfile.setLocal(longitude, latitude, distance, l_time, l_week, l_enabled);
			mProfile.pf_name = in.readString();
			mProfile.pf_phone_ringtone = in.readString();
			mProfile.pf_notify_ringtone = in.readString();

			return mProfile;
		}

		public Profile[] newArray(int size)
		{
			return new Profile[size];
		}
	};
}
