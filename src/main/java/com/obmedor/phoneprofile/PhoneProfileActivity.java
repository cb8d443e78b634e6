/*
 * Shows the list of phone profiles and lets the user apply, add, edit or delete them. On creation
 * it posts a message to the handler, which starts an UpdateProcessTask that builds the
 * ProfilesAdapter and fills the header with the selected profile. Taps either apply a type 0
 * profile at once or open the timer (type 1) or location (type 2) editor. onActivityResult merges
 * each returned Profile into the adapter entry with the same id, saves it through ProfileDAO and
 * reschedules alarms or locations. The static adapter and _activity fields let the static methods
 * reach this screen, so they need onCreate and the load to have run.
 */
package com.obmedor.phoneprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmedor.phoneprofile.adapter.MainButtonAdapter;
import com.obmedor.phoneprofile.adapter.ProfilesAdapter;
import com.obmedor.phoneprofile.alarm.Alarm;
import com.obmedor.phoneprofile.alarm.Alarms;
import com.obmedor.phoneprofile.location.Local;
import com.obmedor.phoneprofile.location.Locations;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofile.profile.ProfileDAO;
import com.obmedor.phoneprofile.profile.ProfileUtil;
import com.obmedor.phoneprofile.update.Update;
import com.obmedor.phoneprofilefree.R;

