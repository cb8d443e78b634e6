/*
 * Holds the version and download URL read from an update file. It decides whether that version is
 * newer than an installed version name by comparing their dotted numeric parts.
 */
package com.obmedor.phoneprofile.update;

import java.util.ArrayList;
import java.util.List;

public class UpdateInfo {
	public String version = "1.0";
	public String url = "";
    UpdateInfo(){}
	public static <T> List<T> makeList(T... items) {
		List<T> list = new ArrayList<T>();
		for (T item : items)
			list.add(item);
		return list;
	}

	boolean IsNewVersion(String versionName) {
		try {
			List<String> nversions = makeList(version.replace(".", " ").split(" "));
			List<String> oversions = makeList(versionName.replace(".", " ").split(" "));

			int osize = oversions.size();
			int nsize = nversions.size();

			int partCount = nsize < osize ? osize : nsize;

			// Parts compare as integers, and a missing part counts as 0: 1.2.1 beats 1.2, and 1.10
			// beats 1.9. A non-numeric or empty part throws, which gives false.
			for (int i = 0; i < partCount; i++) {
				int nver = 0;
				int over = 0;
				if (osize > i) {
					over = Integer.valueOf(oversions.get(i));
				}
				if (nsize > i) {
					nver = Integer.valueOf(nversions.get(i));
				}
				if (nver > over) {
					return true;
				} else if (nver < over) {
					return false;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}
}
