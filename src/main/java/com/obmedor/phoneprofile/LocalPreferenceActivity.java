/*
 * Edits the Profile passed in the "profile" extra. A list shows its preferences through
 * LocalPreferenceAdapter, and a grid shows back and save buttons. One onItemClick serves both
 * views, told apart by parent id. Taps change the adapter's Preference objects in place and
 * refresh the list. Save returns RESULT_OK with the adapter's profile and the incoming "position".
 */
package com.obmedor.phoneprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmedor.phoneprofile.adapter.EditButtonAdapter;
import com.obmedor.phoneprofile.adapter.LocalPreferenceAdapter;
import com.obmedor.phoneprofile.preferenc.Preference;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofilefree.R;

public class LocalPreferenceActivity extends Activity implements
		OnItemClickListener {
	private static final int BTN_BACK = 0;
	private static final int BTN_SAVE = 1;

	/**
	 * Defaults to -1 when the caller gives no position, and is returned unchanged so the caller
	 * knows which entry to replace.
	 */
	private int position = -1;

	private LocalPreferenceAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.profile_preference);

		TextView titleView = (TextView) findViewById(R.id.profile_title);
		titleView.setText(R.string.profile_edit_local);
		Intent intent = getIntent();
		Profile pf = intent.getParcelableExtra("profile");
		position = intent.getIntExtra("position", -1);

		// Button
		GridView gridview = (GridView) findViewById(R.id.gridButton);
		gridview.setAdapter(new EditButtonAdapter(this));
		gridview.setOnItemClickListener(this);

		// ListView
		adapter = new LocalPreferenceAdapter(this, pf);
		ListView listView = (ListView) findViewById(R.id.preferenceList);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

	}

	private void onProfileSave() {
		// 更新本地Profile的配置
		Intent data = new Intent();
		data.putExtra("position", position);
		data.putExtra("profile", adapter.getProfile());

		setResult(RESULT_OK, data);
		finish();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int parentID = parent.getId();

		if (parentID == R.id.gridButton) { // Button
			// Grid index 0 is back and index 1 is save; other indices are ignored. Back finishes
			// without setResult, so the caller receives the default RESULT_CANCELED.
			switch (position) {
			case BTN_SAVE:
				onProfileSave();
				break;

			case BTN_BACK:
				finish();
				break;
			}
		} else if (parentID == R.id.preferenceList) { // ListView
			// The item returned by the adapter is changed directly, so notifyDataSetChanged alone
			// is enough to redraw the list.
			final Preference preference = adapter.getItem(position);
			switch (preference.getType()) {
			case Preference.TYPE.List: { // list
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// getEntries supplies an array resource id, and getValueInt supplies the
				// pre-checked index.
				builder.setTitle(preference.getDialogTitle()).setSingleChoiceItems(
						preference.getEntries(), preference.getValueInt(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								preference.setValueInt(which);

								String[] strarr = getResources().getStringArray(preference.getEntries());
								// The summary is updated only when the chosen index is inside the
								// array.
								if (strarr.length > which) {
									preference.setSummary(strarr[which]);
								}
								adapter.notifyDataSetChanged();

								dialog.dismiss();
							}
						});

				builder.show();
			}
				break;
			case Preference.TYPE.CheckBox: { // checkbox
				// Flips the current state: checked becomes unchecked and unchecked becomes
				// checked.
				boolean newChecked = !preference.isChecked();
				preference.setChecked(newChecked);
				adapter.notifyDataSetChanged();
			}
				break;
			case Preference.TYPE.Local: { // location
				LocationDialog dlg = new LocationDialog(this, preference);
				// The dialog writes the picked coordinates into this same Preference before
				// calling back. The copy therefore leaves the values as they are, and the list
				// refresh is what shows them.
				dlg.setOnLocationChangedListener(new LocationDialog.OnLocationChangedListener() {
					public void OnLocationChanged(
							Preference preferenceNew) {
						preference.setValueLat(preferenceNew.getValueLat());
						preference.setValueLon(preferenceNew.getValueLon());
						adapter.notifyDataSetChanged();
					}
				});

				dlg.show();
			}
				break;
			case Preference.TYPE.FreeVersionNotify:
				Preference.getFullVersion(this);
				break;
			default:
				break;
			}
		}
	}
}
