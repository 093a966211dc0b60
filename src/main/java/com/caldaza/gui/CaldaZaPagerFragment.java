/*
 * Shows a tab strip above a ViewPager. The constructor builds both views and onCreateView returns
 * them. setAdapter installs the pages and redraws the strip, and every page selection redraws it
 * too, so the highlighted title follows both swipes and taps. One outside OnPageChangeListener can
 * be attached; the pager's own listener forwards each event to it. showTabs and hideTabs toggle
 * the strip, optionally with the platform fade animations.
 */
package com.caldaza.gui;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldaza.R;

/** The dashboard's content: its pages in a ViewPager under a strip of tab titles. */
public class CaldaZaPagerFragment extends Fragment {

	/**
	 * Every onCreateView call returns this same instance.
	 */
	private final LinearLayout rootView;
	private final LinearLayout tabs;
	private final ViewPager pager;
	/**
	 * Null until setAdapter; countTabs then reports zero, so a redraw leaves the strip empty.
	 */
	private PagerAdapter adapter;
	/**
	 * Holds one listener; each addOnPageChangeListener call replaces the one before rather than
	 * adding to it.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;

	/** Builds the views at once, so that an adapter can be set before the fragment is shown. */
	public CaldaZaPagerFragment(Activity activity) {
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		tabs = new LinearLayout(activity);
		tabs.setBackgroundColor(Color.parseColor("#212121"));
		pager = new ViewPager(activity);
		// The generated id gives fragment-based pager adapters a container id to place their pages
		// in.
		pager.setId(View.generateViewId());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
				// The redraw comes after forwarding, so the strip's colours match the newly
				// selected page.
				notifiTabsChanged();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
		rootView.addView(tabs);
		// A height of 0 with weight 1 gives the pager all the height left under the strip.
		rootView.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}

	public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/** Nothing to keep: the dashboard hands this listener to each of its pages itself. */
	public void setWebEventListener(CaldaZaWebFragment.EventListener listener) {
	}

	/** Shows the adapter's pages from {@code page} on. */
	public void setAdapter(PagerAdapter adapter, int page) {
		this.adapter = adapter;
		pager.setAdapter(adapter);
		// ViewPager clamps an out-of-range page to the first or last page.
		pager.setCurrentItem(page);
		// Needed because setCurrentItem on a fresh adapter may not fire onPageSelected, for
		// example when page is 0, the item the pager already starts on.
		notifiTabsChanged();
	}

	public int countTabs() {
		return adapter == null ? 0 : adapter.getCount();
	}

	public void showTabs(boolean animate) {
		if (animate) {
			tabs.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(), android.R.anim.fade_in));
		}
		tabs.setVisibility(View.VISIBLE);
	}

	public void hideTabs(boolean animate) {
		if (animate) {
			tabs.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(), android.R.anim.fade_out));
		}
		tabs.setVisibility(View.GONE);
	}

	/** Redraws the tab titles, the current one in the active colour. */
	public void notifiTabsChanged() {
		// Every call replaces all tab views and their click listeners, so the strip always matches
		// the adapter's current count.
		tabs.removeAllViews();
		for (int i = 0; i < countTabs(); i++) {
			// Tapping tab i moves the pager to page i, and the resulting onPageSelected redraws
			// the strip; with two pages and page 1 current, tab 0 gets deactive_icon and tab 1
			// gets active_icon.
			final int page = i;
			TextView tab = new TextView(rootView.getContext());
			tab.setText(adapter.getPageTitle(i));
			// Padding is in raw pixels, so the tabs' real size varies with screen density.
			tab.setPadding(24, 16, 24, 16);
			tab.setTextColor(rootView.getResources().getColor(
					i == pager.getCurrentItem() ? R.color.active_icon : R.color.deactive_icon));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			tabs.addView(tab);
		}
	}
}
