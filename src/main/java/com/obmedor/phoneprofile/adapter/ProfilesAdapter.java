/*
 * Lists all stored profiles as rows with an icon, a name, and either on/off status icons or a
 * description, plus per-row edit, delete or enable controls. The constructor loads every profile
 * through ProfileDAO and, as a side effect, calls Alarms.setNextAlert and
 * Locations.refreshLocations. Two mode flags, switch and delete, decide which control each row
 * shows. They change through the toggle and reset methods and are cleared by a delete click,
 * taking effect on the next getView. Edit and delete clicks are handed by position to
 * PhoneProfileActivity, while addProfile and delProfile change the list directly.
 */
package com.obmedor.phoneprofile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obmedor.phoneprofile.PhoneProfileActivity;
import com.obmedor.phoneprofile.Settings;
import com.obmedor.phoneprofile.alarm.Alarms;
import com.obmedor.phoneprofile.location.Locations;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofile.profile.ProfileDAO;
import com.obmedor.phoneprofilefree.R;

import java.util.List;

public class ProfilesAdapter extends BaseAdapter {
    
    static class ViewHolder {
        TextView pf_name;
        TextView pf_desc;
        ImageView pf_icon;
        ToggleButton app_checked;
        Button btn_edit;
        Button btn_del;
        LinearLayout stat_layout;
    }
    
    private LayoutInflater inflater = null;
    private List<Profile> profilesList = null;  
    /**
     * Kept for the description, display name and enable calls, which take a Context.
     */
    private Context _context = null;
    
    /**
     * The two modes are kept mutually exclusive: turning either one on turns the other off, and
     * both may be off.
     */
    private boolean deleteMode = false;
    private boolean switchMode = false;
    
    public ProfilesAdapter(Context context) {
        
        _context = context;
        inflater = LayoutInflater.from(context);
        
        ProfileDAO pfdao = new ProfileDAO(context);
        profilesList = pfdao.findByAll();
        
        deleteMode = false;
        
        Alarms.setNextAlert(context);
        Locations.refreshLocations(context);
    }
    
    public boolean isOtherMode() {
        return switchMode || deleteMode;
    }
    
    /**
     * Flips switch mode. Turning it on clears delete mode, so at most one mode is ever on.
     */
    public void toggleSwitchMode() {
        switchMode = !switchMode;
        if (switchMode) deleteMode = false;
    }
    
    public void resetMode() {
        deleteMode = false;
        switchMode = false;        
    }
    
    public void toggleDeleteMode() {
        deleteMode = !deleteMode;
        if (deleteMode) switchMode = false;
    }
    
    public void addProfile(Profile pf) {
        profilesList.add(pf);
    }
    
    public List<Profile> getProfilesList() {
        return profilesList;
    }
    
    /**
     * Ignores out-of-range positions. Neither this method nor addProfile calls
     * notifyDataSetChanged.
     */
    public void delProfile(int location) {
        if (location < 0 || location >= profilesList.size()) return;
        profilesList.remove(location);
    }

    @Override
    public int getCount() {
        return profilesList == null ? 0 : profilesList.size();
    }

