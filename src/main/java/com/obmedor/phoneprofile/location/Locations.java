/*
 * Coordinates location-based profile switching, using static state only. Places are cached in
 * localList from ProfileDAO. The earliest next check time among enabled places sets a single
 * RTC_WAKEUP alarm, whose broadcast restarts LocationService, and an ongoing notification shows
 * while checks are scheduled. Each fix goes through onLocationChange, which skips fixes near the
 * last saved position, matches the rest against the places and saves the new position.
 * refreshLocations must run after places change so that the alarm and the service follow the data.
 */
package com.obmedor.phoneprofile.location;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.obmedor.phoneprofile.PhoneProfileActivity;
import com.obmedor.phoneprofile.Settings;
import com.obmedor.phoneprofile.profile.ProfileDAO;
import com.obmedor.phoneprofilefree.R;

import java.util.List;

public class Locations {
	private static final int NOTIFICATION_LOCATIONS = 1432;
	
	/**
	 * Slack in meters subtracted from every measured distance, so a place counts as reached up to
	 * 20 m beyond its radius.
	 */
	private static final int MinDistance = 20;
	/**
	 * Reloaded from the database on every refresh and every new fix; null until loaded or whenever
	 * the DAO returns null.
	 */
	private static List<Local> localList = null;
	/**
	 * Saved coordinates are kept as longs in millionths of a degree, so 37.123456 is stored as
	 * 37123456.
	 */
	private static final int localFactor = 1000000;
	private static ProfileDAO pfdao = null;
	
	private static void updateLocations(Context context) {
		if(pfdao == null) {
			pfdao = new ProfileDAO(context);
		}
	
		localList = pfdao.getLocalList();
	}
	
	/**
	 * Returns the earliest absolute time in milliseconds from getNextTime across enabled places.
	 * It returns -1 when the list is null or no place is enabled. enableAlarm passes the result
	 * straight to AlarmManager as a trigger time.
	 */
	private static long getNextTime(Context context) {
		 long nextTime = -1;
		 long earliest = Long.MAX_VALUE;
		 
		 if(localList != null) {
			 for(Local local : localList) {
				 if(local.isEnabled()) {
					 long time = local.getNextTime();
					 if(time < earliest) {
						 earliest = time;
					 }
				 }
			 }
			 
			 if(earliest  < Long.MAX_VALUE) {
				 nextTime = earliest;
			 }
		 }
		 
   	 return nextTime;
	}
	
	/**
	 * Reloads places, then takes the first enabled place active today whose measured distance
	 * minus 20 m is within its radius; for example, radius 200 with 210 m measured gives 190, a
	 * match. The profile switches unless that place is already selected and the saved position
	 * lies within the reduced distance of it. Any match returns true, even without a switch.
	 */
	private static boolean newLocation(Context context, Location nowLocation) {
        boolean mSuccess = false;
		
        updateLocations(context);
        
		if(localList == null)
			return mSuccess;
		
		if (nowLocation != null) {
			for (Local local : localList) {
				if (local.isEnabled() && local.isTodayEnable()) {

					final double lat = local.getLatitude();
					final double lon = local.getLongitude();
					final int dist = local.getRealDistance();
					float[] results = new float[1];
					Location.distanceBetween(lat, lon, nowLocation.getLatitude(), nowLocation.getLongitude(), results);
					int distance = (int) (results[0] - MinDistance);

					if (distance <= dist) {
						if (Settings.getSelectId() != local.getId() || !inLocation(context, lat, lon, distance)) {
							local.changeProfile(context);
						}
						
						mSuccess = true;
						break;
					}
				}
			}
		}

		return mSuccess;
	}
	
