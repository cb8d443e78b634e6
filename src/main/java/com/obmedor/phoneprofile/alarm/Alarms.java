/*
 * Keeps a single system alarm pointed at the soonest enabled profile alarm. setNextAlert reloads
 * all alarms from ProfileDAO and picks the earliest future trigger. It schedules a broadcast
 * carrying that alarm as Parcel bytes and shows an ongoing notice. When no enabled alarm is due,
 * it cancels both. The loaded list stays in a static field that showNotificationNow reads without
 * reloading.
 */
package com.obmedor.phoneprofile.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.obmedor.phoneprofile.PhoneProfileActivity;
import com.obmedor.phoneprofile.profile.ProfileDAO;
import com.obmedor.phoneprofilefree.R;

import java.util.List;

public class Alarms {

    public static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";
    private static final int NOTIFICATION_ALARMS = 0x986;
    private static ProfileDAO pfdao = null;
    private static List<Alarm> alarmList = null;
    
    private static void updateAlarms(Context context){
    	if( pfdao == null ) pfdao = new ProfileDAO(context);
    	alarmList = pfdao.getAlarmList();
    }
 
    private static void disableAlert(Context context) {
        Intent i = new Intent("com.obmedor.phoneprofilefree.alarm.ALARM_ALERT");
        // The action and request code 0 match enableAlert, so this cancels whatever broadcast was
        // scheduled there.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
 
    private static void enableAlert(Context context, Alarm alarm) {
        Intent i = new Intent("com.obmedor.phoneprofilefree.alarm.ALARM_ALERT");
        Parcel out = Parcel.obtain();
        alarm.writeToParcel(out, 0);
        out.setDataPosition(0);
        // The alarm travels as raw Parcel bytes under ALARM_RAW_DATA; the Parcel constructor of
        // Alarm can rebuild it because it reads in the written order.
        i.putExtra(ALARM_RAW_DATA, out.marshall());
        out.recycle();

        // With the same action and request code, FLAG_CANCEL_CURRENT replaces any earlier pending
        // broadcast, so at most one such alert is pending.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        // Set the alarm
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, alarm.calculateAlarm().getTimeInMillis(), sender);
    }
 
    private static Alarm calculateNextAlert(Context context) {
        long minTime = Long.MAX_VALUE;
        long now = java.lang.System.currentTimeMillis();
        Alarm nextAlarm = null;
        
        updateAlarms(context);
        // The earliest wins, e.g. with enabled alarms due at 08:00 tomorrow and at 22:00 today,
        // the 22:00 one is chosen; a null list, or no enabled alarm due after now, yields null.
        if( alarmList != null ){
        	for (Alarm alarm : alarmList) {
        		if (alarm.isEnabled()) {
        			long alarmTime = alarm.calculateAlarm().getTimeInMillis();
        			if (alarmTime > now && alarmTime < minTime) {
        				minTime = alarmTime;
        				nextAlarm = alarm;
        			}
        		}
        	}
        	return nextAlarm;
        }
        return null;
    }

    public static void showNotificationNow(Context context){
        long minTime = Long.MAX_VALUE;
        long now = java.lang.System.currentTimeMillis();
        // Uses the list from the last reload; one enabled alarm with a future trigger is enough to
        // show the notice.
        for (Alarm alarm : alarmList) {
            if (alarm.isEnabled()) {
                long alarmTime = alarm.calculateAlarm().getTimeInMillis();
                if (alarmTime > now && alarmTime < minTime) {
                	showNotification(context);
                	break;
                }
            }
        }
    }

    private static void showNotification(Context context){
    	if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_going_notify", true) != true ) return ;
    	
    	String from =  context.getString(R.string.app_name_free);
    	String message = context.getString(R.string.alarms_on);
    	Intent mIntent = new Intent(context, PhoneProfileActivity.class);
    	mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	PendingIntent intent = PendingIntent.getActivity(context, 0, mIntent, 0);
    	
    	Notification notif = new Notification(R.drawable.icon_alarms, message, System.currentTimeMillis());
    	// The ongoing flag keeps the notice until cancelNotification removes it by the same id; it
    	// is never posted while show_going_notify is off.
    	notif.flags = Notification.FLAG_ONGOING_EVENT;
    	notif.setLatestEventInfo(context, from, message, intent);
    	NotificationManager nm =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	nm.notify(NOTIFICATION_ALARMS, notif);
    }
    
    public static void cancelNotification(Context context){
         NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
         nm.cancel(NOTIFICATION_ALARMS);
    }
    
    public static void setNextAlert(final Context context) {
        Alarm alarm = calculateNextAlert(context);
        if (alarm != null) {
        	enableAlert(context, alarm);
        	showNotification(context);
        }else{
        	disableAlert(context);
        	cancelNotification(context);
        }
    }
}
