/*
 * Started by Locations (and by LocalAlarmReceiver through it) to get one location fix from the
 * GPS and network providers. The first fix goes to Locations.onLocationChange and the service
 * stops itself.
 */
package com.obmedor.phoneprofile.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public class LocationService extends Service {
	private LocationManager mLocationManager = null;

	private final LocationListener mListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			mLocationManager.removeUpdates(this);
			Locations.onLocationChange(LocationService.this, location);
			stopSelf();
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean requested = false;

		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mListener);
			requested = true;
		}
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mListener);
			requested = true;
		}

		// With no provider there is no fix to wait for; a null location still reschedules the
		// next check.
		if (!requested) {
			Locations.onLocationChange(this, null);
			stopSelf();
		}

		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mLocationManager.removeUpdates(mListener);
		super.onDestroy();
	}
}
