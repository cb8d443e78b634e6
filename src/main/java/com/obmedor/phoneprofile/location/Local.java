/*
 * Holds one saved place that can trigger a profile switch: its coordinates, a radius index, a
 * polling interval index, repeat days and an enabled flag, with an id that is also used to look up
 * its profile. Locations reads these entries. It uses getRealDistance to test fixes against each
 * place, getNextTime to schedule the next location check and changeProfile to act on a match.
 * setEnable writes the flag back and then asks Locations to reschedule. A single static ProfileDAO
 * is created lazily from the first Context seen and is shared by all instances.
 */
package com.obmedor.phoneprofile.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.obmedor.phoneprofile.FullVersionActivity;
import com.obmedor.phoneprofile.alarm.DaysOfWeek;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofile.profile.ProfileDAO;
import com.obmedor.phoneprofilefree.R;

import java.util.Calendar;

public class Local implements Parcelable {
	/**
	 * Shared by every instance; whichever method needs it first creates it from its own Context.
	 */
	private static ProfileDAO pfdao = null;
	
	/**
	 * Radius choices are stored as indexes 0 to 7, not meters, and getRealDistance maps them, so
	 * Meter_500 (4) becomes 500. Never_Distance has no case there and gives the 200 m fallback.
	 */
	public static class Distance {
		public static final int Meter_100 = 0; 
		public static final int Meter_200 = 1;
		public static final int Meter_300 = 2;
		public static final int Meter_400 = 3;
		public static final int Meter_500 = 4;
		public static final int Meter_600 = 5;
		public static final int Meter_700 = 6;
		public static final int Meter_800 = 7;
		public static final int Never_Distance = 801;
		
		public static final int Default = Meter_200;
		
	}
	
	/**
	 * Polling choices are stored as indexes 0 to 7, not minutes, and getRealTime maps them, so
	 * Min_15 (4) becomes 15. Never_Min has no case there and gives the 10 minute fallback.
	 */
	public static class Interval {
		public static final int Min_1 = 0;
		public static final int Min_3 = 1;
		public static final int Min_5 = 2;
		public static final int Min_10 = 3;
		public static final int Min_15 = 4;
		public static final int Min_20 = 5;
		public static final int Min_30 = 6;
		public static final int Min_60 = 7;
		public static final int Never_Min = 61;
		
		public static final int Default = Min_10;
	}
	
	/**
	 * Repeat days in coded form; getWeek and the Parcel carry this coded int.
	 */
	DaysOfWeek daysOfWeek = null;
	
	/**
	 * A fixed id, so each new profile-change notification replaces the previous one.
	 */
	private static final int NOTIFICATION_CHANGE = 2153;
	
	private int _id;
    private double longitude;
    private double latitude;
    private int distance;
    private int time;
    /**
     * Holds 1 for on and 0 for off; isEnabled treats any nonzero value as on.
     */
    private int enabled;
    
    public Local(int id, double lon , double lat, int distance, int time, int week, int enabled) {
    	this._id = id;
    	this.longitude = lon;
    	this.latitude = lat;
    	this.distance = distance;
    	this.time = time;
    	this.enabled = enabled;
    	
    	daysOfWeek = new DaysOfWeek(week);
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * misaligns every later value.
     */
    public Local(Parcel p) {
        _id = p.readInt();
        enabled = p.readInt();
        distance = p.readInt();
        time = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
        longitude = p.readDouble();
        latitude = p.readDouble();
    }
    
    
    public void setEnable(Context context, boolean mEnabled) {
    	if (mEnabled) {
			setEnable(context, 1);
		} else {
			setEnable(context, 0);
		}
    }
    
    /**
     * Only entries with a positive id are written to the database and cause rescheduling; for any
     * other id, only the in-memory flag changes. When turning a place off while the saved position
     * lies within its radius, the saved position is reset to 0,0. The next fix is then compared
     * against that point instead of this place. refreshLocations then stops or reschedules the
     * checks.
     */
    private void setEnable(Context context, int mEnabled) {
    	
    	enabled = mEnabled;
    	
    	if(pfdao == null) {
    		pfdao = new ProfileDAO(context);
    	}

    	
    	if (_id > 0) {
    		pfdao.updateEnabled(_id, mEnabled);
    		
    		if(mEnabled == 0 && Locations.inLocation(context, this.latitude, this.longitude, getRealDistance())) {
    			Locations.saveLocation(context, 0, 0);
    		}
    		
    		Locations.refreshLocations(context);
    	}
    }
    

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write the object out to a Parcel
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeInt(enabled);
        dest.writeInt(distance);
        dest.writeInt(time);
        dest.writeInt(daysOfWeek.getCoded());
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }

