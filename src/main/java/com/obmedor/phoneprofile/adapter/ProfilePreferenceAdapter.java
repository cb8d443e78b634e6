/*
 * Shows a profile's general settings as a ListView and copies the edited values back into that
 * Profile. The constructor takes its rows from ProfilePreference. getView picks one of three
 * sections per row and derives summaries, such as ringtone titles and seek bar percentages. For a
 * seek bar row, getView decides from the row just above whether the row is usable and stores that
 * result as the row's checked flag. isEnabled reads that flag, so a seek bar row's clickability
 * follows its last bind. getProfile walks the rows and calls one setter per recognised key on the
 * profile.
 */
package com.obmedor.phoneprofile.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmedor.phoneprofile.preferenc.Preference;
import com.obmedor.phoneprofile.preferenc.ProfilePreference;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofilefree.R;

import java.util.List;

public class ProfilePreferenceAdapter extends BaseAdapter {
    
    static class ViewHolder {
        TextView title;
        TextView summary;
        TextView summary_profile;
        ImageView icon_profile;
        TextView title_category;
    }

    private LayoutInflater inflater = null;
    private List<Preference> preferenceList = null;  
    
    /**
     * The profile given to the constructor; getProfile fills this object itself when it isn't
     * null.
     */
    private Profile pf_save = null;
    
    public ProfilePreferenceAdapter(Context context, Profile pf) {

        inflater = LayoutInflater.from(context);

        pf_save = pf;

        preferenceList = new ProfilePreference(context, pf_save).getPreferences();
    }
       
    @Override
    public int getCount() {
        return preferenceList == null ? 0 : preferenceList.size();
    }
    
