/*
 * Applies a stored Profile to the device by writing system settings and calling Android system
 * services. changeTo passes one profile through seven helpers in a fixed order: wifi and hotspot,
 * GPS, Bluetooth, ringer and vibration, ringtones, brightness, then airplane mode. Each helper
 * catches its own exceptions, so a setting that fails is logged or ignored and the later ones
 * still run. Several helpers read the current device state and write only when it differs. A state
 * code that matches none of a helper's branches leaves that setting unchanged.
 */
package com.obmedor.phoneprofile.profile;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.obmedor.phoneprofile.ChangeBrightensActivity;
import com.obmedor.phoneprofilefree.R;

import java.lang.reflect.Method;

public class ProfileUtil {
	
	private static final String TAG = "PhoneProfile";
    /* Settings for changing the brightens */
    private static final String BRIGHTNESS_MODE = "screen_brightness_mode";
    /**
     * Values written to the screen_brightness_mode system setting.
     */
    private static final int BR_MODE_MANUAL = 0;
    private static final int BR_MODE_AUTOMATIC = 1;
	/**
	 * Top of the 0–255 range used by Settings.System.SCREEN_BRIGHTNESS.
	 */
	private static final int SETTING_MAX = 255;
    
    /**
     * 0.98 - 0.08 = 0.9; the qualified names let this line read the two constants declared below
     * it.
     */
    private static final float LEVEL_USER_RANGE = ProfileUtil.LEVEL_USER_MAX - ProfileUtil.LEVEL_USER_MIN;
    private static final float LEVEL_USER_MIN = 0.08f;
    private static final float LEVEL_USER_MAX = 0.98f;
    

    /**
     * Codes compared against getHotspotState results after its modulo step.
     */
    public static final int WIFI_AP_STATE_DISABLING = 0;
    public static final int WIFI_AP_STATE_DISABLED = 1;
    public static final int WIFI_AP_STATE_ENABLING = 2;
    public static final int WIFI_AP_STATE_ENABLED = 3;
    public static final int WIFI_AP_STATE_FAILED = 4;
    
    
	/**
	 * The order is fixed, but no step depends on an earlier one, since each helper reads only its
	 * own fields of newProfile.
	 */
	public static void changeTo(Context context, Profile newProfile) {

		changeWifi(context, newProfile.getWifi(), newProfile.getHotspot());
		
		changeGPS(context, 
				newProfile.getGps());
		
		changeBluetooth(context, 
				newProfile.getBluetooth());
		
		changeSound(context, 
				newProfile.getSound(), 
				newProfile.getVibrate(), 
				newProfile.getSoundVal());
		
		changeRingtone(context,
				newProfile.getPhoneRingtone(),
				newProfile.getNotifyRingtone());
		
		changeBrightens(context, 
				newProfile.getBrightens(), 
				newProfile.getBrightensVal());
		
		changeAirplane(context,
				newProfile.getAirplane());
			
	}
	
	/**
	 * Maps 0–100 onto 0.08–0.98 with no clamping of its own. For example, 50 gives 0.5 * 0.9 +
	 * 0.08 = 0.53.
	 */
	private static final float percentToBrightness(int percent) {
        return ((float) percent / 100) * LEVEL_USER_RANGE
                + LEVEL_USER_MIN;
    }

    /**
     * Examples: 50 gives 255 * 0.53 = 135.15, rounded to 135; 0 gives 20; 100 gives 249.9, rounded
     * to 250.
     */
    private static final int percentToSetting(int percent) {
		float val = percentToBrightness(percent);
		return Math.round(SETTING_MAX * val);
	}

