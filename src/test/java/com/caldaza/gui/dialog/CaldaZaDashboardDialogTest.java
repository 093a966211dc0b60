/*
 * Tests CaldaZaDashboardDialog as the user and the SDK's broadcasts drive it. Menu buttons switch
 * sub-menus, tint icons, clear notifications and log analytics events. Tabs load their pages
 * lazily, and the countdown hides when it runs out. Broadcasts add and clear badges and close the
 * progress bar. Progress and tab-strip visibility follow the current page, and the dialog opens
 * without menu data. Every test uses GameScreen's helpers and the test settings asset.
 */
package com.caldaza.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldaza.GameScreen;
import com.caldaza.R;
import com.caldaza.utils.NotificationUtils;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class CaldaZaDashboardDialogTest extends GameScreen {

	/**
	 * The index into this array is the "order" used below: 0 new event, 1 gift code, 2 bug, 3
	 * more.
	 */
	private static final int[] BUTTONS = {R.id.btn_new_event, R.id.btn_giftcode, R.id.btn_bug, R.id.btn_show_more};

	@Test
	public void eachMenuButtonOpensItsSubMenu() {
		String[] titles = {"[Events, News]", "[Gift code, My gifts]", "[Report a bug, My reports]", "[Support, About]"};
		// The analytics event each button must log; the more button logs none.
		String[] events = {"event_news_event", "event_giftcode", "event_report_bugs", null};
		tapFloatButton();

		// Starts at 1 so each click moves away from another current menu, and ends on 0 to return
		// to the first.
		for (int order : new int[] {1, 2, 3, 0}) {
			// Ids 5 and 7 are stored again before each click, so the asserts can see which one the
			// click cleared: gift code clears 5 and bug clears 7.
			NotificationUtils.addNtf(activity, 5);
			NotificationUtils.addNtf(activity, 7);
			ShadowLog.clear();
			view(BUTTONS[order]).performClick();
			idle();

			assertEquals(titles[order], tabTitles().toString());
			// The new-event menu starts on tab 1 (News); the other menus start on tab 0.
			assertTrue(loadedUrl(order == 0 ? 1 : 0).startsWith("http://127.0.0.1:18080/pages/"));
			for (int i = 0; i < BUTTONS.length; i++) {
				int colour = activity.getResources().getColor(i == order ? R.color.active_icon : R.color.deactive_icon);
				// Only the current button carries the active colour, applied with SRC_ATOP; the
				// other three carry the inactive colour.
				assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP),
						((ImageButton) view(BUTTONS[i])).getColorFilter());
			}
			// Only the first menu shows the tab strip; the others hide it and show title_item
			// instead.
			assertEquals(order == 0 ? View.VISIBLE : View.GONE, tabStrip().getVisibility());
			assertEquals(order == 0 ? View.GONE : View.VISIBLE, view(R.id.title_item).getVisibility());
			assertEquals(order != 1, NotificationUtils.hasNtf(activity, 5));
			assertEquals(order != 2, NotificationUtils.hasNtf(activity, 7));
			// Analytics events are seen through Robolectric's ShadowLog under the
			// FirebaseAnalytics tag, with messages that start with the event name and a space.
			boolean logged = ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
					.anyMatch(log -> log.msg.startsWith(events[order] + " "));
			assertEquals(events[order] != null, logged);
		}
	}

	@Test
	public void aTabLoadsItsPageWhenFirstSelected() {
		// With id 2 stored, the Events tab's title carries a badge until the tab is selected.
		NotificationUtils.addNtf(activity, 2);
		tapFloatButton();
		assertNull(loadedUrl(0));

		// Selecting the tab loads its page for the first time, clears notification 2 and removes
		// both its button badge and its title span.
		tabStrip().getChildAt(0).performClick();
		idle();

		assertEquals("http://127.0.0.1:18080/pages/events", loadedUrl(0));
		assertFalse(NotificationUtils.hasNtf(activity, 2));
		assertEquals(View.GONE, view(R.id.img_ntf_new).getVisibility());
		assertFalse(tabTitles().get(0) instanceof Spanned);
	}

	@Test
	public void countdownShowsTheTimeLeftAndHidesWhenItRunsOut() throws Exception {
		// With the end 2000 ms ahead, the rounded-up seconds read 00:00:02, or 00:00:01 if a
		// moment passes before the first tick.
		long endTime = Calendar.getInstance().getTimeInMillis() + 2000;
		TextView countdown = open(endTime);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertTrue(countdown.getText().toString().matches("00:00:0[12]"));

		// The countdown reads the real clock, so the test sleeps until 100 ms past the end; the
		// two idle calls then advance the looper 1000 ms, running the next tick, which finds no
		// time left.
		Thread.sleep(Math.max(0, endTime - Calendar.getInstance().getTimeInMillis()) + 100);
		idle();
		idle();
		assertEquals(View.GONE, countdown.getVisibility());

		dashboard().dismiss();
		idle();
		// An end time already in the past hides the countdown as soon as the dashboard opens.
		assertEquals(View.GONE, open(Calendar.getInstance().getTimeInMillis() - 1000).getVisibility());
	}

	@Test
	public void broadcastsShowAndClearNotifications() {
		tapFloatButton();
		NotificationUtils.addNtf(activity, 2);
		idle();
		assertEquals(View.VISIBLE, view(R.id.img_ntf_new).getVisibility());
		assertTrue(tabTitles().get(0) instanceof Spanned);

		// A "swipe_refresh" broadcast for id 2 clears its stored notification, the button badge
		// and the title span.
		send("swipe_refresh", "2");
		assertEquals(View.GONE, view(R.id.img_ntf_new).getVisibility());
		assertFalse(tabTitles().get(0) instanceof Spanned);
		assertFalse(NotificationUtils.hasNtf(activity, 2));

		assertEquals(View.VISIBLE, view(R.id.circle_progress_bar).getVisibility());
		// With no category, the CLOSE_PROGRESS_BAR extra alone hides the progress bar.
		send(null, null);
		assertEquals(View.GONE, view(R.id.circle_progress_bar).getVisibility());
	}

	@Test
	public void progressBarAndTabStripFollowTheCurrentPage() {
		tapFloatButton();
		// Tab 1 is current because the first menu starts on News.
		WebView current = page(1);
		ProgressBar progressBar = view(R.id.circle_progress_bar);

		shadowOf(current).getWebChromeClient().onProgressChanged(current, 40);
		idle();
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		// Progress of 100 from a tab that is not current leaves the bar showing.
		shadowOf(page(0)).getWebChromeClient().onProgressChanged(page(0), 100);
		idle();
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		shadowOf(current).getWebChromeClient().onProgressChanged(current, 100);
		idle();
		assertEquals(View.GONE, progressBar.getVisibility());

		// When the page can go back, a new page start hides the tab strip; once no network is
		// active, a page start shows the strip again.
		shadowOf(current).setCanGoBack(true);
		shadowOf(current).getWebViewClient().onPageStarted(current, "http://127.0.0.1:18080/pages/news/2", null);
		assertEquals(View.GONE, tabStrip().getVisibility());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		shadowOf(current).getWebViewClient().onPageStarted(current, "http://127.0.0.1:18080/pages/news/3", null);
		assertEquals(View.VISIBLE, tabStrip().getVisibility());
	}

	@Test
	public void opensTheFirstMenuItemWithoutData() {
		// An end time of 0 has already passed; with no menu data, the dialog still shows the first
		// menu item's tabs from the settings.
		open(0);
		assertEquals("[Events, News]", tabTitles().toString());
		assertEquals("http://127.0.0.1:18080/pages/news", loadedUrl(1));
	}

	/** Opens the dashboard with no menu data and the countdown's end time; returns the countdown. */
	private TextView open(long endTime) {
		// Builds the dialog like the SDK's own showDashboard, but with KEY_TIMER as its only
		// argument.
		CaldaZaDashboardDialog dashboard = new CaldaZaDashboardDialog();
		Bundle arguments = new Bundle();
		arguments.putLong(CaldaZaDashboardDialog.KEY_TIMER, endTime);
		dashboard.setArguments(arguments);
		dashboard.show(activity.getFragmentManager(), CaldaZaDashboardDialog.TAG);
		idle();
		return view(R.id.countdown_timer_new);
	}

	private void send(String category, String id) {
		Intent intent = new Intent("com.caldaza.broadcast");
		intent.putExtra("category", category);
		intent.putExtra("id", id);
		if (category == null) {
			intent.putExtra(CaldaZaDashboardDialog.CLOSE_PROGRESS_BAR, true);
		}
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		// LocalBroadcastManager delivers on the main looper, so idle runs the receivers before the
		// test checks the result.
		idle();
	}

}
