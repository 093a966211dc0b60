/*
 * Tests the path from the float button into the dashboard and back, on the Robolectric game screen
 * that GameScreen sets up with the test settings asset. The tests check the button's starting
 * state, and the arguments and pages the dashboard gets from menu item 1. They check that each of
 * four ways of closing brings the button back with its notification icon. They also check that
 * stored notifications show as badges on the menu buttons and tab titles.
 */
package com.caldaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.caldaza.component.GameConfigManager;
import com.caldaza.gui.dialog.CaldaZaDashboardDialog;
import com.caldaza.utils.NotificationUtils;
import com.caldaza.utils.Preference;

import org.json.JSONArray;
import org.junit.Test;

public class CaldaZaHelperTest extends GameScreen {

	@Test
	public void startPutsTheFloatButtonOnTheGameScreen() {
		assertEquals(View.VISIBLE, floatButton().getVisibility());
		assertEquals(R.drawable.ic_float_button, shadowOf(floatButton().getDrawable()).getCreatedFromResId());
		// Confirms init loaded the test settings asset and not an empty instance.
		assertEquals("http://127.0.0.1:18080/", GameConfigManager.getInstance().getGameConfig().getBaseUrl());
	}

	@Test
	public void floatButtonOpensTheDashboardWithTheSettingsData() throws Exception {
		CaldaZaDashboardDialog dashboard = tapFloatButton();

		assertTrue(dashboard.getDialog().isShowing());
		assertEquals(View.GONE, floatButton().getVisibility());
		assertEquals(1, dashboard.getArguments().getInt(CaldaZaDashboardDialog.KEY_ID));
		// KEY_TIMER carries the settings' game endTime unchanged.
		assertEquals(1893456000000L, dashboard.getArguments().getLong(CaldaZaDashboardDialog.KEY_TIMER));
		JSONArray data = new JSONArray(dashboard.getArguments().getString(CaldaZaDashboardDialog.KEY_DATA));
		// KEY_DATA is the Gson JSON of item 1's sub-menu list; entry 1 is the News tab.
		assertEquals("http://127.0.0.1:18080/pages/news", data.getJSONObject(1).getString("action"));
		assertEquals("[Events, News]", tabTitles().toString());
		// the start tab is the one with the lowest priority; the others wait until they are selected
		assertEquals("http://127.0.0.1:18080/pages/news", loadedUrl(1));
		assertEquals(null, loadedUrl(0));
		// Opening stores shared_pref_show_dashboard as true; the first three ways of closing below
		// remove it.
		assertTrue(Preference.get(activity).getBoolean("shared_pref_show_dashboard", false));
		for (int button : new int[] {R.id.btn_new_event, R.id.btn_giftcode, R.id.btn_bug, R.id.btn_show_more}) {
			assertEquals(View.VISIBLE, view(button).getVisibility());
			// the settings' icon arrives through Glide, off the main thread
			for (int wait = 0; wait < 50 && ((ImageButton) view(button)).getDrawable() == null; wait++) {
				Thread.sleep(100);
				idle();
			}
			assertNotNull(((ImageButton) view(button)).getDrawable());
		}
	}

	@Test
	public void closingBringsTheFloatButtonBack() {
		// by the close button, the back key, a tap beside the dashboard, or a dismiss from elsewhere
		for (int way = 0; way < 4; way++) {
			// A notification is stored before each open, so after closing, the button must carry
			// the notification icon.
			NotificationUtils.addNtf(activity, 6);
			CaldaZaDashboardDialog dashboard = tapFloatButton();

			if (way == 0) {
				view(R.id.btn_close_dashboard).performClick();
			} else if (way == 1) {
				dashboard.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (way == 2) {
				view(R.id.layout_tmp).performClick();
			} else {
				dashboard.dismiss();
			}
			idle();

			// Null means the dialog was removed from the fragment manager, not just hidden.
			assertEquals(null, dashboard());
			assertEquals(View.VISIBLE, floatButton().getVisibility());
			assertEquals(R.drawable.ic_float_button_ntf, shadowOf(floatButton().getDrawable()).getCreatedFromResId());
			// The dismiss from code (way 3) is not checked for the preference key.
			if (way < 3) {
				assertFalse(Preference.get(activity).contains("shared_pref_show_dashboard"));
			}
		}
	}

	@Test
	public void storedNotificationsShowBadges() {
		// In the test settings, id 2 marks the new-event button and the Events tab, and id 7 marks
		// the bug button; gift code stays without a badge.
		NotificationUtils.addNtf(activity, 2);
		NotificationUtils.addNtf(activity, 7);
		tapFloatButton();

		assertEquals(View.VISIBLE, view(R.id.img_ntf_new).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.img_ntf_bug).getVisibility());
		assertEquals(View.GONE, view(R.id.img_ntf_giftcode).getVisibility());
		Spanned events = (Spanned) tabTitles().get(0);
		// A badge is an ImageSpan inside a Spanned title; a title with no notification is a plain
		// string.
		assertNotNull(events.getSpans(0, events.length(), ImageSpan.class)[0]);
		assertFalse(tabTitles().get(1) instanceof Spanned);
	}
}
