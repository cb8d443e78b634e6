/*
 * Checks in the background whether a newer release exists and reports the result through a
 * Handler. CheckUpdate requires a connected network and records the context and installed version
 * name in static fields. It then starts updateTask, whose thread runs checkUpdate. checkUpdate
 * fetches the update file named after the last package segment and posts a new-version or
 * up-to-date message. The handler reads the shared _context and info fields to show a dialog that
 * opens the store page, or a short toast.
 */
package com.obmedor.phoneprofile.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obmedor.phoneprofilefree.R;

public class Update {
	static Context _context = null;
	static UpdateInfo info = null;
	private static updateTask upTask = null;
	private static final int MSG_NEW_VERSION = 0;
	private static final int MSG_UP_TO_DATE = 1;
	private static String versionName = "1";
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message that arrives while no context is recorded is dropped.
			if (_context == null) {
				return;
			}
			switch (msg.what) {
			case MSG_NEW_VERSION:
				String newVersion = new StringBuilder(
						_context.getString(R.string.prompt_new)).append(" v")
						.append(info.version).toString();
				new AlertDialog.Builder(_context).setIcon(R.drawable.icon)
						.setTitle(newVersion)
						.setMessage(R.string.prompt_download)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Toast.makeText(
												_context,
												_context.getString(R.string.donwload_update),
												Toast.LENGTH_SHORT).show();
										try {
											String url = "market://details?id=" + _context.getPackageName();

											// _context may be the application (UpdateActivity), which starts activities only in a new task
											_context.startActivity(
													new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
											);
										} catch (Exception e) {
										}
									}
								}).show();
				break;
			case MSG_UP_TO_DATE:
				Toast.makeText(_context,
						_context.getString(R.string.update_uptodate),
						Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	public static void CheckUpdate(Context context) {
		// Only one check runs at a time: upTask stays set until the thread finishes, so calls made
		// in between return at once.
		if (upTask != null)
			return;
		
		if (context == null)
			return;
		try {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// Without an active connected network the user is told, and no thread starts.
			if (null != netInfo && netInfo.isConnected()) {
			} else {
				Toast.makeText(context,
						context.getString(R.string.update_network),
						Toast.LENGTH_SHORT).show();
				return;
			}
			_context = context;
			// versionName is read before the thread starts, so checkUpdate compares against it.
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			upTask = new updateTask();
			upTask.start();
			Toast.makeText(context,
					context.getString(R.string.checking_update),
					Toast.LENGTH_SHORT).show();
		}
		catch (PackageManager.NameNotFoundException e) {
		}
	}

	private static String getAppName() {
		String appname = "";
		if (_context != null) {
			appname = _context.getPackageName();
			int index = appname.lastIndexOf(".");
			// Keeps the text after the last dot, so a.b.app gives app. With no dot, the whole
			// package name is used.
			if (index > 0) {
				appname = appname.substring(index + 1);
			}
		}
		return appname;
	}

	private static void checkUpdate() {
		String updateUrl = "http://update.vendor.example/newversion/update_"
				+ getAppName() + ".xml";
		DomUpdateParser xml = new DomUpdateParser(updateUrl);

		info = xml.parse();

		// A failed download or parse leaves info null and is reported as up to date, the same as
		// an equal or older version.
		if (info != null && info.IsNewVersion(versionName))
			handler.sendEmptyMessage(MSG_NEW_VERSION);
		else
			handler.sendEmptyMessage(MSG_UP_TO_DATE);

	}

	private static class updateTask extends Thread {
		public void run() {
			checkUpdate();
			// Clearing the reference lets CheckUpdate start another check.
			upTask = null;
		}
	}
}