    /**
     * Each recognised key maps to one setter. Other keys, such as category rows, are skipped, and
     * a missing row leaves that field of the profile unchanged.
     */
    public Profile getProfile() {
        Profile pf = new Profile();
        if (pf_save != null) {
            pf = pf_save;
        }

        for (Preference pp : preferenceList) {
            // One row carries both the profile name, as its string value, and the icon, as its int
            // value.
            if (pp.getKey() == "key_profile") {
                pf.setName(pp.getValue());
                pf.setIcon(pp.getValueInt());
            } else if (pp.getKey() == "key_type") {
                pf.setType(pp.getValueInt());
            } else if (pp.getKey() == "key_airplane") {
                pf.setAirplane(pp.getValueInt());
            } else if (pp.getKey() == "key_gps") {
                pf.setGps(pp.getValueInt());
            } else if (pp.getKey() == "key_bluetooth") {
                pf.setBluetooth(pp.getValueInt());
            } else if (pp.getKey() == "key_wifi") {
                pf.setWifi(pp.getValueInt());
            } else if (pp.getKey() == "key_hotspot") {
                pf.setHotspot(pp.getValueInt());
            } else if (pp.getKey() == "key_brightness") {
                pf.setBrightens(pp.getValueInt());
            } else if (pp.getKey() == "key_brightness_value") {
                pf.setBrightensVal(pp.getValueInt());
            } else if (pp.getKey() == "key_sound") {
                pf.setSound(pp.getValueInt());
            } else if (pp.getKey() == "key_sound_value") {
                pf.setSoundVal(pp.getValueInt());
            } else if (pp.getKey() == "key_vibrate") {
                pf.setVibrate(pp.getValueInt());
            } else if (pp.getKey() == "key_ringtone") {
                // Ringtone rows keep their choice as a string, the same value getView parses as a
                // Uri for display.
                pf.setPhoneRingtone(pp.getValue());
            } else if (pp.getKey() == "key_nofify") {
                pf.setNotifyRingtone(pp.getValue());
            }
        }
        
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
        Preference preference = preferenceList.get(position);
        int preference_type = preference.getType();
        if (preference_type == Preference.TYPE.Category) {
            return false;
        } else if (preference_type == Preference.TYPE.SeekBar) {
            return preference.isChecked();
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Preference preference = preferenceList.get(position);
        int preference_type = preference.getType();
        boolean list = true;

        Resources res = null;
        
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.preference_profile, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.summary = (TextView) convertView.findViewById(R.id.summary);
            holder.summary_profile = (TextView) convertView.findViewById(R.id.summary_profile);
            holder.icon_profile = (ImageView) convertView.findViewById(R.id.icon_profile);
            holder.title_category = (TextView) convertView.findViewById(R.id.title_category);
            convertView.setTag(holder);
            res = convertView.getResources();
        } else {
            // A recycled view may have been greyed out by a disabled seek bar row, so the edit
            // icon and the default text colours are restored before binding.
            res = convertView.getResources();
            convertView.findViewById(R.id.img_edit).setVisibility(View.VISIBLE);
            holder = (ViewHolder)convertView.getTag();
            holder.title.setTextColor(res.getColor(R.color.profile_name));
            holder.summary.setTextColor(res.getColor(R.color.summary));
         }
        
        // One of three sections is shown. All three are set on every bind because a recycled view
        // keeps its previous visibility.
        if (preference_type == Preference.TYPE.Category) {
            convertView.findViewById(R.id.layout_category).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout_list).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_profile).setVisibility(View.GONE);
        } else if (preference_type == Preference.TYPE.Profile) {
            convertView.findViewById(R.id.layout_category).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_list).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_profile).setVisibility(View.VISIBLE);            
        } else {
            convertView.findViewById(R.id.layout_category).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_list).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout_profile).setVisibility(View.GONE);
        }
        
        // Category and profile rows fill their own views and clear list, so only list-style rows
        // get the shared title and summary below.
        switch (preference_type) {
            case Preference.TYPE.Category:
                list = false;
                holder.title_category.setText(preference.getTitle());
                break;
            case Preference.TYPE.Profile:
                list = false;
                holder.icon_profile.setImageResource(preference.getDisplayIcon());
                holder.summary_profile.setText(preference.getValue());
                break;
            case Preference.TYPE.Ringtone:
                // An empty value, or a Uri that RingtoneManager cannot resolve, shows the hold
                // text; otherwise the summary is the ringtone's own title.
                String str = preference.getValue();
                if (str.length() > 0) {
                    Ringtone r = RingtoneManager.getRingtone(convertView.getContext(), Uri.parse(str));
                    str = convertView.getContext().getString(R.string.hold);
                    if (r != null)
                        str = r.getTitle(convertView.getContext());
                } else {
                    str = convertView.getContext().getString(R.string.hold);
                }
                // Stored on the Preference so the list branch below displays it.
                preference.setSummary(str);
                break;
            case Preference.TYPE.SeekBar:
                // For example, a value of 70 is shown as 70%.
                preference.setSummary(preference.getValueInt() + "%");
                // the value row is usable only while the row before it holds the matching mode
                int flag = 0;    
                // Brightness value rows need BRIGHTNESS_MANUAL above them and sound value rows
                // need SOUND_ON. For any other key, flag stays 0, so the row is usable only when
                // the row above holds 0.
                if (preference.getKey() == "key_brightness_value") {
                    flag = Preference.BRIGHTNESS_MANUAL;
                } else if (preference.getKey() == "key_sound_value") {
                    flag = Preference.SOUND_ON;
                }
                // Depends on each seek bar row directly following the row that holds its mode.
                Preference pref = preferenceList.get(position - 1);
                if (pref.getValueInt() != flag) {
                    // The false flag makes isEnabled refuse clicks, and the hidden edit icon and
                    // the disable colour show that state.
                    preference.setChecked(false);
                    convertView.findViewById(R.id.img_edit).setVisibility(View.INVISIBLE);
                    holder.title.setTextColor(res.getColor(R.color.disable));
                    holder.summary.setTextColor(res.getColor(R.color.disable));
                } else {
                    preference.setChecked(true);
                }
                break;
        }
        
        // Only rows that kept list true show the title and the summary derived above.
        if (list) {
            holder.title.setText(preference.getTitle());
            holder.summary.setText(preference.getSummary());
        } 
        
        return convertView;
    }
}
