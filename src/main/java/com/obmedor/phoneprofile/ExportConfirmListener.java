package com.obmedor.phoneprofile;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Parcel;

import com.obmedor.phoneprofile.profile.ProfileDAO;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes every stored profile, in its Parcelable form, to one file on external storage. The work
 * runs on its own thread; the outcome goes to the activity's handler.
 */
public class ExportConfirmListener implements DialogInterface.OnClickListener {
	public static final String FILE_NAME = "phoneprofile.dat";
	public static final int FAILED = 0;
	public static final int DONE = 1;
	private ProfileExportActivity activity;

	public ExportConfirmListener(ProfileExportActivity activity) {
		this.activity = activity;
	}

	public static File getFile() {
		return new File(Environment.getExternalStorageDirectory(), FILE_NAME);
	}

	public void onClick(DialogInterface dialog, int which) {
		new Thread() {
			public void run() {
				int result = FAILED;
				Parcel out = Parcel.obtain();
				try {
					out.writeTypedList(new ProfileDAO(activity).findByAll());
					FileOutputStream file = new FileOutputStream(getFile());
					file.write(out.marshall());
					file.close();
					result = DONE;
				} catch (Exception e) {
				} finally {
					out.recycle();
				}
				activity.handler.sendMessage(activity.handler.obtainMessage(result));
			}
		}.start();
	}
}
