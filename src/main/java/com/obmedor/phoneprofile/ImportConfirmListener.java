package com.obmedor.phoneprofile;

import android.content.DialogInterface;
import android.os.Parcel;
import android.widget.CheckBox;

import com.obmedor.phoneprofile.alarm.Alarms;
import com.obmedor.phoneprofile.location.Locations;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofile.profile.ProfileDAO;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * Reads the profiles that ExportConfirmListener wrote and stores them, after deleting the current
 * ones when checkClean is ticked, then reschedules timers and location checks. The work runs on its
 * own thread; the outcome goes to the activity's handler.
 */
public class ImportConfirmListener implements DialogInterface.OnClickListener {
	private ProfileImportActivity activity;
	private CheckBox checkClean;

	public ImportConfirmListener(ProfileImportActivity activity, CheckBox checkClean) {
		this.activity = activity;
		this.checkClean = checkClean;
	}

	public void onClick(DialogInterface dialog, int which) {
		final boolean clean = checkClean.isChecked();
		new Thread() {
			public void run() {
				int result = ExportConfirmListener.FAILED;
				Parcel in = Parcel.obtain();
				try {
					File f = ExportConfirmListener.getFile();
					byte[] data = new byte[(int)f.length()];
					DataInputStream file = new DataInputStream(new FileInputStream(f));
					file.readFully(data);
					file.close();
					in.unmarshall(data, 0, data.length);
					in.setDataPosition(0);
					List<Profile> list = in.createTypedArrayList(Profile.CREATOR);

					ProfileDAO pfdao = new ProfileDAO(activity);
					if (clean) {
						pfdao.deleteAll();
					}
					for (Profile pf : list) {
						pfdao.saveProfile(pf);
					}
					Alarms.setNextAlert(activity);
					Locations.refreshLocations(activity);
					result = ExportConfirmListener.DONE;
				} catch (Exception e) {
				} finally {
					in.recycle();
				}
				activity.handler.sendMessage(activity.handler.obtainMessage(result));
			}
		}.start();
	}
}