    /**
     * Ongoing, so it cannot be swiped away while checks are scheduled; it is skipped when
     * show_going_notify is false.
     */
    private static void showNotification(Context context) {
		final SharedPreferences cSettings = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (cSettings.getBoolean("show_going_notify", true)) {
            
			CharSequence from = context.getString(R.string.app_name_free);
	        CharSequence message = context.getString(R.string.location_on);
	
	        // The PendingIntent to launch our activity if the user selects this notification
	        final Intent mIntent = new Intent(context, PhoneProfileActivity.class);
	        mIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, 0);
	
	        Notification notif = new Notification(R.drawable.icon_locations, message,
	                System.currentTimeMillis());
	        notif.flags = Notification.FLAG_ONGOING_EVENT;
	        notif.setLatestEventInfo(context, from, message, contentIntent);
	
	        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFICATION_LOCATIONS, notif);
		}
    }
    
    public static void cancelNotification(Context context) {
    	NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_LOCATIONS);
    }
	
	/**
	 * FLAG_CANCEL_CURRENT replaces any pending broadcast with the same action, so at most one
	 * alarm is pending. disableAlert builds the same intent so that its cancel matches.
	 */
	private static void enableAlarm(Context context, long triggerTime) {
		Intent intent = new Intent(LocalAlarmReceiver.LOCATION_ALERT_ACTION);
    	PendingIntent sender = PendingIntent.getBroadcast(context,
    			0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    	
    	AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
    	
    	showNotification(context);
	}
	
	private static void disableAlert(Context context) {
        PendingIntent sender = PendingIntent.getBroadcast(context,
        		0, new Intent(LocalAlarmReceiver.LOCATION_ALERT_ACTION),
        		PendingIntent.FLAG_CANCEL_CURRENT);
        
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        
        cancelNotification(context);
        
	}
	
	/**
	 * Uses only an already loaded cache and never reloads places.
	 */
	public static void showNotificationNow(Context context) {
		if(localList != null) {
			long triggerTime = getNextTime(context);
			if(triggerTime >= 0) {
				showNotification(context);
			}
		}
	}
	
	/**
	 * When no place is enabled, stops LocationService and cancels the alarm and notification.
	 * Otherwise it schedules the next check and starts the service at once.
	 */
	public static void refreshLocations(Context context) {
		updateLocations(context);

		if (localList == null) {
			Intent service = new Intent().setComponent(new ComponentName(
					context.getPackageName(), LocationService.class.getName()));
			context.stopService(service);
			disableAlert(context);
		} else {
			final long triggerTime = getNextTime(context);

			if (triggerTime < 0) {
				Intent service = new Intent()
						.setComponent(new ComponentName(context
								.getPackageName(), LocationService.class
								.getName()));
				context.stopService(service);

				disableAlert(context);
			} else {
				enableAlarm(context, triggerTime);

				enableLoction(context);
			}
		}

	}
	
	/**
	 * Schedules the same way as refreshLocations but leaves LocationService running or stopped as
	 * it was.
	 */
	private static void refreshLocationsInner(Context context) {
		updateLocations(context);
		
		if(localList == null) {
			disableAlert(context);
		} else {
			final long triggerTime = getNextTime(context);
			
			if(triggerTime < 0) {
				disableAlert(context);
			} else {
				enableAlarm(context, triggerTime);
			}
		}
	}
	
	public static void enableLoction(Context context) {
		try {
			Intent service = new Intent().setComponent(new ComponentName(context.getPackageName(), LocationService.class.getName()));
			
			context.startService(service);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Compares against the last saved position, converted back from millionths of a degree.
	 * Returns true only when the distance minus 20 m is strictly below the threshold, so a
	 * threshold of 100 means within 120 m measured.
	 */
	public static boolean inLocation(Context context, double latitude, double longitude, int distance) {
        boolean mIn = false;
        
        long lat[] = {0, 0};
        long lon[] = {0, 0};
        
        Settings.loadLocation(context);
		lat[0] = Settings.getLatitude();
		lon[0] = Settings.getLongitude();
        
        double latitude0 = lat[0] / (double)localFactor;
        double longitude0 = lon[0] / (double)localFactor;
        
        float[] results = new float[1];
		Location.distanceBetween(latitude0, longitude0, latitude, longitude, results);
		int distanceSave = (int) (results[0] - MinDistance);

		if (distanceSave < distance) {
			mIn = true;
		}
        return mIn;
	}
	
	/**
	 * The cast truncates toward zero, so digits beyond the sixth decimal are dropped.
	 */
	public static void saveLocation(Context context,
			double latitude, double longitude) {
		long lat = (long) (latitude * localFactor);
		long lon = (long) (longitude * localFactor);

		Settings.saveLocation(context, lat, lon);
	}
	
	/**
	 * A fix within 100 m (120 m measured) of the saved position is ignored, and the saved position
	 * updates only for fixes that are not. The alarm is rescheduled on every call, including with
	 * a null location.
	 */
	public static void onLocationChange(Context context, Location location) {
		if (location != null) {
			if (!inLocation(context, location.getLatitude(),
					location.getLongitude(), 100)) {
				if (newLocation(context, location)) {
					PhoneProfileActivity.notifyDataChange(context);
				}

				saveLocation(context, location.getLatitude(),
						location.getLongitude());
			}
		}

		refreshLocationsInner(context);
	}
}
