/*
 * Checks the main screen on a first start: six built-in rows with their names and icons, the app
 * title, and an empty header. It then checks that a later start shows the saved selection in the
 * header, and that Back is handled on a main screen created before its list is loaded.
 */
package com.obmedor.phoneprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.obmedor.phoneprofile.profile.Profile;
import com.obmedor.phoneprofilefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneProfileActivityTest {

	@Test
	public void firstStartListsTheSixBuiltInProfiles() throws Exception {
		PhoneProfileActivity main = StartApp.openMain();
		ListView list = (ListView) main.findViewById(R.id.profilesList);
		// The Work row's label puts its alarm time before the name.
		String[] names = { "Normal", "Meeting", "Outdoor", "Nap", "Sleep", "09:00  Work" };
		int[] icons = { R.drawable.icon_normal, R.drawable.icon_meeting, R.drawable.icon_outdoor,
				R.drawable.icon_nap, R.drawable.icon_sleep, R.drawable.icon_timer };
		assertEquals(6, list.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			Profile pf = (Profile) list.getAdapter().getItem(i);
			TextView name = (TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.profile_name);
			assertEquals(names[i], name.getText().toString());
			assertEquals(icons[i], pf.getDisplayIcon());
		}
		assertEquals("Phone Profile Free",
				((TextView) main.findViewById(R.id.app_title)).getText().toString());
		// The header is empty because nothing is selected on a first start.
		assertEquals("", ((TextView) main.findViewById(R.id.textNow)).getText().toString());

		// a later start shows the saved selection in the header
		Settings.saveSelect(main, ((Profile) list.getAdapter().getItem(3)).getId());
		main = StartApp.openMain();
		assertEquals("Nap", ((TextView) main.findViewById(R.id.textNow)).getText().toString());

		// Back in a new process before the first load has made the list
		ReflectionHelpers.setStaticField(PhoneProfileActivity.class, "adapter", null);
		main = Robolectric.buildActivity(PhoneProfileActivity.class).create().get();
		// Back must still be handled, returning true, while the adapter is null.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
