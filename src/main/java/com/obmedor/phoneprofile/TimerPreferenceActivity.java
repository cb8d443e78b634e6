/*
 * Second editor for timer profiles, launched by ProfilePreferenceActivity with the profile and its
 * list position. TimerPreferenceAdapter shows the timer settings; save returns the adapter's
 * profile with the same position and RESULT_OK. Back finishes without a result, which leaves the
 * first screen open.
 */
package com.obmedor.phoneprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmedor.phoneprofile.adapter.EditButtonAdapter;
import com.obmedor.phoneprofile.adapter.TimerPreferenceAdapter;
import com.obmedor.phoneprofile.preferenc.Preference;
import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofilefree.R;

public class TimerPreferenceActivity extends Activity implements AdapterView.OnItemClickListener{

	private static final int BTN_BACK = 0;
	private static final int BTN_SAVE = 1;
	
	/**
	 * Echoed back unchanged so the caller can pass it on in its own result.
	 */
	private int position = -1;
	private TimerPreferenceAdapter adapter = null;
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_preference);
        
        ((TextView)findViewById(R.id.profile_title)).setText(R.string.profile_edit_time);
        
 		Intent intent = getIntent();
 		Profile pf = intent.getParcelableExtra("profile");
 		position = intent.getIntExtra("position", -1);
        
        GridView gridView = (GridView)findViewById(R.id.gridButton);
        // Standard back/save buttons, whose grid indices match BTN_BACK and BTN_SAVE.
        gridView.setAdapter(new EditButtonAdapter(this));
        gridView.setOnItemClickListener(this);
        
        adapter = new TimerPreferenceAdapter(this, pf);
 		
        ListView listView = (ListView)findViewById(R.id.preferenceList);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }
    
    private void onProfileSave() {
    	
    	Intent intent = new Intent();
    	intent.putExtra("position", position);
    	// ProfilePreferenceActivity reads only the alarm from this profile.
    	intent.putExtra("profile", adapter.getProfile());
    	setResult(Activity.RESULT_OK, intent);
    	finish();
    	
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int parentID = parent.getId();
		if(parentID == R.id.gridButton)
		{
			if(position==BTN_BACK)
				finish();
			else if(position==BTN_SAVE)
				onProfileSave();
		}
		else if(parentID == R.id.preferenceList)
		{
			Preference preference = adapter.getItem(position);
			switch(preference.getType())
			{
				// checkbox toggle
				case Preference.TYPE.CheckBox:
				{
					// Checkbox rows flip on each tap, with no dialog.
					preference.setChecked(!preference.isChecked());
					adapter.notifyDataSetChanged();
				}
				break;
				// full version offer
				case Preference.TYPE.FreeVersionNotify:
				{
					// This row only opens the full-version offer and changes no setting.
					Preference.getFullVersion(TimerPreferenceActivity.this);
				}
				break;
			}
		}
	}
}