	/** State 0 leaves brightness unchanged, 1 selects automatic mode, 2 also applies it to the current screen. */
	private static void changeBrightens(Context context, int bright, int brightValue) {
		
		// This return sits outside the try, so a HOLD state changes nothing and logs nothing.
		if(bright==Profile.State.HOLD) return;
		
		try {
			if(brightValue < 0)brightValue = 0;
			else if(brightValue > 100)brightValue = 100;

			ContentResolver resolver = context.getContentResolver();
			
			// BR_AUTO selects automatic mode, and any other non-HOLD state selects manual mode.
			Settings.System.putInt(resolver, 
					BRIGHTNESS_MODE, 
					(bright==Profile.State.BR_AUTO)?
							BR_MODE_AUTOMATIC : BR_MODE_MANUAL);
			
			// The stored level is written in both modes, so switching to manual later starts from
			// this value.
			Settings.System.putInt(resolver, 
					Settings.System.SCREEN_BRIGHTNESS, 
					percentToSetting(brightValue));
			
			// Only the manual state launches the activity, passing the 0.08–0.98 float level.
			// FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity.
			if(bright == Profile.State.BR_MANUAL) {
				Intent in = new Intent(context, ChangeBrightensActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.putExtra("screenBrightness", percentToBrightness(brightValue) );
				context.startActivity(in);
			}
		}catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	
    }

	private static void changeAirplane(Context context, int airpState) {
		if(airpState==Profile.State.HOLD) return;
		
		try {
			ContentResolver resolver = context.getContentResolver();
			boolean current = (Settings.System.getInt(resolver,
					Settings.System.AIRPLANE_MODE_ON, 0) != 0);

			boolean newStat 	= (airpState==Profile.State.ON);
			// Writes and broadcasts only when the stored flag differs from the wanted state. Any
			// exception is dropped without logging.
			if(current != newStat) {
				Settings.System.putInt(resolver,
						Settings.System.AIRPLANE_MODE_ON, (newStat) ? 1 : 0);
				// The broadcast tells listeners of the new mode, with a boolean extra named state.
				final Intent intent = new Intent(
						Intent.ACTION_AIRPLANE_MODE_CHANGED);
				intent.putExtra("state", newStat);
				context.sendBroadcast(intent);
			}
		} catch (Exception e) {
			// Swallow
		}

	}

	
	/** Wifi and hotspot; state 1 enables, 2 disables */
	private static void changeWifi(Context context, 
			int wifiStat, int hotspotStat){	
		
		try{
			WifiManager mWm = (WifiManager)
			context.getSystemService(Context.WIFI_SERVICE);
			
			// Wifi is switched only when its current state differs. Other state codes leave it as
			// it is.
			if(wifiStat == Profile.State.ON){
				if(!mWm.isWifiEnabled())
					mWm.setWifiEnabled(true);
			} else if(wifiStat == Profile.State.OFF){
				if(mWm.isWifiEnabled())
					mWm.setWifiEnabled(false);
			}
			
			if(hotspotStat == Profile.State.ON){
				// Acts only from the fully disabled or fully enabled state, so enabling, disabling
				// and failed states are left alone.
				if(getHotspotState(mWm) == WIFI_AP_STATE_DISABLED)
					setHotspot(mWm, true);
			} else if(hotspotStat == Profile.State.OFF){
				if(getHotspotState(mWm) == WIFI_AP_STATE_ENABLED)
					setHotspot(mWm, false);
			}
			
		}catch (Exception e) {
			Log.i(TAG, e.toString());
		}

    }
	
	/**
	 * Calls the hidden getWifiApState method through reflection. If the lookup or call fails, it
	 * returns WIFI_AP_STATE_DISABLED.
	 */
	protected static int getHotspotState(WifiManager wfm) {
		int state = WIFI_AP_STATE_DISABLED;
		
		try{
			Method method = wfm.getClass().getMethod("getWifiApState");
			// Later platforms report the same states as 10 to 14.
			state = (Integer) method.invoke(wfm) % 10;
			
		} catch(Exception e){
			Log.i(TAG, e.toString());
		}
		
		return state;
	}
	
	/**
	 * Passes a null WifiConfiguration. A true result means the reflected call returned without an
	 * exception, not that the hotspot reached the requested state.
	 */
	protected static boolean setHotspot(WifiManager wfm, boolean enable) {
		boolean flag=false;
		
		try{
			Method method = wfm.getClass().getMethod(
					"setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
			method.invoke(wfm, null, enable);
			flag = true;
		} catch(Exception e){
			Log.i(TAG, e.toString());
		}
		
		return flag;
	}
    
    
	/**
	 * The broadcast flips GPS instead of setting it, so callers must check the current state
	 * first, as changeGPS does.
	 */
	private static void toggleGps(Context context){
		
		try{
			Intent gpsIntent = new Intent();
			gpsIntent.setClassName("com.android.settings",
					"com.android.settings.widget.SettingsAppWidgetProvider");
			gpsIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			gpsIntent.setData(Uri.parse("custom:3"));
			context.sendBroadcast(gpsIntent);
			
		}catch (Exception e) {
			Log.i(TAG, e.toString());
		}

    }
	
    private static void changeGPS(Context context, int gps){
    	
    	try{
    		
    		String forceString = Settings.System.getString(
        			context.getContentResolver(),
        			Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    		
    		// GPS counts as on when the allowed-providers string contains gps. It is toggled only
    		// when that differs from the requested state.
    		if(gps==Profile.State.ON && !forceString.contains("gps")) {
				toggleGps(context);
    		}else if(gps==Profile.State.OFF && forceString.contains("gps")){
    			toggleGps(context);
    		}
    	}catch (Exception e) {
			Log.i(TAG, e.toString());
		}
        
    }
    
    
	private static void changeSound(Context context, int sound, int vibrate, int soundVal) {
		
		try {
			AudioManager audio;
			audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			// A sound state other than ON or OFF skips this whole block, so vibration is not
			// changed either.
			if(sound==Profile.State.ON){
				audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				
				if(soundVal<0)soundVal = 0;
				else if(soundVal>100)soundVal = 100;
				// For example, soundVal 90 with a ring stream maximum of 7 gives 7 * 0.9 = 6.3,
				// set as volume 6.
				float maxScale = ((float)soundVal)/100;
				
				audio.setStreamVolume(AudioManager.STREAM_RING, 
						Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_RING)*maxScale), 
						0);
				audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
						Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)*maxScale), 
						0);
				
				// With sound on, vibration is changed only for ON or OFF; the ringer stays in
				// normal mode.
				if(vibrate==Profile.State.ON){
					audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, 
							AudioManager.VIBRATE_SETTING_ON);
					audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
							AudioManager.VIBRATE_SETTING_ON);
				}else if(vibrate==Profile.State.OFF){
					audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, 
							AudioManager.VIBRATE_SETTING_OFF);
					audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
							AudioManager.VIBRATE_SETTING_OFF);
				}

			}else if(sound==Profile.State.OFF) {

				// With sound off, vibration ON selects vibrate ringer mode and OFF selects silent
				// mode.
				if(vibrate==Profile.State.ON){
					audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, 
							AudioManager.VIBRATE_SETTING_ON);
					audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
							AudioManager.VIBRATE_SETTING_ON);
				}else if(vibrate==Profile.State.OFF){
					audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, 
							AudioManager.VIBRATE_SETTING_OFF);
					audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
							AudioManager.VIBRATE_SETTING_OFF);
				}else{
					// Vibrate unchanged: the ringer still goes quiet, in the mode that pairs
					// with the current vibrate setting as above.
					audio.setRingerMode(audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)
							== AudioManager.VIBRATE_SETTING_OFF
							? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_VIBRATE);
				}
				
			}
			
		} catch(Exception e) {
			Log.i(TAG, e.toString());
		}
			
	}
	
	/**
	 * An empty string leaves that tone unchanged. Both tones share one try, so if setting the
	 * ringtone fails, the notification tone is not set either.
	 */
	private static void changeRingtone(Context context, String ringtone, String notify) {
		try {
			if(ringtone.length()>0)
				RingtoneManager.setActualDefaultRingtoneUri(
						context, 
						RingtoneManager.TYPE_RINGTONE,
						android.net.Uri.parse(ringtone));
			
			if(notify.length()>0)
				RingtoneManager.setActualDefaultRingtoneUri(
						context, 
						RingtoneManager.TYPE_NOTIFICATION,
						android.net.Uri.parse(notify));
		} catch(Exception e) {
			Log.i(TAG, e.toString());
		}
	}
    
	@SuppressWarnings("deprecation")
	private static void changeBluetooth(Context context, int bluetooth){
		
		try {
			// Work is passed to ProfileBluetooth only above API level 4 (DONUT). On older levels
			// Bluetooth is left unchanged.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT){
				ProfileBluetooth.changeBluetooth(context, bluetooth);
			}
		} catch(Exception e) {
			Log.i(TAG, e.toString());
		}
		
	}
	

	/**
	 * Returns false and shows a long toast when no location provider is allowed; otherwise it
	 * returns true without a toast.
	 */
	public static boolean isLocationEnabled(Context context) {
		boolean result = true;
		String forceString = Settings.System.getString(
    			context.getContentResolver(),
    			Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if(forceString.length()<1){
			Toast.makeText(context, 
					context.getString(R.string.cannot_location),
					Toast.LENGTH_LONG).show();
			result = false;
		}
		return result;
	}	

	
}
