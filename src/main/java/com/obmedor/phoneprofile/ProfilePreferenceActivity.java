/*
 * Edits one profile passed in the launching intent under "profile", with its list index under
 * "position". A ListView backed by ProfilePreferenceAdapter shows the settings. Tapping a row
 * opens a dialog or the system sound picker, writes the choice back into that Preference and
 * refreshes the list. The button grid is rebuilt whenever the profile type changes, and buttonType
 * records which set is shown. Saving returns the profile to the caller, except that timer and
 * location profiles first go to TimerPreferenceActivity or LocalPreferenceActivity, whose alarm or
 * location is copied back before this screen finishes.
 */
package com.obmedor.phoneprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obmedor.phoneprofile.adapter.EditButtonAdapter;
import com.obmedor.phoneprofile.adapter.ProfilePreferenceAdapter;
import com.obmedor.phoneprofile.alarm.Alarm;
import com.obmedor.phoneprofile.location.Local;
import com.obmedor.phoneprofile.preferenc.Preference;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofilefree.R;

public class ProfilePreferenceActivity extends Activity implements AdapterView.OnItemClickListener{

	/**
	 * Grid indices of the back and save buttons, matched in onItemClick when the parent is the
	 * button grid.
	 */
	private static final int BTN_BACK = 0;
	private static final int BTN_SAVE = 1;
	/**
	 * The position of the name and icon row, which changeProfileType reads.
	 */
	private static final int NamePosition = 1;
	
	/**
	 * Request codes that onActivityResult uses to route each returned intent: the first two come
	 * back from the system sound picker, the last two from the timer and location editors.
	 */
	private static final int REQUEST_RINGTONE_PICKED = 0;
	private static final int REQUEST_NOTIFY_PICKED = 1;
	private static final int REQUEST_ADD_TIMER = 2;
	private static final int REQUEST_ADD_LOCAL = 3;
	
	/**
	 * Passed as "position" when the profile is new; onCreate then gives it the default new-profile
	 * name and the add title, and the value is handed back unchanged in every result intent.
	 */
	public static final int Type_Add_Profile = -3296;
    
	
	/**
	 * List rows of the ringtone and notification sound settings, recorded when the picker opens so
	 * onActivityResult knows which row to update; -1 means no picker has been opened, and the
	 * result is then ignored.
	 */
	private int notifyPosition = -1;
	private int ringtonePosition = -1;
	/**
	 * Index of the profile in the caller's list, echoed back in every result and passed on to the
	 * second editor.
	 */
	private int position = -1;
	/**
	 * 0 while the grid shows the standard back/save set, 1 while it shows the set built with
	 * EditButtonAdapter(this, 1); onProfileSave uses 1 to decide whether to forward to a second
	 * editor.
	 */
	private int buttonType = 0;
	/**
	 * Icon restored when the type is switched back from timer or location to another type; it
	 * stays 0 when the screen opened on a timer or location profile.
	 */
	private int	lastIcon = 0;
	