    @Override
    public Profile getItem(int position) {
        return profilesList != null ? profilesList.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;        
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.profile_item, null);
            holder = new ViewHolder();
            holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
            holder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
            holder.pf_icon = (ImageView) convertView.findViewById(R.id.profile_icon);
            holder.pf_name = (TextView) convertView.findViewById(R.id.profile_name);
            holder.pf_desc = (TextView) convertView.findViewById(R.id.profile_description);
            holder.app_checked = (ToggleButton) convertView.findViewById(R.id.profile_enable);        
            holder.stat_layout = (LinearLayout) convertView.findViewById(R.id.stat_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();        
            // A recycled row's toggle is cleared before binding so it never shows the previous
            // profile's state. In switch mode it is set again from the current profile below.
            holder.app_checked.setChecked(false);
        }
        Profile pfInfo = profilesList.get(position);
        // The profile whose id matches the selected id from Settings gets the on icon variant.
        if (pfInfo.getId() == Settings.getSelectId()) {
            holder.pf_icon.setImageResource(pfInfo.getDisplayIconOn());            
        } else {
            holder.pf_icon.setImageResource(pfInfo.getDisplayIcon());
        }
        // The name colour is reset to the enabled colour on every bind because a recycled row may
        // still carry the disabled colour.
        holder.pf_name.setTextColor(convertView.getResources().getColor(R.color.profile_enalbe));
        // Manual profiles show status icons for GPS, wifi, sound and vibrate and never a toggle.
        // Other types show a description and, only in switch mode, the enable toggle.
        if (pfInfo.getType() == Profile.TYPE.MANUAL) {
            holder.app_checked.setVisibility(View.GONE);
            holder.pf_desc.setVisibility(View.GONE);
            holder.stat_layout.setVisibility(View.VISIBLE);
            setOnOff(holder.stat_layout, R.id.stat_gps_on, R.id.stat_gps_off, pfInfo.getGps());
            setOnOff(holder.stat_layout, R.id.stat_wifi_on, R.id.stat_wifi_off, pfInfo.getWifi());
            setOnOff(holder.stat_layout, R.id.stat_sound_on, R.id.stat_sound_off, pfInfo.getSound());
            setOnOff(holder.stat_layout, R.id.stat_vibrate_on, R.id.stat_vibrate_off, pfInfo.getVibrate());
        } else {
            holder.pf_desc.setVisibility(View.VISIBLE);
            holder.pf_desc.setText(pfInfo.getDescription(_context));
            holder.stat_layout.setVisibility(View.GONE);
            if (!pfInfo.isEnabled()) { 
                holder.pf_name.setTextColor(convertView.getResources().getColor(R.color.profile_disable));
            }
            if (switchMode) {
                holder.app_checked.setVisibility(View.VISIBLE);
                holder.app_checked.setChecked(pfInfo.isEnabled());
                // The position travels in the tag so the listener finds the profile at click time
                // and checks that the position is still in range. The manual-type check matches
                // the rule that manual rows show no toggle.
                holder.app_checked.setTag(position);
                holder.app_checked.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int pos = (Integer)v.getTag();
                        if (pos < 0 || pos >= profilesList.size()) return;
                        Profile pfInfo = profilesList.get(pos);
                        ToggleButton app_checked = (ToggleButton) v;
                        if (pfInfo.getType() == Profile.TYPE.MANUAL) {
                            return;
                        }                
                        pfInfo.setEnabled(_context, app_checked.isChecked());
                    }            
                });
            } else {
                holder.app_checked.setVisibility(View.GONE);
            }
        }
        
        // Switch mode hides both buttons, delete mode shows only delete, and normal mode shows
        // only edit.
        if (switchMode) {
            holder.btn_del.setVisibility(View.GONE);
            holder.btn_edit.setVisibility(View.GONE);
        } else if (deleteMode) {
            holder.btn_edit.setVisibility(View.GONE);
            holder.btn_del.setVisibility(View.VISIBLE);
            holder.btn_del.setTag(position);
            holder.btn_del.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int pos = (Integer)v.getTag();
                    if (pos < 0 || pos >= profilesList.size()) return;
                    // The activity performs the removal by position. Delete mode ends after one
                    // deletion, and the change shows on the next getView.
                    PhoneProfileActivity.delProfile(pos);
                    deleteMode = false;
                }            
            });            
        } else if (!switchMode) {
            holder.btn_del.setVisibility(View.GONE);
            holder.btn_edit.setVisibility(View.VISIBLE);
            holder.btn_edit.setTag(position);
            holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int pos = (Integer)v.getTag();
                    if (pos < 0 || pos >= profilesList.size()) return;
                    PhoneProfileActivity.editProfile(pos);
                }            
            });
        }
        
        holder.pf_name.setText(pfInfo.getDisplayName(_context));
                
        return convertView;
    }
    
    /**
     * HOLD hides both the on and the off icon, ON shows only the on icon, and OFF shows only the
     * off icon. Any other state leaves both icons as they were.
     */
    private void setOnOff(LinearLayout statLayout, int viewOn, int viewOff, int state) {
        switch (state) {
        case Profile.State.HOLD:
            statLayout.findViewById(viewOn).setVisibility(View.GONE);
            statLayout.findViewById(viewOff).setVisibility(View.GONE);
            break;
        case Profile.State.ON:
            statLayout.findViewById(viewOn).setVisibility(View.VISIBLE);
            statLayout.findViewById(viewOff).setVisibility(View.GONE);
            break;
        case Profile.State.OFF:
            statLayout.findViewById(viewOn).setVisibility(View.GONE);
            statLayout.findViewById(viewOff).setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
}
