/*
 * Receives the alarm that Locations schedules with LOCATION_ALERT_ACTION and, when the action
 * matches, starts LocationService so a new location check runs.
 */
package com.obmedor.phoneprofile.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalAlarmReceiver extends BroadcastReceiver {
	public static final String LOCATION_ALERT_ACTION = "com.obmedor.phoneprofilefree.location.ALARM_ALERT";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(LOCATION_ALERT_ACTION)) {
			Locations.enableLoction(context);
		}
	}
}
