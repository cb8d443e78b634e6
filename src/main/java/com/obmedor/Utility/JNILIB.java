/*
 * Reads the softid and oemid attributes of a setting element from an XML resource and passes them
 * to a native routine, along with the app's version code and SDK level. It sends an install report
 * (action 0) on the first launch and a run report (action 1) on the first launch of each calendar
 * day. It also exposes native string encode and decode calls. The shared state is two
 * SharedPreferences keys: "frist_start" and "last_start".
 */
package com.obmedor.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateFormat;

public class JNILIB {
	private static final String TAG_SOFTID = "softid";
	private static final String TAG_OEMID = "oemid";
	private static final String TAG_SETTING = "setting";

	static {
		// Loaded in the static initializer, so every native method is bound when the class first
		// initializes; if the library is missing, class initialization fails.
		System.loadLibrary("ObmedorUtility");
	}

	public static native String encString(String serial);

	public static native String decString(String serial);

	/**
	 * The wrappers below pass atcion as 0, 1 or 2; logData ignores the int result.
	 */
	private static native int doData(Object object, String oemString,
			String Soft_ID, int app_ver, int sdk_ver, int atcion);

	private static void logData(final Context context, final String Soft_ID,
			final String OEM_ID, final int atcion) {
		// The network check, package lookup and native call run on a new thread so they never
		// block the caller. Each step swallows its own exceptions.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					ConnectivityManager cm = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = cm.getActiveNetworkInfo();
					// With no active network, or one that is not connected, nothing is sent. An
					// exception during the check falls through and sends anyway.
					if (netInfo == null) {
						return;
					}
					if (!netInfo.isConnected()) {
						return;
					}
				} catch (Exception e) {
				}

				// Stays 0 if the package lookup fails.
				int versionCode = 0;
				try {
					versionCode = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
				} catch (Exception e) {
				}

				try {
					doData(context, OEM_ID, Soft_ID, versionCode,
							Build.VERSION.SDK_INT, atcion);
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}

	private static void reportInstall(final Context context,
			final String Soft_ID, final String OEM_ID) {
		logData(context, Soft_ID, OEM_ID, 0);
	}

	private static void reportRun(final Context context, final String Soft_ID,
			final String OEM_ID) {
		logData(context, Soft_ID, OEM_ID, 1);
	}

	private static void reportOnTime(final Context context,
			final String Soft_ID, final String OEM_ID) {
		logData(context, Soft_ID, OEM_ID, 2);
	}
	public static void report(final Context context,
			final SharedPreferences defSetting, int xml_id) {
		try {
			String Soft_ID = "";
			String OEM_ID = "";

			XmlResourceParser parser = context.getResources().getXml(xml_id);
			// Steps through parser events until END_DOCUMENT, where the decision is made. A later
			// setting tag overwrites ids taken from an earlier one.
			for (;;) {
				int eventType = parser.next();

				if (eventType == XmlResourceParser.START_TAG) {
					if (parser.getName().equals(TAG_SETTING)) {
						int ii = 0;
						for (; ii < parser.getAttributeCount(); ii++) {
							String name = parser.getAttributeName(ii);
							String value = parser.getAttributeValue(ii);
							if (name.equals(TAG_OEMID)) {
								OEM_ID = value;
							} else if (name.equals(TAG_SOFTID)) {
								Soft_ID = value;
							}
						}
					}
				} else if (eventType == XmlResourceParser.END_DOCUMENT) {
					// If either id is empty, including when no setting tag exists, nothing is
					// reported and the preferences are left untouched.
					if (OEM_ID.length() < 1 || Soft_ID.length() < 1) {
						return;
					}
					// On first start, the flag is committed before the install report and
					// last_start is not written. A second launch on the same day therefore still
					// sends a run report.
					if (defSetting.getBoolean("frist_start", true)) {
						SharedPreferences.Editor editor = defSetting.edit();
						editor.putBoolean("frist_start", false);
						editor.commit();
						reportInstall(context, Soft_ID, OEM_ID);
						return;
					}

					String last_start = defSetting.getString("last_start", "");
					// Dates are compared as yyyy-MM-dd strings from the device clock, which limits
					// run reports to one per calendar day.
					if (!last_start
							.equals(DateFormat
									.format("yyyy-MM-dd",
											System.currentTimeMillis())
									.toString())) {
						reportRun(context, Soft_ID, OEM_ID);
						// 存储此次启动的日期
						SharedPreferences.Editor editor = defSetting.edit();
						editor.putString(
								"last_start",
								DateFormat.format("yyyy-MM-dd",
										System.currentTimeMillis()).toString());
						editor.commit();
					}
					break;
				}
			}
		} catch (Exception e) {
		}

	}
}