    public static final Parcelable.Creator<Local> CREATOR = new Parcelable.Creator<Local>() {
        public Local createFromParcel(Parcel p) {
            return new Local(p);
        }

        public Local[] newArray(int size) {
            return new Local[size];
        }
    };
    
    public boolean isEnabled() {
    	return this.enabled != 0;
    }
    
    public int getEnabled() {
    	return this.enabled;
    }
    
	public int getId() {
		return _id;
	}
	public void setId(int _id) {
		this._id = _id;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public int getDistance() {
		return distance;
	}
	
	/**
	 * Any index outside 0..7, including Never_Distance, gives 200.
	 */
	public int getRealDistance() {
		int nDistance = 200;
		switch(distance) {
			case Distance.Meter_100:
				nDistance = 100;
				break;
			case Distance.Meter_200:
				nDistance = 200;
				break;
			case Distance.Meter_300:
				nDistance = 300;
				break;
			case Distance.Meter_400:
				nDistance = 400;
				break;
			case Distance.Meter_500:
				nDistance = 500;
				break;
			case Distance.Meter_600:
				nDistance = 600;
				break;
			case Distance.Meter_700:
				nDistance = 700;
				break;
			case Distance.Meter_800:
				nDistance = 800;
				break;
		}
		
		return nDistance;
	}
	
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public int getTime() {
		return time;
	}
	
	/**
	 * Returns minutes; any index outside 0..7, including Never_Min, gives 10.
	 */
	private int getRealTime() {
		int time2 = 10;
		switch(this.time) {
			case Interval.Min_1:
				time2 = 1;
				break;
			case Interval.Min_3:
				time2 = 3;
				break;
			case Interval.Min_5:
				time2 = 5;
				break;
			case Interval.Min_10:
				time2 = 10;
				break;
			case Interval.Min_15:
				time2 = 15;
				break;
			case Interval.Min_20:
				time2 = 20;
				break;
			case Interval.Min_30:
				time2 = 30;
				break;
			case Interval.Min_60:
				time2 = 60;
				break;
		}
	
		return time2;
	}
	
	public void setTime(int time) {
		this.time = time;
	}
	
	public int getWeek() {
		return daysOfWeek != null ? daysOfWeek.getCoded() : 0;
	}
	
	public DaysOfWeek getDayOfWeek() {
		return daysOfWeek;
	}
    
    private String latToDms() {
    	return latToDms(this.latitude);
    }
    
    private String lonToDms() {
    	return lonToDms(this.longitude);
    }
    
    /**
     * Converts decimal degrees to degrees, minutes and seconds and drops the sign. Adding 1/120 of
     * a minute (half a second) before truncating rounds the seconds to the nearest whole. Example:
     * 12.5 gives dd 12, tmp 30.0083, mm 30 and gg 0, which prints as 12°30'00.
     */
    private static String localToDms(double local) {
        double l = Math.abs(local);
        int dd = (int) l;
        double tmp = (l - dd) * 60.0 + 1.0 / 120.0;
        int mm = (int) tmp;
        int gg = (int) ((tmp - mm) * 60);
        // within half a second of the next whole degree the minutes reach 60: carry them
        if (mm == 60) { mm = 0; dd++; }
        
        return String.format("%d\u00b0%02d'%02d\"", dd, mm, gg);
    }
    
    /**
     * Both zero and negative values get W; likewise latToDms gives S for zero.
     */
    public static String lonToDms(double longitude) {
        return localToDms(longitude) + (longitude > 0 ? "E" : "W");
    }
    
    public static String latToDms(double latitude) {
        return localToDms(latitude) + (latitude > 0 ? "N" : "S");
    }
    
    public String toString() {
    	return (lonToDms() + " , " + latToDms());
    }
    
    /**
     * A place with no repeat days fires only once: its stored enabled flag is cleared when it
     * fires, while this object's own field stays unchanged. A notification follows only if a
     * profile with this id exists.
     */
    public void changeProfile(Context context) {
    	if(pfdao == null) {
    		pfdao = new ProfileDAO(context);
    	}
    	
    	if (!daysOfWeek.isRepeatSet()) {
    		pfdao.updateEnabled(_id, 0);
    	}
    	
    	Profile pf = pfdao.getProfileByID(_id);
    	
    	if(pf != null) {
    		this.notification(context, pf);
    	}
    }
    

    /**
     * Returns an absolute wall-clock time in milliseconds. If today counts, this is the interval
     * after now; otherwise it is the interval after midnight of the next repeat day. Example:
     * Min_5 on an active day gives now + 300000.
     */
    public long getNextTime() {
    	long time = getRealTime() * 60 * 1000;
    	
    	if(isTodayEnable()) {
    		time += System.currentTimeMillis();
    	} else {
    		Calendar nextCal = calculateNextAlarm();
    		time += nextCal.getTimeInMillis();
    	}
    	
    	return time;
    }
    
    /**
     * Starts from today's midnight and moves forward by the day count that getNextAlarm returns; a
     * count of 0 keeps today.
     */
    private Calendar calculateNextAlarm() {

		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

        int addDays = daysOfWeek.getNextAlarm(c);
        if (addDays > 0) c.add(Calendar.DAY_OF_WEEK, addDays);
        
        return c;
	}
    
    /**
     * With no repeat days set, every day counts. Otherwise today counts only when getNextAlarm
     * reports 0 days ahead from today's midnight.
     */
    public boolean isTodayEnable() {
        boolean mIsTodayEnable = false;
        
		if (!daysOfWeek.isRepeatSet()) {
			mIsTodayEnable = true;
		} else {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);

			int addDays = daysOfWeek.getNextAlarm(c);
			if (addDays == 0)
				mIsTodayEnable = true;
		}
		
        return mIsTodayEnable;
    }
    
