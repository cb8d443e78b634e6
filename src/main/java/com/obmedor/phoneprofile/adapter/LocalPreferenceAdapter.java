/*
 * Presents the location-trigger settings of one Profile as a ListView and folds the user's edits
 * back into that Profile. The constructor builds the row list from LocalPreference for the given
 * profile. getView binds each row to one of five sections of a single row layout and writes
 * checkbox changes straight into the row's Preference object. getProfile then reads those same
 * Preference objects and makes one setLocal call. The Preference list is therefore shared state
 * between the row views and getProfile, and getProfile reflects whatever the rows hold when it is
 * called.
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

import com.obmedor.phoneprofile.location.Local;
import com.obmedor.phoneprofile.preferenc.LocalPreference;
import com.obmedor.phoneprofile.preferenc.Preference;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofilefree.R;

import java.util.List;

public class LocalPreferenceAdapter extends BaseAdapter {

    /**
     * Caches a row's child views once per inflated layout so a recycled row skips the findViewById
     * lookups; it is kept as the row view's tag.
     */
    static class ViewHolder {
        TextView longitude;
        TextView latitude;
        TextView title;
        TextView summary;
        TextView title_category;
        CheckBox check;
        TextView title_week; 
        CheckBox check_week; 
        TextView title_free;
        TextView summary_free;      
    }

    private LayoutInflater inflater = null;
    /**
     * Built once in the constructor. getView, isEnabled and getProfile all index into it, and the
     * checkbox listeners change its entries in place.
     */
    private List<Preference> preferenceList = null;  
    
    /**
     * The profile passed to the constructor; getProfile writes into this same object when it isn't
     * null.
     */
    private Profile pf_save = null;

    public LocalPreferenceAdapter(Context context, Profile pf) {
        
        pf_save = pf;

        inflater = LayoutInflater.from(context);

        preferenceList = new LocalPreference(context, pf_save).getPreferences();
    }
    
    @Override
    public int getCount() {
        return preferenceList == null ? 0 : preferenceList.size();
    }
    
    /**
     * Scans every row. It takes the coordinates and the enabled flag from the key_local row, time
     * and distance from their rows, and ORs in one weekday bit per checked day row, then applies
     * all six values in a single setLocal call. Rows with other keys, such as category headers,
     * are ignored. A missing row leaves its value at 0, so with no key_local row the location is
     * saved as 0,0 and disabled. If several rows share a key, the last one wins.
     */
    public Profile getProfile() {
        Profile pf = new Profile();
        if (pf_save != null) {
            pf = pf_save;
        }
        
        double  lon =0;
        double  lat =0;
        int time = 0;
        int dist = 0;
        // weekday bit mask: Monday = 1 ... Sunday = 0x40
        int week = 0;
        // Becomes 1 only when the location row's checkbox is ticked; otherwise the location
        // trigger is saved as off.
        int enabled = 0;
        for (Preference pp : preferenceList) {
            if (pp.getKey() == "key_local") {
                lon = pp.getValueLon();
                lat = pp.getValueLat();
                if (pp.isChecked()) {
                    enabled = 1;
                }
            } else if (pp.getKey() == "key_time") {
                time = pp.getValueInt();
            } else if (pp.getKey() == "key_dist") {
                dist = pp.getValueInt();
            } else if (pp.getKey() == "key_mon") {
                if (pp.isChecked()) {
                    // Each checked day adds its own bit, so days accumulate: with Monday = 1 and
                    // Sunday = 0x40 as noted above, ticking only those two days leaves week at
                    // 0x41.
                    week |= Profile.WEEK.Monday;
                }
            } else if (pp.getKey() == "key_tue") {
                if (pp.isChecked()) {
                    week |= Profile.WEEK.Tuesday;
                }
            } else if (pp.getKey() == "key_wed") {
                if (pp.isChecked()) {
                    week |= Profile.WEEK.Wednesday;
                }
            } else if (pp.getKey() == "key_thu") {
                if (pp.isChecked()) {
                    week |= Profile.WEEK.Thursday;
                }
            } else if (pp.getKey() == "key_fri") {
                if (pp.isChecked()) {
                    week |= Profile.WEEK.Friday;
                }
            } else if (pp.getKey() == "key_sat") {
                if (pp.isChecked()) {
                    week |= Profile.WEEK.Saturday;
                }
            } else if (pp.getKey() == "key_sun") {
                if (pp.isChecked()) {
                    week |= Profile.WEEK.Sunday;
                }
            }
        }
        // Applied even when nothing was edited, so any earlier location settings on the profile
        // are overwritten with the row values.
        pf.setLocal(lon, lat, dist, time, week, enabled);
        return pf;
    }

    @Override
    public Preference getItem(int position) {
        return preferenceList != null ? preferenceList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Category rows are headers and cannot be clicked; every other type is clickable.
        Preference preference = preferenceList.get(position);
        return preference.getType() != Preference.TYPE.Category;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Preference preference = preferenceList.get(position);
        int preference_type = preference.getType();
        
        // A new row inflates the layout and caches its child views; a recycled row reuses the
        // cache stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.preference_local, null);
            holder.longitude = (TextView) convertView.findViewById(R.id.longitude);
            holder.latitude = (TextView) convertView.findViewById(R.id.latitude);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.summary = (TextView) convertView.findViewById(R.id.summary);
            holder.title_category = (TextView) convertView.findViewById(R.id.title_category);
            holder.title_week = (TextView) convertView.findViewById(R.id.title_week);
            holder.check = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.check_week = (CheckBox) convertView.findViewById(R.id.checkbox_week);
            holder.title_free = (TextView) convertView.findViewById(R.id.title_free);
            holder.summary_free = (TextView) convertView.findViewById(R.id.summary_free);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // Exactly one of the five sections is made visible per row. All five are set on every bind
        // because a recycled view may still show the section of the type it last held. Any type
        // other than the first four, including FreeVersionNotify, lands in the free section.
        if (preference_type == Preference.TYPE.Category) {
            convertView.findViewById(R.id.layout_category).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout_local).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_list).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_week).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_free).setVisibility(View.GONE);
        } else if (preference_type == Preference.TYPE.Local) {
            convertView.findViewById(R.id.layout_category).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_local).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout_list).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_week).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_free).setVisibility(View.GONE);
        } else if (preference_type == Preference.TYPE.List) {
            convertView.findViewById(R.id.layout_category).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_local).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_list).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout_week).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_free).setVisibility(View.GONE);
        } else if (preference_type == Preference.TYPE.CheckBox) {
            convertView.findViewById(R.id.layout_category).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_local).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_list).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_week).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout_free).setVisibility(View.GONE);            
        } else {
            convertView.findViewById(R.id.layout_category).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_local).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_list).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_week).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_free).setVisibility(View.VISIBLE);            
        }

        // These flags choose which title view the block after the switch fills.
        boolean category = false;
        boolean local = false;
        boolean week = false;
        
        switch (preference_type) {
            case Preference.TYPE.Category:
                category = true;
                break;
            case Preference.TYPE.Local:
                local = true;
                // The coordinates are formatted for display by Local's converters.
                holder.longitude.setText(Local.lonToDms(preference.getValueLon()));
                holder.latitude.setText(Local.latToDms(preference.getValueLat()));
                holder.check.setChecked(preference.isChecked());
                // A new listener is attached on every bind so that ticking writes to the
                // Preference of the row now shown. getProfile later reads that flag as the enabled
                // value.
                holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        preference.setChecked(isChecked);
                    }
                });
                break;
            case Preference.TYPE.CheckBox:
                week = true;
                holder.check_week.setChecked(preference.isChecked());
                // The row's position travels in the tag so the click handler looks up the current
                // Preference at click time. It rechecks the bounds and that the row is still a
                // checkbox row before copying the new checked state.
                holder.check_week.setTag(position);
                holder.check_week.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int pos = (Integer)v.getTag();
                        if (pos >= 0 && pos < preferenceList.size()) {
                            Preference preference = preferenceList.get(pos);
                            CheckBox checked = (CheckBox)v;
                            if (preference.getType() == Preference.TYPE.CheckBox) {
                                preference.setChecked(checked.isChecked());
                            }
                        }
                    }
            }
        );
                break;
            // Free-notice rows fill their own title and summary views here.
            case Preference.TYPE.FreeVersionNotify:
                holder.title_free.setText(preference.getTitle());
                holder.summary_free.setText(preference.getSummary());
                break;
        }

        // Local rows get no title: their section shows only the coordinates and checkbox filled
        // above. List rows have no case in the switch and are filled only by the last branch.
        if (category) {
            holder.title_category.setText(preference.getTitle());
        } else if (local) {  
        } else if (week) {
            holder.title_week.setText(preference.getTitle());
        } else {
            holder.title.setText(preference.getTitle());
            holder.summary.setText(preference.getSummary());           
        }
        return convertView;
    }
    
}
