/*
 * An AlertDialog for editing a Preference's longitude and latitude through two LocalPicker widgets
 * seeded from it. If ProfileUtil reports location as enabled, the locate button disables itself,
 * shows a progress bar and registers one listener with both GPS and network providers. The first
 * non-null fix fills the pickers, unregisters the listener and restores the button. OK writes the
 * picker values into the Preference and passes it to the listener. Cancel only dismisses. onStop
 * removes any pending updates.
 */
package com.obmedor.phoneprofile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.obmedor.phoneprofile.preferenc.Preference;
import com.obmedor.phoneprofile.profile.ProfileUtil;
import com.obmedor.phoneprofile.widget.LocalPicker;
import com.obmedor.phoneprofilefree.R;

public class LocationDialog extends AlertDialog implements View.OnClickListener,
		DialogInterface.OnClickListener {
	private Context _context = null;
	private LocalPicker lonPicker = null;
	private LocalPicker latPicker = null;
	private Preference _preference = null;
	private Button locationBtn = null;
	private ProgressBar locationProgress = null;
	/**
	 * Must be set before OK is pressed. It receives the same Preference object given to the
	 * constructor.
	 */
	private OnLocationChangedListener mOnLocationChangedListener = null;

	public LocationDialog(Context context, Preference preference) {
		super(context);
		_context = context;
		_preference = preference;
		LayoutInflater inflater = LayoutInflater.from(context);

		View viewLocal = inflater.inflate(
				R.layout.preference_local_dialog, null);

		// type 0: longitude
		lonPicker = (LocalPicker) viewLocal.findViewById(R.id.lonPicker);
		lonPicker.setType(context, LocalPicker.Type_Lon);
		lonPicker.setLocal(_preference.getValueLon());

		// type 1: latitude
		latPicker = (LocalPicker) viewLocal.findViewById(R.id.latPicker);
		latPicker.setType(context, LocalPicker.Type_Lat);
		latPicker.setLocal(_preference.getValueLat());

		locationProgress = (ProgressBar) viewLocal
				.findViewById(R.id.progress_locate);
		locationBtn = (Button) viewLocal.findViewById(R.id.btn_locate);
		locationBtn.setOnClickListener(this);

		// setButton and setButton2 are the positive and negative buttons; both route to
		// onClick(DialogInterface, int), which acts only on BUTTON_POSITIVE.
		setButton(context.getText(R.string.ok), this);
		setButton2(context.getText(R.string.cancel), this);
		setTitle(_preference.getDialogTitle());
		setView(viewLocal);
	}

	public void setOnLocationChangedListener(OnLocationChangedListener l) {
		mOnLocationChangedListener = l;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_locate) {
			// If location is disabled, a tap changes nothing: the button stays enabled and no
			// progress is shown.
			if (ProfileUtil.isLocationEnabled(v.getContext())) {
				locationBtn.setEnabled(false);
				locationProgress.setVisibility(View.VISIBLE);
				startLocation();
			}
		}
	}

	// 开始GPS定位
	private void startLocation() {
		LocationManager locManager = (LocationManager) _context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			// A minimum time and distance of 0 ask each provider for updates as often as it can
			// give them. One listener serves both providers. A throw from the GPS request also
			// skips the network request.
			locManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0,
					locationListener);
			locManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0,
					locationListener);
		} catch (Exception ex) {
		}
	}
	
	// 停止GPS定位
	private void stopLocation() {
		LocationManager locManager = (LocationManager) _context
				.getSystemService(Context.LOCATION_SERVICE);
		// A single removeUpdates unregisters the listener from both providers.
		locManager.removeUpdates(locationListener);
	}

	// 停止GPS定位
	protected void onStop() {
		// Runs when the dialog stops, so a pending location request does not outlive it.
		stopLocation();

		super.onStop();
	}

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// 更新当前位置
			if (location != null) {
				// Unregisters first, so later fixes from either provider do not overwrite this
				// one.
				stopLocation();
				lonPicker.setLocal(location.getLongitude());
				latPicker.setLocal(location.getLatitude());
				locationBtn.setEnabled(true);
				locationProgress.setVisibility(View.INVISIBLE);
			}
		}

		// Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		// Provider被enable时触发此函数，比如GPS被打开
		public void onProviderEnabled(String provider) {
		}

		// Provider被disable时触发此函数，比如GPS被关闭
		public void onProviderDisabled(String provider) {
		}
	};

	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE) {
			// The pickers' values, whether typed or taken from a fix, reach the Preference only on
			// OK.
			_preference.setValueLon(this.lonPicker.getLocal());
			_preference.setValueLat(this.latPicker.getLocal());

			mOnLocationChangedListener.OnLocationChanged(_preference);
		}
	}

	public interface OnLocationChangedListener {
		void OnLocationChanged(
				Preference preference);
	}
}