    /**
     * Follows the show_change_notify and notify_play_sound preferences, both true by default.
     * Tapping opens FullVersionActivity and clears the notification. Any exception while building
     * or posting it is caught and dropped, so changeProfile still returns normally.
     */
    private void notification(Context context, Profile pf) {
    	try {
            final SharedPreferences cSettings = PreferenceManager.getDefaultSharedPreferences(context);
            boolean showNotify = cSettings.getBoolean("show_change_notify", true);
        	if (showNotify) {
        		final String title = context.getString(R.string.app_name_free);
        		final String info = context.getString(R.string.free_version_dec);
        		final NotificationManager nm = (NotificationManager) context
        				.getSystemService(Context.NOTIFICATION_SERVICE);
        		final Notification notification = new Notification(pf.getDisplayIconOn(), "", System.currentTimeMillis());
        		
        		if (cSettings.getBoolean("notify_play_sound", true)) {
        			notification.defaults |= Notification.DEFAULT_SOUND;
        		}
        		
                final Intent mIntent = new Intent(context, FullVersionActivity.class);
                mIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent intent = PendingIntent.getActivity(context, 0, mIntent, 0);
                
    			notification.tickerText = info;
    			notification.flags |= Notification.FLAG_AUTO_CANCEL;
    			notification.setLatestEventInfo(context, title, info, intent);
    			nm.notify(NOTIFICATION_CHANGE, notification);
        	}
    	}catch(Exception e) {
    		
    	}
    }

}