	private GridView gridView = null;
	private Profile pf_save = null;
	private ProfilePreferenceAdapter adapter = null;
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_preference);
        
        gridView = (GridView)findViewById(R.id.gridButton);
        gridView.setOnItemClickListener(this);
        
 		Intent intent = getIntent();
 		// The profile extra must be present, since its name, type and icon are read straight away.
 		pf_save = intent.getParcelableExtra("profile");
 		position = intent.getIntExtra("position", -1);
 		
 		if(position == Type_Add_Profile)
 		{
 			pf_save.setName(getString(R.string.new_profile));
 			((TextView)findViewById(R.id.profile_title)).setText(R.string.profile_add);
 		}
        
        lastIcon = 0;
        int type = pf_save.getType();
        // type 1: timer profile, type 2: location profile
        if((type == Profile.TYPE.TIMER) || (type == Profile.TYPE.LOCAL))
        {
        	// The same two button sets are chosen again in changeProfileType whenever the type is
        	// changed in this screen.
        	gridView.setAdapter(new EditButtonAdapter(this, 1));
        	buttonType = 1;
        }
        else
        {
        	gridView.setAdapter(new EditButtonAdapter(this));
        	buttonType = 0;
        	// Only profiles of other types keep their own icon as the one to restore.
        	lastIcon 	= pf_save.getIcon();
        }
        
        adapter = new ProfilePreferenceAdapter(this, pf_save);
 		
        ListView listView = (ListView)findViewById(R.id.preferenceList);
        // The activity listens to both the button grid and the settings list and tells them apart
        // by view id in onItemClick.
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }
    
    private void onGoBack() {
    	finish();
    }
    
    private void onProfileSave() {
    	// The adapter writes the edits into pf_save itself and returns it, so the type check
    	// below sees the type chosen in this screen.
    	Profile pf = adapter.getProfile();
    	// An empty name stops the save with a warning and leaves the screen open; because the name
    	// dialog trims its input, a name of only spaces also arrives here empty.
    	if(pf.getName().length()<1)
    	{
    		new AlertDialog.Builder(this)
    		.setTitle(R.string.app_name)
    		.setMessage(R.string.warning_name)
    		.setNegativeButton(R.string.ok, null)
    		.show();
    		return;
    	}
    	
    	// buttonType follows type changes made in this screen, so a profile switched to timer
    	// or location here goes on to that editor.
    	if(buttonType==1)
    	{
    		//edit alarm and location
    		int type = pf_save.getType();
    		if(type == Profile.TYPE.TIMER)
    		{
    			Intent intent = new Intent(this, TimerPreferenceActivity.class);
    			intent.putExtra("position", position);
            	intent.putExtra("profile", pf);
            	// The save completes later in onActivityResult when that editor returns RESULT_OK;
            	// backing out of it leaves this screen open with the edits intact.
            	startActivityForResult(intent, REQUEST_ADD_TIMER);
            	return;
    		}
    		else if(type == Profile.TYPE.LOCAL)
    		{
    			Intent intent = new Intent(this, LocalPreferenceActivity.class);
    			intent.putExtra("position", position);
            	intent.putExtra("profile", pf);
            	startActivityForResult(intent, REQUEST_ADD_LOCAL);
            	return;
    		}
    	}
    	
    	//save setting
    	Intent intent = new Intent();
    	intent.putExtra("position", position);
    	intent.putExtra("profile", pf);
    	setResult(Activity.RESULT_OK, intent);
    	finish();
    	
    }
    
    /**
     * Called from the type dialog with the chosen index, which is compared directly with the
     * Profile.TYPE values. Timer or location shows the alternate buttons and forces the matching
     * fixed icon into the name row; any other type restores lastIcon and the standard buttons.
     * Example: a profile with icon 3 switched to timer shows the timer icon, and switching it back
     * restores icon 3.
     */
    private void changeProfileType(int Type) {
    	Preference preference = adapter.getItem(NamePosition);
    	if((Type == Profile.TYPE.TIMER) || (Type == Profile.TYPE.LOCAL))
    	{
    		gridView.setAdapter(new EditButtonAdapter(this, 1));
    		if(Type == Profile.TYPE.TIMER)
    		{
    			preference.setValueInt(Profile.Icon.Timer);
    		}
    		else
    		{
    			preference.setValueInt(Profile.Icon.Local);
    		}
    		buttonType = 1;
    	}
    	else
    	{
    		preference.setValueInt(lastIcon);
    		gridView.setAdapter(new EditButtonAdapter(this));
    		buttonType = 0;
    	}
    }
	/**
	 * Two kinds of result arrive here: a picked sound, stored in the row recorded when the picker
	 * opened, and a finished timer or location editor, whose alarm or location is copied into this
	 * profile before the screen finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if ((requestCode == REQUEST_RINGTONE_PICKED)||(requestCode == REQUEST_NOTIFY_PICKED)) {
			Preference preference = null;
			String soundVal = "";
			
			// A cancelled picker returns no data, so the row keeps its value.
			if(data == null)
				return;
			
			Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (pickedUri == null) 
				return;
			
			// Picking the system default is stored as an empty string, which the Ringtone row
			// later turns back into the default URI when it opens the picker.
			if (!RingtoneManager.isDefault(pickedUri)) 
				soundVal = pickedUri.toString();
			
			if(requestCode == REQUEST_RINGTONE_PICKED)
			{
				if(ringtonePosition >= 0)
				{
					preference = adapter.getItem(ringtonePosition);
				}
			}
			else
			{
				if(notifyPosition >= 0)
				{
					preference = adapter.getItem(notifyPosition);
				}
			}
			
			if(preference != null)
			{
				preference.setValue(soundVal);
				adapter.notifyDataSetChanged();
			}
		}
		else if(requestCode == REQUEST_ADD_TIMER)
	    {
	    	if(resultCode == RESULT_OK)
	    	{
	    		//update alarm
	    		Profile pfn = data.getParcelableExtra("profile");
	    		Alarm alarm = pfn.getAlarm();
	    		if(alarm!=null)
	    		{
	    			Profile pf = adapter.getProfile();
	    			pf.setAlarm(alarm);
	    			
	    			Intent intent = new Intent();
		        	intent.putExtra("position", position);
		        	intent.putExtra("profile", pf);
		        	setResult(Activity.RESULT_OK, intent);
	    		}
	    		// finish runs whether or not an alarm came back; with none, this branch sets no
	    		// result.
	    		finish();
	    	}
	    }
	    else if(requestCode == REQUEST_ADD_LOCAL)
	    {
	    	if(resultCode == RESULT_OK)
	    	{
	    		//update local
	    		Profile pfn = data.getParcelableExtra("profile");
	    		Local local = pfn.getLocal();
	    		if(local != null)
	    		{
	    			Profile pf = adapter.getProfile();
	    			pf.setLocal(local);
	    			
	    			Intent intent = new Intent();
		        	intent.putExtra("position", position);
		        	intent.putExtra("profile", pf);
		        	setResult(Activity.RESULT_OK, intent);
	    		}
	    		finish();
	    	}
	    }
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Both listeners land here, and the parent id separates a button press from a settings row.
	 * The position parameter hides the field that holds the profile index, so here it is always
	 * the tapped row or button.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int parentID = parent.getId();
		if(parentID == R.id.gridButton)
		{
			if(position==BTN_BACK)
				onGoBack();
			else if(position==BTN_SAVE)
				onProfileSave();
		}
		else if(parentID == R.id.preferenceList)
		{
			final Preference preference = adapter.getItem(position);
			switch(preference.getType())
			{
				// single choice list
				case Preference.TYPE.List:
				{
					// The stored int is used as the checked item, so it must be an index into the
					// entries array.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder
	    			.setTitle(preference.getDialogTitle())
	    			.setSingleChoiceItems(preference.getEntries(), preference.getValueInt(), 
	    				new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								preference.setValueInt(which);
								
								// The summary becomes the label of the chosen entry; if the array
								// is shorter than the choice, the old summary stays.
								String[] strarr = getResources().getStringArray(preference.getEntries());
								if(strarr.length>which)
									preference.setSummary(strarr[which]);
								adapter.notifyDataSetChanged();
								dialog.dismiss();
							}
					});
					builder.show();
				}
				break;
				// ringtone or notification sound
				case Preference.TYPE.Ringtone:
				{
					String soundUri = preference.getValue();
					int requestCode, ringtoneType;
						
					if(preference.getKey() == "key_ringtone")
					{
						requestCode = REQUEST_RINGTONE_PICKED;
						ringtonePosition = position;
						ringtoneType =  RingtoneManager.TYPE_RINGTONE;
					}
					else
					{
						requestCode = REQUEST_NOTIFY_PICKED;
						notifyPosition = position;
						ringtoneType =  RingtoneManager.TYPE_NOTIFICATION;
					}
					
					Uri defaultUri;
					// An empty value, the stored form of the default sound, opens the picker on
					// the system default for that sound type.
					if(soundUri.length()>0)
					{
						defaultUri = Uri.parse(soundUri);
					}
					else
					{
						defaultUri = RingtoneManager.getDefaultUri(ringtoneType);
					}
						
					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
					// Silent is not offered, so a pick is either a concrete sound or the default
					// entry.
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, defaultUri);
					startActivityForResult(intent, requestCode);
				}
				break;
				// percentage picked with a seek bar
				case Preference.TYPE.SeekBar:
				{
					LayoutInflater factory = LayoutInflater.from(this);
					View viewSeek = factory.inflate(R.layout.preference_seek, null);
					final SeekBar seekbar = (SeekBar)viewSeek.findViewById(R.id.seekbar);
					final TextView summary = (TextView)viewSeek.findViewById(R.id.summary);
					// The label follows the bar while dragging, but the value is stored only when
					// OK is pressed; Cancel discards the drag.
					summary.setText(String.valueOf(preference.getValueInt())+"%");
					seekbar.setProgress(preference.getValueInt());
					seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							summary.setText(String.valueOf(progress)+"%");
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							
						}
					});
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder
	    			.setTitle(preference.getDialogTitle())
	    			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							preference.setValueInt(seekbar.getProgress());
							adapter.notifyDataSetChanged();
						}})
	    			.setNegativeButton(R.string.cancel, null);
					builder.setView(viewSeek);
					builder.show();
				}
				break;
				
				// profile name and icon
				case Preference.TYPE.Profile:
				{
					LayoutInflater factory = LayoutInflater.from(this);
					View viewProfile = factory.inflate(R.layout.preference_profile_dialog, null);
					final EditText edit = (EditText)viewProfile.findViewById(R.id.edit_name);
					final GridView gridIcons = (GridView)viewProfile.findViewById(R.id.grid_icons);
					
					// The icon grid starts on the stored icon index; taps only move the highlight,
					// and the name and icon are written together on OK.
					final IconsAdapter icon_adapter = new IconsAdapter(this);
					icon_adapter.setSelected(preference.getValueInt());
					gridIcons.setAdapter(icon_adapter);
					gridIcons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							icon_adapter.setSelected(position);
							gridIcons.setSelection(position);
							icon_adapter.notifyDataSetChanged();
						}
					});
					
					edit.setText(preference.getValue());
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder
	    			.setTitle(preference.getDialogTitle())
	    			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Trimming means a name of only spaces is stored empty, which
							// onProfileSave then refuses.
							String name = edit.getText().toString().trim();
							preference.setValue(name);
							preference.setValueInt(icon_adapter.getSelected());
							adapter.notifyDataSetChanged();
						}})
	    			.setNegativeButton(R.string.cancel, null);
					builder.setView(viewProfile);
					builder.show();
					
				}
				break;
				
				// profile type, also switches the edit buttons
				case Preference.TYPE.ProfileType:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder
	    			.setTitle(preference.getDialogTitle())
	    			.setSingleChoiceItems(preference.getEntries(), preference.getValueInt(), 
	    				new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								preference.setValueInt(which);
								// Stores the index first, then changeProfileType swaps the button
								// grid and the name row's icon before the list is redrawn.
								changeProfileType(which);
								
								String[] strarr = getResources().getStringArray(preference.getEntries());
								if(strarr.length>which)
									preference.setSummary(strarr[which]);
								adapter.notifyDataSetChanged();
								dialog.dismiss();
							}
					});
					builder.show();
				}
			}
		}
	}
	
	/**
	 * Grid of selectable profile icons for the name dialog. A grid position doubles as the icon
	 * index stored in the name row, and the selected position draws its highlighted image. The two
	 * arrays are parallel, so they must keep the same length and order.
	 */
	public class IconsAdapter extends BaseAdapter{

		private LayoutInflater inflater = null;
		/**
		 * Index of the highlighted icon; a stored value outside 0 to 6 simply highlights none.
		 */
		private int selected = 0;
		
		private Integer[] mIconPool = {
				R.drawable.icon_normal,
				R.drawable.icon_meeting,
				R.drawable.icon_outdoor,
				R.drawable.icon_nap,
				R.drawable.icon_sleep,
				R.drawable.icon_timer,
				R.drawable.icon_location,
				};
		private Integer[] mIconSelPool = {
				R.drawable.icon_normal_on,
				R.drawable.icon_meeting_on,
				R.drawable.icon_outdoor_on,
				R.drawable.icon_nap_on,
				R.drawable.icon_sleep_on,
				R.drawable.icon_timer_on,
				R.drawable.icon_location_on,
				};
		
		public IconsAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}
		
		public void setSelected(int pos){
			selected = pos;
		}
		
		public int getSelected(){
			return selected;
		}
		
		@Override
		public int getCount() {
			return mIconPool.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// Rows are recycled: a view is inflated only when none is offered, and its ImageView
			// is cached in the tag so it is looked up once.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.preference_profile_dialog_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			// The selected position takes the image at the same index of the highlighted pool.
			if(position == selected)
				holder.icon.setImageResource(mIconSelPool[position]);
			else
				holder.icon.setImageResource(mIconPool[position]);
			
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
		}
		
	}
	
}
