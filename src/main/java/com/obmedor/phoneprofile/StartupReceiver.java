/*
 * On any broadcast it receives, reschedules the next alarm through Alarms.setNextAlert and then
 * calls Locations.refreshLocations.
 */
package com.obmedor.phoneprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmedor.phoneprofile.alarm.Alarms;
import com.obmedor.phoneprofile.location.Locations;

public class StartupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Alarms.setNextAlert(context);
		Locations.refreshLocations(context);
	}

}
