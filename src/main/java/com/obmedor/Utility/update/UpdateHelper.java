package com.obmedor.Utility.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The pending update that UpdateActivity offers: whoever starts the prompt sets versionName and
 * the flag; clearUpdateFlag forgets it.
 */
public class UpdateHelper {
	private static final String UPDATE_FLAG = "update_flag";

	/** Name of the newer version. */
	public static String versionName = "";

	public static void clearUpdateFlag(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(UPDATE_FLAG);
		editor.commit();
	}
}
