/*
 * Backs a list screen that edits a profile's timer. The constructor pulls a list of preference
 * items from TimerPreference. getView draws each item as one of four rows: a category header, a
 * 24-hour time picker with an on/off box, a weekday checkbox, or a free-version note. The widgets'
 * listeners write changes straight back into those same items. getProfile later folds the edited
 * items into one time, one weekday mask and one enabled flag on the profile. The item list is
 * state shared by the views and getProfile, so getProfile reflects only the edits made before it
 * runs.
 */
package com.obmedor.phoneprofile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obmedor.phoneprofile.preferenc.Preference;
import com.obmedor.phoneprofile.preferenc.TimerPreference;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofilefree.R;

import java.util.List;

public class TimerPreferenceAdapter extends BaseAdapter{
	private LayoutInflater inflater= null;
	private List<Preference> preferenceList = null;
	private Profile pf_save = null;
	
	public TimerPreferenceAdapter(Context context, Profile pf) {
		pf_save = pf;
		inflater = LayoutInflater.from(context);
		// The item list is built once from TimerPreference for the given profile; getCount and
		// getItem allow it to be null.
		preferenceList = (new TimerPreference(context, pf_save)).getPreferences();
	}

	public int getCount() {
		return preferenceList == null ? 0 : preferenceList.size();
	}
	
	public Profile getProfile(){
		// When a profile was passed in, that same object is updated and returned, so the caller's
		// profile changes too; otherwise a fresh Profile receives the values.
		Profile pf = new Profile();
		if( pf_save != null ) pf = pf_save;
		
		// time and enabled stay 0 unless the timer item is found; week gathers one bit per checked
		// day, e.g. Monday and Friday checked gives Profile.WEEK.Monday | Profile.WEEK.Friday.
		int time = 0, week = 0, enabled = 0;
		for(Preference pp : preferenceList){
			// The timer item carries both the HHMM time value and the on/off state.
			if( pp.getKey() == "key_timer" ){
				time = pp.getValueInt();
				if( pp.isChecked() )
					enabled = 1;
			}else if( pp.getKey() == "key_mon" ){
				if( pp.isChecked() )
					week |= Profile.WEEK.Monday;		
			}else if( pp.getKey() == "key_tue" ){
				if( pp.isChecked() )
					week |= Profile.WEEK.Tuesday;		
			}else if( pp.getKey() == "key_wed" ){
				if( pp.isChecked() )
					week |= Profile.WEEK.Wednesday;		
			}else if( pp.getKey() == "key_thu" ){
				if( pp.isChecked() )
					week |= Profile.WEEK.Thursday;		
			}else if( pp.getKey() == "key_fri" ){
				if( pp.isChecked() )
					week |= Profile.WEEK.Friday;		
			}else if( pp.getKey() == "key_sat" ){
				if( pp.isChecked() )
					week |= Profile.WEEK.Saturday;		
			}else if( pp.getKey() == "key_sun" ){
				if( pp.isChecked() )
					week |= Profile.WEEK.Sunday;		
			}
		}
		pf.setAlarm(time, week, enabled);
		return pf;
	}

	public Preference getItem(int position) {
		return preferenceList != null ? preferenceList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean isEnabled(int position) {
		Preference preference = preferenceList.get(position);
		// type 0 is a category header
		return preference.getType() == Preference.TYPE.Category ? false : true;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Preference preference = preferenceList.get(position);
		final int preference_type = preference.getType();
		boolean category = false;
		boolean timer = false;
		ViewHolder holder = null;
		
		// Rows come from one layout, and ViewHolder caches its child widgets once per inflated
		// view; recycled rows get them back through the view tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.preference_timer, null);
			holder.timer = (TimePicker)convertView.findViewById(R.id.timer);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.title_category = (TextView) convertView.findViewById(R.id.title_category);
			holder.check = (CheckBox)convertView.findViewById(R.id.checkbox);
			holder.check_week = (CheckBox)convertView.findViewById(R.id.checkbox_week);
			holder.title_free = (TextView) convertView.findViewById(R.id.title_free);
			holder.summary_free = (TextView) convertView.findViewById(R.id.summary_free);
			convertView.setTag(holder);
		}else holder = (ViewHolder) convertView.getTag();
		
		// types: 0 category, 6 timer, 4 week day, 10 free text
		if( preference_type == Preference.TYPE.Category ){
			convertView.findViewById(R.id.layout_category).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.layout_timer).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_week).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_free).setVisibility(View.GONE);
		}else if( preference_type == Preference.TYPE.Timer ){
			convertView.findViewById(R.id.layout_category).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_timer).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.layout_week).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_free).setVisibility(View.GONE);
		}else if( preference_type == Preference.TYPE.CheckBox ){
			convertView.findViewById(R.id.layout_category).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_timer).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_week).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.layout_free).setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.layout_category).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_timer).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_week).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_free).setVisibility(View.VISIBLE);
		}

		switch (preference_type) {
		case Preference.TYPE.Category:
			category = true;
			break;
		case Preference.TYPE.Timer:
			timer = true;
			holder.timer.setIs24HourView(true);
			int time = preference.getValueInt();
			// Time is stored as hour*100+minute, so 730 gives hour 7 and minute 30; the listener
			// below writes back the same form, e.g. 18:05 becomes 1805.
			holder.timer.setCurrentHour(time/100%60);
			holder.timer.setCurrentMinute(time%100%60);
			holder.timer.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){

				public void onTimeChanged(TimePicker view, int hourOfDay,
						int minute) {
					preference.setValueInt(hourOfDay*100+minute);
				}
				
			});

			holder.check.setChecked(preference.isChecked());
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					preference.setChecked(isChecked);
				}
			});
			break;
			
		case Preference.TYPE.CheckBox:
			holder.check_week.setChecked(preference.isChecked());
			// The row position rides on the checkbox, so the click handler finds the item this row
			// shows now; positions outside the list are ignored, and only CheckBox items are
			// changed.
			holder.check_week.setTag(position);
			holder.check_week.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					if( pos < 0 || pos >= preferenceList.size() )
						return;
					
					Preference pp = preferenceList.get(pos);
					CheckBox checked = (CheckBox)v;
					if( pp.getType() == Preference.TYPE.CheckBox ){
						pp.setChecked(checked.isChecked());
					}
				}				
			});
			break;
			
		case Preference.TYPE.FreeVersionNotify:
			holder.title_free.setText(preference.getTitle());
			holder.summary_free.setText(preference.getSummary());
			break;
			
		default:
			break;
		}
		
		// Headers use their own title view, timer rows show no title, and every other row writes
		// into the shared title view.
		if( category ){
			holder.title_category.setText(preference.getTitle());
		}else if( !timer ){
			holder.title.setText(preference.getTitle());
		}
		return convertView;
	}
	
	static class ViewHolder {
		TimePicker timer;
		TextView title;
		TextView title_category;
		TextView title_free;
		TextView summary_free;
		CheckBox check;
		CheckBox check_week;
	}
}
