/*
 * Holds one timed profile switch: an id, an hour and minute decoded from an HHMM integer, an
 * enabled flag and a DaysOfWeek code. calculateAlarm turns these into the next trigger time, which
 * Alarms uses for scheduling. The object travels to that trigger as Parcel bytes. When it fires,
 * changeProfile applies the stored profile and posts a notice. The ProfileDAO is static, created
 * lazily from the first context and shared by all instances.
 */
package com.obmedor.phoneprofile.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.obmedor.phoneprofile.PhoneProfileActivity;
import com.obmedor.phoneprofile.Settings;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofile.profile.ProfileDAO;
import com.obmedor.phoneprofile.profile.ProfileUtil;
import com.obmedor.phoneprofilefree.R;

import java.util.Calendar;

public class Alarm implements Parcelable{
	private int _id = 0;
	private int minute;
	private int hour;
	private int enabled;
	DaysOfWeek daysOfWeek = null;
	private static final int NOTIFICATION_CHANGE = 2153;
	private static ProfileDAO pfdao = null;
	
	public Alarm(int id, int time, int week, int enabled){
		_id = id;
		// time is HHMM, so 2345 gives hour 23 and minute 45; parts out of range wrap, so 2575
		// gives hour 1 and minute 15.
		minute = time%100%60;
		hour = time/100%24;
		this.enabled = enabled;
		daysOfWeek = new DaysOfWeek(week);
	}
	
	/**
	 * Reads fields in the exact order writeToParcel writes them: id, enabled, hour, minute, week
	 * code.
	 */
	public Alarm(Parcel p) {
		_id = p.readInt();
		enabled = p.readInt();
		hour = p.readInt();
		minute = p.readInt();
		daysOfWeek = new DaysOfWeek(p.readInt());
	}

	public void setId(int id) {
		_id = id;
	}
	
	public void setEnable(Context context, boolean enabled){
		if( enabled == true ) setEnable(context, 1);
		else setEnable(context, 0);
	}
	
	private void setEnable(Context context, int enabled){
		this.enabled = enabled;
		if( pfdao == null ) pfdao = new ProfileDAO(context);
		// Only a stored alarm with a positive id is written back and reschedules the next alert;
		// otherwise just the in-memory flag changes.
		if( _id > 0 ){
			pfdao.updateEnabled(_id, enabled);
			Alarms.setNextAlert(context);
		}
	}

	public boolean isEnabled(){
		return enabled != 0;
	}
	
	public int getEnabled(){
		return enabled;
	}
	
	public int getTime(){
		return hour*100+minute;
	}
	
	public int getWeek(){
		return daysOfWeek != null ? daysOfWeek.getCoded() : 0;
	}
	
	public DaysOfWeek getDayOfWeek(){
		return daysOfWeek;
	}
	
	public String toString(){
		return String.format("%02d:%02d",hour,minute);
	}
	
	public Calendar calculateAlarm(){
	    Calendar c = Calendar.getInstance();
	    c.setTimeInMillis(System.currentTimeMillis());
        int nowHour  = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        // A time equal to or earlier than now starts from tomorrow, e.g. at 10:00 an alarm for
        // 09:30 or for 10:00 moves to the next day.
        if( hour < nowHour  ||
        		hour == nowHour && minute <= nowMinute )
        	c.add(Calendar.DAY_OF_YEAR, 1);
        
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        
        // DaysOfWeek decides how many more days to skip from that candidate day; only a positive
        // count moves the date.
        int addDays = daysOfWeek.getNextAlarm(c);
        if( addDays > 0 ) c.add(Calendar.DAY_OF_WEEK, addDays);
        return c;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeInt(enabled);
		dest.writeInt(hour);
		dest.writeInt(minute);
		dest.writeInt(daysOfWeek.getCoded());
	}
	

	public void changeProfile(Context context){
		if( pfdao == null ) pfdao = new ProfileDAO(context);
		
		if( !daysOfWeek.isRepeatSet() ){
			//如果不是重复模式，则给数据库标记失效
			pfdao.updateEnabled(_id, 0);
		}
		
		// The profile is looked up by the alarm's own id, then saved as the selection, applied and
		// announced; if none is found, nothing after the lookup happens.
		Profile pf = pfdao.getProfileByID(_id);
		if( pf != null ){
			Settings.saveSelect(context, pf.getId());
			ProfileUtil.changeTo(context, pf);
			notification(context, pf);
		}
	}
	
	private void notification(Context context, Profile pf ){
		try{
			SharedPreferences defSetting = PreferenceManager.getDefaultSharedPreferences(context);
			// Both settings count as on when the user never set them; the fixed id makes each
			// change notice replace the previous one, and any exception is swallowed.
			if( defSetting.getBoolean("show_change_notify", true) != true ){
				return;
			}
			
			String title =  context.getString(R.string.app_name_free);
			String notifyInfo = new StringBuilder(context.getString(R.string.change_to)).append(" ").append(pf.getDisplayName(context)).toString();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification( pf.getDisplayIconOn(), "", System.currentTimeMillis());
			
			if( defSetting.getBoolean("notify_play_sound", true) == true ){
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			
			Intent mIntent = new Intent(context, PhoneProfileActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent intent = PendingIntent.getActivity(context, 0, mIntent, 0);
			notification.tickerText = notifyInfo;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context, title, notifyInfo, intent);
			notificationManager.notify(NOTIFICATION_CHANGE, notification);
		}catch( Exception e){
			
		}
	}
}