public class PhoneProfileActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Message codes read by mHandler: LOADING starts the background load and CANCEL cancels the
	 * task in updateTask, if one exists.
	 */
	private static final int HANDLER_LOADING = 1;
	private static final int HANDLER_CANCEL = 2;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult picks its merge logic by
	 * them.
	 */
	private static final int REQUEST_EDIT_PROFILE = 1;
	private static final int REQUEST_ADD_PROFILE = 2;
	private static final int REQUEST_EDIT_LOCAL = 3;
	private static final int REQUEST_EDIT_TIMER = 4;

	/**
	 * Indices of the long-press menu entries, matched against the clicked item index, so they must
	 * follow the order of the string arrays.
	 */
	private static final int MENU_EDIT_DEL = 0;
	private static final int MENU_EDIT_EDIT = 1;
	private static final int MENU_EDIT_OTHER = 2;

	/**
	 * Static so notifyDataChange, editProfile and delProfile can reach it; it stays null until
	 * loadAdapter runs.
	 */
	private static ProfilesAdapter adapter = null;
	private static PhoneProfileActivity _activity = null;

	private UpdateProcessTask updateTask = null;
	private ListView listView = null;
	private TextView textView = null;
	private ImageView imgView = null;

	private ProfileDAO profileDao = null;

	/**
	 * Created while the activity is built, so it is bound to the main thread and handleMessage
	 * runs there.
	 */
	private volatile Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_LOADING: {
				bgLoadAdapter();
				break;
			}
			case HANDLER_CANCEL: {
				if (null != updateTask) {
					updateTask.cancel(true);
				}
				break;
			}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Loaded before anything below reads Settings.isAutoUpdate or Settings.getSelectId.
		Settings.loadSetting(this);

		listView = (ListView) findViewById(R.id.profilesList);
		textView = (TextView) findViewById(R.id.textNow);
		imgView = (ImageView) findViewById(R.id.profile_icon);
		TextView apptitle = (TextView) findViewById(R.id.app_title);
		apptitle.setText(R.string.app_name_free);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		GridView gridView = (GridView) findViewById(R.id.gridButton);
		gridView.setAdapter(new MainButtonAdapter(this));
		gridView.setOnItemClickListener(this);

		profileDao = new ProfileDAO(this);

		// Must be set before the static editProfile or delProfile is called.
		_activity = this;
		if (Settings.isAutoUpdate()) {
			Update.CheckUpdate(this);
		}

		// The load goes through the handler, so it starts after onCreate returns and not inside
		// it.
		mHandler.sendEmptyMessage(HANDLER_LOADING);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
			long id) {
		switch (parent.getId()) {
		case R.id.profilesList:
			// Ignores positions past the end of the adapter, so getItem is never asked for a
			// missing row.
			if (adapter.getCount() > pos) {
				showEditMenuDialog(pos);
			}
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_EDIT_PROFILE:
			if (resultCode == Activity.RESULT_OK) {
				// A missing extra gives -1 and ends processing; any negative position is treated
				// as having no list row.
				int pos = data.getIntExtra("position", -1);
				if (pos < 0) {
					break;
				}

				Profile pfn = data.getParcelableExtra("profile");
				Profile pf = adapter.getItem(pos);

				// pType is the type chosen in the editor, lType the type the list entry had
				// before.
				int pType = pfn.getType();
				int lType = pf.getType();
				if (pf.getId() == pfn.getId()) {
					if (!pf.equalData(pfn)) {
						pf.setProfileData(pfn);

						// The profile is applied again only when it is the current selection and
						// is still a manual (type 0) profile.
						if (Settings.getSelectId() == pf.getId()
								&& pType == Profile.TYPE.MANUAL) {
							ProfileUtil.changeTo(this, pf);
						}
						if (null != profileDao) {
							profileDao.updateProfileData(pfn);
						}
						adapter.notifyDataSetChanged();
					}
					
					// Timer or location data is copied only for the new type; the enabled flag is
					// set even when the data is unchanged.
					if (pType == Profile.TYPE.TIMER) {
						Alarm alarm = pfn.getAlarm();
						if (alarm != null) {
							if (!pf.equalAlarm(alarm)) {
								pf.setAlarm(alarm);
								if (null != profileDao) {
									profileDao.updateProfileAlarm(pf.getId(), alarm);
								}
							}
							pf.setEnabled(this, alarm.isEnabled());
							adapter.notifyDataSetChanged();
						}
					} else if (pType == Profile.TYPE.LOCAL) {
						Local local = pfn.getLocal();
						if (local != null) {
							if (!pf.equalLocal(local)) {
								pf.setLocal(local);
								if (null != profileDao) {
									profileDao.updateProfileLocal(pf.getId(),
											local);
								}
							}
							pf.setEnabled(this, local.isEnabled());
							adapter.notifyDataSetChanged();
						}
					}
					
					// When a profile stops being a timer or a location profile, the next alert or
					// the location checks are recomputed so its old schedule no longer fires.
					if (lType != pType) {
						if (lType == Profile.TYPE.TIMER) {
							Alarms.setNextAlert(this);
						} else if (lType == Profile.TYPE.LOCAL) {
							Locations.refreshLocations(this);
						}
					}
				}
			}
			break;
		case REQUEST_ADD_PROFILE:
			if (resultCode == Activity.RESULT_OK) {
				Profile pfn = data.getParcelableExtra("profile");
				if (profileDao != null) {
					// The row added to the list is the one returned by saveProfile, not the one
					// the editor sent; a null result adds nothing.
					Profile pf = profileDao.saveProfile(pfn);
					if (null != pf) {
						adapter.addProfile(pf);
						adapter.notifyDataSetChanged();
						if (pf.getType() == Profile.TYPE.TIMER) {
							Alarms.setNextAlert(this);
						} else if (pf.getType() == Profile.TYPE.LOCAL) {
							Locations.refreshLocations(this);
						}
					}
				}
			}
			break;
		case REQUEST_EDIT_LOCAL:
			if (resultCode == Activity.RESULT_OK) {
				int pos = data.getIntExtra("position", -1);
				if (pos < 0) {
					break;
				}

				Profile pfn = data.getParcelableExtra("profile");
				Local local = pfn.getLocal();
				if (local == null) {
					break;
				}

				Profile pf = adapter.getItem(pos);

				// The id check makes sure the row at pos is still the profile that was opened for
				// editing.
				if (pf.getId() == pfn.getId()) {
					if (!pf.equalLocal(local)) {
						pf.setLocal(local);
						if (null != profileDao) {
							profileDao.updateProfileLocal(pf.getId(), local);
							pf.setEnabled(this, local.isEnabled());
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case REQUEST_EDIT_TIMER:
			if (resultCode == Activity.RESULT_OK) {
				int pos = data.getIntExtra("position", -1);
				if (pos < 0) {
					break;
				}

				Profile pfn = data.getParcelableExtra("profile");
				Alarm alarm = pfn.getAlarm();
				if (alarm == null) {
					break;
				}

				Profile pf = adapter.getItem(pos);

				if (pf.getId() == pfn.getId()) {
					if (!pf.equalAlarm(alarm)) {
						pf.setAlarm(alarm);
						if (null != profileDao) {
							profileDao.updateProfileAlarm(pf.getId(), alarm);
							pf.setEnabled(this, alarm.isEnabled());
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		switch (parent.getId()) {
		case R.id.profilesList: {
			// Rows at or past the adapter count are ignored.
			if (adapter.getCount() <= pos) {
				break;
			}

			Profile pf = adapter.getItem(pos);
			int pt = pf.getType();
			// A manual profile is applied on tap; tapping the one already selected does nothing.
			// Example: with selected id 3, tapping id 3 skips everything, while tapping id 5 saves
			// 5 and applies it.
			if (pt == Profile.TYPE.MANUAL) {

				if (pf.getId() != Settings.getSelectId()) {
					textView.setText(pf.getDisplayName(this));
					imgView.setBackgroundResource(pf.getDisplayIcon());

					// The saved id is what updateMainUIThread and notifyDataChange later use to
					// find the selected profile.
					Settings.saveSelect(this, pf.getId());

					ProfileUtil.changeTo(this, pf);

					adapter.notifyDataSetChanged();
				}
			} else if (pt == Profile.TYPE.LOCAL) {
				Intent intent = new Intent(this, LocalPreferenceActivity.class);
				intent.putExtra("position", pos);
				intent.putExtra("profile", pf);
				startActivityForResult(intent, REQUEST_EDIT_LOCAL);
			} else if (pt == Profile.TYPE.TIMER) {
				Intent intent = new Intent(this, TimerPreferenceActivity.class);
				intent.putExtra("position", pos);
				intent.putExtra("profile", pf);
				startActivityForResult(intent, REQUEST_EDIT_TIMER);
			}
			break;
		}
		case R.id.gridButton: {
			Intent intent = new Intent(PhoneProfileActivity.this,
					ProfilePreferenceActivity.class);

			// A blank Profile goes to the editor; REQUEST_ADD_PROFILE handling never reads the
			// position extra.
			Profile pf = new Profile();
			intent.putExtra("profile", pf);
			// position value that marks a newly created profile
			intent.putExtra("position", ProfilePreferenceActivity.Type_Add_Profile);
			startActivityForResult(intent, REQUEST_ADD_PROFILE);

			break;
		}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the adapter is in delete or switch mode, Back only leaves that mode and the
		// activity stays open. Before the first load there is no adapter and Back acts as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && adapter != null && adapter.isOtherMode()) {
			adapter.resetMode();
			adapter.notifyDataSetChanged();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false for menu ids not handled here.
		boolean res = false;
		switch (item.getItemId()) {
		case R.id.menu_delete:
			adapter.toggleDeleteMode();
			adapter.notifyDataSetChanged();
			res = true;
			break;
		case R.id.menu_switch:
			adapter.toggleSwitchMode();
			adapter.notifyDataSetChanged();
			res = true;
			break;
		case R.id.menu_setting:
			startActivity(new Intent(this, PreferencesActivity.class));
			res = true;
			break;
		case R.id.menu_about:
			startActivity(new Intent(this, AboutActivity.class));
			res = true;
			break;
		}
		return res;
	}

	/**
	 * A new task is made on every call, and updateTask points to the latest so HANDLER_CANCEL
	 * cancels that one.
	 */
	private void bgLoadAdapter() {
		updateTask = new UpdateProcessTask(this);
		updateTask.execute();
	}

	/**
	 * Reloads the selected profile from the database and copies its alarm or location into the
	 * list entry with the same id, then redraws the list. Any exception thrown on the way is
	 * swallowed, and notifyDataSetChanged is then skipped.
	 */
	public static void notifyDataChange(Context context) {
		try {
			if (adapter != null) {

				// An id of 0 or less means no profile is selected, so only the redraw is done.
				if (Settings.getSelectId() > 0) {
					ProfileDAO pfDao = new ProfileDAO(context);
					Profile pf = pfDao.getProfileByID(Settings.getSelectId());
					if (pf.getType() == Profile.TYPE.TIMER) {
						for (int i = 0; i < adapter.getCount(); i++) {
							Profile pfo = adapter.getItem(i);
							if (pfo.getId() == Settings.getSelectId()) {
								pfo.setAlarm(pf.getAlarm());
								break;
							}
						}
					} else if (pf.getType() == Profile.TYPE.LOCAL) {
						for (int i = 0; i < adapter.getCount(); i++) {
							Profile pfo = adapter.getItem(i);
							if (pfo.getId() == Settings.getSelectId()) {
								pfo.setLocal(pf.getLocal());
								break;
							}
						}
					}
				}

				adapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * loadAdapter builds the adapter and stores it in the static field; updateMainUIThread
	 * attaches it to the list and shows the selected profile in the header.
	 */
	class UpdateProcessTask extends AsycTaskProcess {

		public UpdateProcessTask(Context context) {
			super(context);
		}

		@Override
		public BaseAdapter loadAdapter(Object... params) {
			adapter = new ProfilesAdapter(PhoneProfileActivity.this);
			return adapter;
		}

		@Override
		public void updateMainUIThread(BaseAdapter adapter) {
			listView.setAdapter(adapter);

			// If nothing is selected or the selected id is not in the list, the header keeps its
			// current text and icon.
			if (Settings.getSelectId() > 0 && adapter.getCount() > 0) {
				for (int i = 0; i < adapter.getCount(); i++) {
					Profile pf = (Profile) adapter.getItem(i);
					if (pf.getId() == Settings.getSelectId()) {
						textView.setText(pf
								.getDisplayName(PhoneProfileActivity.this));
						imgView.setBackgroundResource(pf.getDisplayIcon());
						break;
					}
				}
			}
		}
	}

	/**
	 * Opens the profile editor for the row at pos; the result comes back to onActivityResult as
	 * REQUEST_EDIT_PROFILE. It needs _activity and the adapter to be set.
	 */
	public static void editProfile(int pos) {
		Profile pf = adapter.getItem(pos);
		Intent intent = new Intent(_activity, ProfilePreferenceActivity.class);
		intent.putExtra("position", pos);
		intent.putExtra("profile", pf);
		_activity.startActivityForResult(intent, REQUEST_EDIT_PROFILE);
	}

	/**
	 * Delegates to the instance because the confirmation dialog needs an activity.
	 */
	public static void delProfile(int pos) {
		_activity.delProfileInner(pos);
	}

	/**
	 * Deletion happens only when OK is pressed. The row is removed from the database and the
	 * adapter, then alarms or locations are rescheduled so the deleted profile no longer triggers.
	 */
	private void showDeleteDialog(final Profile pf, final int position) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.del_title)
				.setMessage(R.string.del_text)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								int type = pf.getType();
								profileDao.deleteProfileByID(pf.getId());
								adapter.delProfile(position);

								if (type == Profile.TYPE.TIMER) {
									Alarms.setNextAlert(PhoneProfileActivity.this);
								} else if (type == Profile.TYPE.LOCAL) {
									Locations
											.refreshLocations(PhoneProfileActivity.this);
								}

								adapter.notifyDataSetChanged();
							}
						}).show();
	}

	private void delProfileInner(int pos) {
		Profile pf = adapter.getItem(pos);
		showDeleteDialog(pf, pos);
	}

	private void showEditMenuDialog(final int pos) {
		final Profile pf = adapter.getItem(pos);

		// The menu array is chosen by profile type; the clicked index is matched against the
		// MENU_EDIT constants.
		int sMenu = R.array.menu_edit_profile;
		if (pf.getType() == Profile.TYPE.TIMER) {
			sMenu = R.array.menu_edit_profile_timer;
		} else if (pf.getType() == Profile.TYPE.LOCAL) {
			sMenu = R.array.menu_edit_profile_local;
		}
		final Activity activity = this;
		new AlertDialog.Builder(this)
				.setTitle(R.string.select_operation)
				.setItems(sMenu, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						switch (which) {
						case MENU_EDIT_DEL:
							if (null != profileDao) {
								// Before asking to delete, it checks that the row at position
								// still holds the same profile, since the list may have changed
								// while the menu was open.
								int id = pf.getId();
								Profile npf = adapter.getItem(pos);
								if (id == npf.getId()) {
									showDeleteDialog(pf, pos);
								}
							}
							break;
						case MENU_EDIT_EDIT:
							intent = new Intent(activity,
									ProfilePreferenceActivity.class);
							intent.putExtra("position", pos);
							intent.putExtra("profile", pf);
							startActivityForResult(intent, REQUEST_EDIT_PROFILE);
							break;
						case MENU_EDIT_OTHER:
							// For a manual (type 0) profile this entry does nothing.
							int type = pf.getType();
							if (type == Profile.TYPE.TIMER) {
								intent = new Intent(activity,
										TimerPreferenceActivity.class);
								intent.putExtra("position", pos);
								intent.putExtra("profile", pf);
								startActivityForResult(intent,
										REQUEST_EDIT_TIMER);
							} else if (type == Profile.TYPE.LOCAL) {
								intent = new Intent(activity,
										LocalPreferenceActivity.class);
								intent.putExtra("position", pos);
								intent.putExtra("profile", pf);
								startActivityForResult(intent,
										REQUEST_EDIT_LOCAL);
							}
							break;
						default:
							break;
						}
					}
				}).show();
	}
}
