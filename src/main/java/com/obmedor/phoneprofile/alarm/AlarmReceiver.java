/*
 * Receives the alarm that Alarms schedules: rebuilds the Alarm from the intent's bytes, switches
 * to its profile, arms the next timer and refreshes an open list, under the alarm wake lock.
 */
package com.obmedor.phoneprofile.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.obmedor.phoneprofile.PhoneProfileActivity;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] data = intent.getByteArrayExtra(Alarms.ALARM_RAW_DATA);
		AlarmWakeLock.acquireLock(context);

		Parcel in = Parcel.obtain();
		in.unmarshall(data, 0, data.length);
		in.setDataPosition(0);
		Alarm alarm = new Alarm(in);
		in.recycle();

		alarm.changeProfile(context);
		Alarms.setNextAlert(context);
		PhoneProfileActivity.notifyDataChange(context);
	}
}
