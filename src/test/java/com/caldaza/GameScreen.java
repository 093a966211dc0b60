/*
 * Base class for the Robolectric tests. Before each test it builds a plain Activity, takes it
 * through setup and runs CaldaZaHelper.init on it; after each test it pauses, stops and destroys
 * that Activity. The helpers find the SDK's views as a user would see them: the float button as
 * the content frame's first child, the dashboard by its fragment tag, the tab strip inside the
 * fragment tagged "fragment_webview", and each tab's WebView by its tag. idle advances the main
 * looper so posted work and dialog transactions run.
 */
package com.caldaza;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldaza.api.GetCheckForceLogoutTask;
import com.caldaza.gui.CaldaZaWebFragment;
import com.caldaza.gui.dialog.CaldaZaDashboardDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A game's screen, a plain Activity, that starts the SDK as a game does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameScreen {

	protected ActivityController<Activity> game;
	protected Activity activity;

	@Before
	public void startGame() {
		// setup takes the Activity through create, start and resume, so the content frame exists
		// before init adds to it.
		game = Robolectric.buildActivity(Activity.class).setup();
		activity = game.get();
		CaldaZaHelper.init(activity);
	}

	@After
	public void stopGame() {
		game.pause().stop().destroy();
	}

	protected ImageButton floatButton() {
		// Child 0 is the float button because the plain Activity puts nothing in its content frame
		// before init.
		return (ImageButton) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected CaldaZaDashboardDialog tapFloatButton() {
		floatButton().performClick();
		idle();
		return dashboard();
	}

	protected CaldaZaDashboardDialog dashboard() {
		return (CaldaZaDashboardDialog) activity.getFragmentManager().findFragmentByTag(CaldaZaDashboardDialog.TAG);
	}

	protected <T extends View> T view(int id) {
		// Works only while the dashboard is showing; otherwise dashboard() is null and this call
		// throws.
		return dashboard().getView().findViewById(id);
	}

	protected ViewGroup tabStrip() {
		// Depends on the pager fragment's root having the tab strip as its first child, which
		// CaldaZaPagerFragment ensures by adding it before the pager.
		return (ViewGroup) ((ViewGroup) dashboard().getChildFragmentManager().findFragmentByTag("fragment_webview")
				.getView()).getChildAt(0);
	}

	/** The dashboard's tab titles, as its tab strip shows them. */
	protected List<CharSequence> tabTitles() {
		List<CharSequence> titles = new ArrayList<>();
		for (int i = 0; i < tabStrip().getChildCount(); i++) {
			titles.add(((TextView) tabStrip().getChildAt(i)).getText());
		}
		return titles;
	}

	/** The web page of the current menu's tab {@code tab}. */
	protected WebView page(int tab) {
		for (Fragment fragment : dashboard().getChildFragmentManager().getFragments()) {
			// Fragments that are not added have no view and are skipped; the tag compared is the
			// tab index as a string, so page(1) finds the WebView tagged "1".
			if (fragment instanceof CaldaZaWebFragment && fragment.isAdded()
					&& String.valueOf(tab).equals(fragment.getView().getTag())) {
				return (WebView) fragment.getView();
			}
		}
		return null;
	}

	protected String loadedUrl(int tab) {
		// Robolectric's shadow records the last URL passed to loadUrl, so null means the tab has
		// not loaded its page yet.
		return shadowOf(page(tab)).getLastLoadedUrl();
	}

	/** Runs the force-logout check as a game does; returns what its listener got. */
	protected String checkForceLogout() throws InterruptedException {
		// The queue carries the answer from the listener, on whatever thread calls it, back to the
		// test; poll returns null if nothing arrives within 10 seconds.
		BlockingQueue<String> answers = new LinkedBlockingQueue<>();
		new GetCheckForceLogoutTask(activity, new GetCheckForceLogoutTask.Listener() {
			@Override
			public void onSuccess(Boolean isAuth) {
				answers.add("success " + isAuth);
			}

			@Override
			public void onFailure(Throwable throwable) {
				answers.add("failure " + throwable);
			}
		}).execute();
		return answers.poll(10, TimeUnit.SECONDS);
	}

	/** Runs what the main thread has to do in the next half second. */
	protected static void idle() {
		// Advances the paused main looper by 500 ms and runs every task due in that span, so a
		// task posted 1000 ms ahead needs two calls.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
