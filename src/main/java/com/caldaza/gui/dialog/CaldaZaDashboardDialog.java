/*
 * Shows a full-screen dialog with a side menu of up to four buttons beside a pager of web view
 * tabs, whose URLs come from the configured menu items. onCreateView sizes the side drawer, then
 * initViewLayout binds the views and click handlers, then initFragment attaches the pager fragment
 * and loads the tab list passed in the arguments. Each menu button serializes its item's sub-menu
 * to JSON with Gson and hands it to loadUrls, which picks a start tab and rebuilds the adapter's
 * web fragments. A local broadcast receiver, active between onResume and onPause, updates the
 * badge images and the spinner, and web fragment callbacks drive the progress bar and the tab
 * strip. The close button, the back key and layoutTmp all dismiss the dialog and remove the saved
 * "shared_pref_show_dashboard" flag.
 */
package com.caldaza.gui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.caldaza.CaldaZaHelper;
import com.caldaza.R;
import com.caldaza.component.GameConfigManager;
import com.caldaza.gui.CountdownChronometer;
import com.caldaza.gui.CaldaZaPagerFragment;
import com.caldaza.gui.CaldaZaWebFragment;
import com.caldaza.model.Game;
import com.caldaza.model.MobMenuItem;
import com.caldaza.utils.DeviceUtils;
import com.caldaza.utils.NotificationUtils;
import com.caldaza.utils.Preference;
import com.caldaza.utils.Res;
import com.caldaza.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs an arguments Bundle before it is shown, because onCreateView calls getArguments().getLong
 * outside any try block.
 */
public class CaldaZaDashboardDialog extends DialogFragment {

	/**
	 * Lets the host react when the dialog goes away; onDismiss calls it after the DialogFragment's
	 * own dismissal handling.
	 */
	public interface EventListener {

		void onDismissDashboard();
	}

	/**
	 * May stay null, in which case a dismissal notifies no one.
	 */
	EventListener eventListener;

	public final static String TAG = CaldaZaDashboardDialog.class.getSimpleName();
	/**
	 * Extra key that hides the spinner whenever it is present on any broadcast this dialog
	 * receives, whatever the category.
	 */
	public static final String CLOSE_PROGRESS_BAR = "close_progress_bar";
	/**
	 * Argument keys: initFragment reads KEY_DATA, KEY_ID, KEY_ICON and KEY_SHOW, and onCreateView
	 * reads KEY_TIMER. They are non-final statics, so reassigning one changes the key for every
	 * reader.
	 */
	public static String KEY_DATA = "data";
	public static String KEY_ID = "parent_id";
	public static String KEY_ICON = "icon";
	/**
	 * Holds an absolute end time in epoch milliseconds; setTimeForDashboard subtracts the current
	 * Calendar time from it.
	 */
	public static String KEY_TIMER = "key_timer";
	public static String KEY_SHOW = "key_show";

	/**
	 * Static, so all instances share it. Creation and the first menu button set it to true; the
	 * close button and the other three menu buttons set it to false.
	 */
	public static boolean isDashBoard = true;
	private ImageButton btnClose, btnNew, btnGiftcode, btnBug, btnOther;
	private TextView txtTitle;

	private ImageView imgNtfNew, imgNtfBug, imgNtfGiftcode;
	private CountdownChronometer timerDashboard;
	private ProgressBar circleProgressBar;
	private View rootView;
	private View layoutMain, layoutItemLeft, layoutChildContent, layoutTmp, layoutNew, layoutGiftCode, layoutBug;
	private CaldaZaPagerFragment fragContent;
	private MobPagerAdapter adapter;

	/**
	 * Index of the selected tab in the current item list. loadUrls resets it, the page listener
	 * updates it, and the web callbacks compare each WebView's tag with it.
	 */
	private int currentPage;
	private float density;
	/**
	 * Tag under which the pager fragment is added to the child fragment manager.
	 */
	private final String TAG_FRAGMENT = "fragment_webview";
	/**
	 * JSON text of the tab list most recently loaded, either from the arguments or produced by
	 * Gson.
	 */
	private String data;

	private int parentId;
	private String urlIcon;
	private boolean isShow;

	@Override
	public void onDismiss(DialogInterface dialog) {
		// super runs first so the dialog finishes its own teardown before the host is told.
		super.onDismiss(dialog);

		if (eventListener != null) {
			eventListener.onDismissDashboard();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with attachToRoot false because DialogFragment attaches the returned view
		// itself.
		rootView = inflater.inflate(R.layout.dialog_dashboard, container, false);

		try
		{
			// dialogSize is the shorter screen side. For example, 1080×1920 gives 1080. In
			// landscape it becomes the drawer width with full height; in portrait it becomes the
			// drawer height with wrapped width.
			int dialogSize;
			if (DeviceUtils.getScreenHeightInPixels(rootView.getContext()) > DeviceUtils.getScreenWidthInPixels(rootView.getContext())){
				//height > width
				dialogSize = DeviceUtils.getScreenWidthInPixels(rootView.getContext());
			} else {
				//width > height
				dialogSize = DeviceUtils.getScreenHeightInPixels(rootView.getContext());
			}

			if (DeviceUtils.getScreenOrientation(rootView.getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
				LinearLayout leftDrawerLayout = (LinearLayout) rootView.findViewById(R.id.left_drawer);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dialogSize, ViewGroup.LayoutParams.MATCH_PARENT);
				leftDrawerLayout.setLayoutParams(lp);
			} else {
				LinearLayout leftDrawerLayout = (LinearLayout) rootView.findViewById(R.id.left_drawer);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dialogSize);
				leftDrawerLayout.setLayoutParams(lp);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// remove title bar
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);


		// Reset on every creation because an earlier instance may have cleared the shared flag.
		isDashBoard = true;
		getDialog().getWindow().setWindowAnimations(R.style.DialogAnimationLeftIn);
		density = DeviceUtils.getDensity(getActivity());

		// Bundle.getLong returns 0 when the key is absent, which makes the remaining time negative
		// and hides the countdown.
		long endTime = getArguments().getLong(KEY_TIMER);

		// initViewLayout must run first: it binds the buttons, txtTitle and layoutChildContent
		// that initFragment tints, toggles and uses as the container.
		initViewLayout(endTime);

		initFragment();

		return rootView;
	}

	private void initLeftLayout(ArrayList<MobMenuItem> listMenuItems) {
		try {
			// The new-items badge stays visible only while notification 2 or 3 is pending;
			// visibleViewNtf may have just turned it on.
			if (!NotificationUtils.hasNtf(getActivity(), 2)
					&& !NotificationUtils.hasNtf(getActivity(), 3)) {
				imgNtfNew.setVisibility(View.GONE);
			}

			ArrayList<MobMenuItem.SubMenu> listSubMenu = new ArrayList<MobMenuItem.SubMenu>();

			// Icons are matched by menu id: 1 goes to btnNew, 4 to btnGiftcode, 6 to btnBug and 8
			// to btnOther, and other ids are ignored. Glide loads each icon asynchronously into
			// its ImageButton.
			for (int i = 0; i < listMenuItems.size(); i++) {
				int id = listMenuItems.get(i).getId();
				switch (id) {
					case 1:
						Glide.with(getActivity()).load(listMenuItems.get(i).getIcon()).into(btnNew);
						txtTitle.setVisibility(View.GONE);

						break;
					case 4:
						Glide.with(getActivity()).load(listMenuItems.get(i).getIcon()).into(btnGiftcode);
						txtTitle.setVisibility(View.VISIBLE);
						break;
					case 6:
						Glide.with(getActivity()).load(listMenuItems.get(i).getIcon()).into(btnBug);
						txtTitle.setVisibility(View.VISIBLE);
						break;
					case 8:
						Glide.with(getActivity()).load(listMenuItems.get(i).getIcon()).into(btnOther);
						txtTitle.setVisibility(View.VISIBLE);
						break;
					default:
						break;

				}
			}

			if (listSubMenu == null) {
				Log.d(TAG, "SubMenu null");
				return;
			}

			txtTitle.setVisibility(View.GONE);
			JSONArray items = null;
			Gson gson = new Gson();
			data = gson.toJson(listSubMenu);
			Log.d(TAG, "data news:" + data);
			items = new JSONArray(data);
			loadUrls(items);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initFragment() {
		try {
			// Listeners are registered on the pager fragment before it is added, so page
			// selections and web events from it reach this dialog.
			fragContent = new CaldaZaPagerFragment(getActivity());
			fragContent.addOnPageChangeListener(mOnPageChangeListener);
			fragContent.setWebEventListener(mWebEventListener);
			getChildFragmentManager().beginTransaction()
					.add(layoutChildContent.getId(), fragContent, TAG_FRAGMENT).commit();

			try {
				// Reads the caller's tab list. If the value is missing or is not a JSON array, the
				// JSONArray constructor throws and the outer catch falls back to clicking the
				// first configured menu entry.
				data = getArguments().getString(KEY_DATA);
				parentId = getArguments().getInt(KEY_ID);
				urlIcon = getArguments().getString(KEY_ICON);
				isShow = getArguments().getBoolean(KEY_SHOW);
				Log.d(TAG, "data : " + data);
				JSONArray items = new JSONArray(data);

				// parentId picks which button gets the active tint and whether the title shows:
				// hidden for 1, visible for 4, 6 and 8. Any other id leaves every button untinted.
				switch (parentId){
					case 1:
						btnNew.setColorFilter(getActivity().getResources().getColor(R.color.active_icon));
						txtTitle.setVisibility(View.GONE);
						break;
					case 4:
						btnGiftcode.setColorFilter(getActivity().getResources().getColor(R.color.active_icon));
						txtTitle.setVisibility(View.VISIBLE);
						break;
					case 6:
						btnBug.setColorFilter(getActivity().getResources().getColor(R.color.active_icon));
						txtTitle.setVisibility(View.VISIBLE);
						break;
					case 8:
						btnOther.setColorFilter(getActivity().getResources().getColor(R.color.active_icon));
						txtTitle.setVisibility(View.VISIBLE);
						break;
				}

				loadUrls(items);
			} catch (Exception e) {
				try {
					// Fallback: simulate a click on the button of the first configured menu item,
					// which loads that item's sub-menu itself; this throws if the menu list is
					// empty.
					performOnItemClick(0);
				} catch (IndexOutOfBoundsException | NullPointerException e2) {
					performOnItemClick(0);
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds every view, applies badge and item visibility from the configuration, starts the
	 * countdown and wires all click and key handlers. Each menu handler follows one pattern: tint
	 * its own button active and the others inactive, take its item's sub-menu, turn it into JSON
	 * and call loadUrls.
	 */
	public void initViewLayout(long endTimer) {
		try {
			layoutTmp = rootView.findViewById(R.id.layout_tmp);
			layoutMain = rootView.findViewById(R.id.layout_main_dashboard);
			layoutItemLeft = rootView.findViewById(R.id.layout_item_left);
			layoutChildContent = rootView.findViewById(R.id.layout_child_content);
			layoutNew = rootView.findViewById(R.id.layout_new);
			layoutGiftCode = rootView.findViewById(R.id.layout_giftcode);
			layoutBug = rootView.findViewById(R.id.layout_bug);
			btnClose = (ImageButton) rootView.findViewById(R.id.btn_close_dashboard);
			btnNew = (ImageButton) rootView.findViewById(R.id.btn_new_event);
			btnGiftcode = (ImageButton) rootView.findViewById(R.id.btn_giftcode);
			btnBug = (ImageButton) rootView.findViewById(R.id.btn_bug);
			btnOther = (ImageButton) rootView.findViewById(R.id.btn_show_more);
			timerDashboard = (CountdownChronometer) rootView.findViewById(R.id.countdown_timer_new);
			txtTitle = (TextView) rootView.findViewById(R.id.title_item);
			circleProgressBar = (ProgressBar) rootView.findViewById(R.id.circle_progress_bar);

			imgNtfNew = (ImageView) rootView.findViewById(R.id.img_ntf_new);
			imgNtfGiftcode = (ImageView) rootView.findViewById(R.id.img_ntf_giftcode);
			imgNtfBug = (ImageView) rootView.findViewById(R.id.img_ntf_bug);

			// visibleViewNtf may show the gift code badge, but the next line forces it hidden
			// again, so this pass keeps only the new and bug badges.
			visibleViewNtf(getActivity());
			invisibleItemDashboard();
			imgNtfGiftcode.setVisibility(View.GONE);

			setTimeForDashboard(endTimer);

			// Read once here and captured by every click handler below, so all buttons work on
			// this same list.
			final ArrayList<MobMenuItem> listMenuItems = GameConfigManager.getInstance().getMobMenu().getMenuItems();
			initLeftLayout(listMenuItems);

			// Close path: clears the static flag, dismisses, shows the notification float button
			// when the game config's logo flag is on, then removes the saved flag and shows the
			// float button.
			btnClose.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									isDashBoard = false;
									Log.d(TAG, "Close button clicked");
									CaldaZaDashboardDialog.this.dismiss();
									Game game = GameConfigManager.getInstance().getGameConfig();
									boolean isShowLogo = game.getEx().isShowLogo();
									if (isShowLogo) {
										CaldaZaHelper.showNotiFloatButton();
									}

									Preference.remove(getActivity(), "shared_pref_show_dashboard");
									CaldaZaHelper.showFloatButton();
								}
							}
			);

			// The first menu button is the only one that shows the tab strip and sets isDashBoard
			// to true; the other three hide the strip and set it to false.
			btnNew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTabs();
					isDashBoard = true;
					trackEventFromButton("event_news_event", "root_news_event");
					// Restores the colour that setTimeForDashboard applies at start; the other
					// buttons switch the countdown to a second colour.
					timerDashboard.setTextColor(Color.parseColor("#f14308"));
					String data = "";

					try {
						if (!NotificationUtils.hasNtf(getActivity(), 2)
								&& !NotificationUtils.hasNtf(getActivity(), 3)) {
							imgNtfNew.setVisibility(View.GONE);
						}

						// Starts as an empty list and is replaced by the sub-menu of the item with
						// id 1. If no such item exists, the empty list is loaded and the pager
						// ends up with no tabs.
						ArrayList<MobMenuItem.SubMenu> listSubMenu = new ArrayList<MobMenuItem.SubMenu>();
						for (int i = 0; i < listMenuItems.size(); i++) {
							int id = listMenuItems.get(i).getId();

							switch (id) {
								case 1:
									listSubMenu = listMenuItems.get(i).getSubMenu();
									btnNew.setColorFilter(getActivity().getResources().getColor(R.color.active_icon));
									break;
								case 4:
									btnGiftcode.setColorFilter(getActivity().getResources().getColor(R.color.deactive_icon));
									break;
								case 6:
									btnBug.setColorFilter(getActivity().getResources().getColor(R.color.deactive_icon));
									break;
								case 8:
									btnOther.setColorFilter(getActivity().getResources().getColor(R.color.deactive_icon));
									break;

								default:
									break;

							}
						}
						// Stops without touching the pager when the item's getSubMenu returned
						// null.
						if (listSubMenu == null) {
							Log.d(TAG, "SubMenu null");
							return;
						}
						txtTitle.setVisibility(View.GONE);
						JSONArray items = null;
						Gson gson = new Gson();
						// loadUrls reads the fields "action", "id", "priority" and "title" by
						// name, so SubMenu must serialize under those names.
						data = gson.toJson(listSubMenu);
						Log.d(TAG, "data news:" + data);
						items = new JSONArray(data);

						loadUrls(items);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// Gift code handler: clears pending notifications 4 and 5 and hides the gift code
			// badge before loading the sub-menu of the id-4 item.
			btnGiftcode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideTabs();

					isDashBoard = false;
					trackEventFromButton("event_giftcode", "root_giftcode");
					timerDashboard.setTextColor(Color.parseColor("#7a7a7a"));
					String data = "";

					try {
						if (NotificationUtils.hasNtf(getActivity(), 5)) {
							NotificationUtils.removeNtf(getActivity(), 5);
						}
						if (NotificationUtils.hasNtf(getActivity(), 4)) {
							NotificationUtils.removeNtf(getActivity(), 4);
						}
						imgNtfGiftcode.setVisibility(View.GONE);

						ArrayList<MobMenuItem.SubMenu> listSubMenu = new ArrayList<MobMenuItem.SubMenu>();
						for (int i = 0; i < listMenuItems.size(); i++) {
							int id = listMenuItems.get(i).getId();

							switch (id) {
								case 1:
									btnNew.setColorFilter(getActivity().getResources().getColor(R.color.deactive_icon));
									break;
								case 4:
									listSubMenu = listMenuItems.get(i).getSubMenu();
									btnGiftcode.setColorFilter(getActivity().getResources().getColor(R.color.active_icon));
									break;
								case 6:
									btnBug.setColorFilter(getActivity().getResources().getColor(R.color.deactive_icon));
									break;
								case 8:
									btnOther.setColorFilter(getActivity().getResources().getColor(R.color.deactive_icon));
									break;

								default:
									break;

							}
						}

						if (listSubMenu == null) {
							Log.d(TAG, "SubMenu null");
							return;
						}

						txtTitle.setVisibility(View.VISIBLE);
						JSONArray items = null;
						Gson gson = new Gson();
						data = gson.toJson(listSubMenu);
						Log.d(TAG, "data giftcode :" + data);
						items = new JSONArray(data);

						loadUrls(items);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});


			// Bug handler: clears notifications 6 and 7 and hides the bug badge, then loads the
			// sub-menu of the id-6 item.
			btnBug.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideTabs();

					isDashBoard = false;
					trackEventFromButton("event_report_bugs", "root_report_bugs");
					timerDashboard.setTextColor(Color.parseColor("#7a7a7a"));
					String data = "";

					try {
						if (NotificationUtils.hasNtf(getActivity(), 7)) {
							NotificationUtils.removeNtf(getActivity(), 7);
						}
						if (NotificationUtils.hasNtf(getActivity(), 6)) {
							NotificationUtils.removeNtf(getActivity(), 6);
						}
						imgNtfBug.setVisibility(View.GONE);

						ArrayList<MobMenuItem.SubMenu> listSubMenu = new ArrayList<MobMenuItem.SubMenu>();
						for (int i = 0; i < listMenuItems.size(); i++) {
							int id = listMenuItems.get(i).getId();

							if (id == 6) {
								listSubMenu = listMenuItems.get(i).getSubMenu();
							}

							switch (id) {
								case 1:
									btnNew.setColorFilter(getActivity().getResources().getColor(R.color.deactive_icon));
									break;
								case 4:
									btnGiftcode.setColorFilter(getActivity().getResources().getColor(R.color.deactive_icon));
									break;
								case 6:
									listSubMenu = listMenuItems.get(i).getSubMenu();
									btnBug.setColorFilter(getActivity().getResources().getColor(R.color.active_icon));
									break;
								case 8:
									btnOther.setColorFilter(getActivity().getResources().getColor(R.color.deactive_icon));
									break;

								default:
									break;

							}
						}

						if (listSubMenu == null) {
							Log.d(TAG, "SubMenu null");
							return;
						}

						txtTitle.setVisibility(View.VISIBLE);
						JSONArray items = null;
						Gson gson = new Gson();
						data = gson.toJson(listSubMenu);
						Log.d(TAG, "data report bug :" + data);
						items = new JSONArray(data);

						loadUrls(items);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});


			// Unlike the other three buttons, this one touches no notifications and logs no
			// analytics event; it loads the sub-menu of the id-8 item.
			btnOther.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideTabs();

					isDashBoard = false;
					timerDashboard.setTextColor(Color.parseColor("#7a7a7a"));
					String data = "";

					try {

						ArrayList<MobMenuItem.SubMenu> listSubMenu = new ArrayList<MobMenuItem.SubMenu>();
						for (int i = 0; i < listMenuItems.size(); i++) {
							int id = listMenuItems.get(i).getId();

							switch (id) {
								case 1:
									btnNew.setColorFilter(getActivity().getResources().getColor(R.color.deactive_icon));
									break;
								case 4:
									btnGiftcode.setColorFilter(getActivity().getResources().getColor(R.color.deactive_icon));
									break;
								case 6:
									btnBug.setColorFilter(getActivity().getResources().getColor(R.color.deactive_icon));
									break;
								case 8:
									listSubMenu = listMenuItems.get(i).getSubMenu();
									btnOther.setColorFilter(getActivity().getResources().getColor(R.color.active_icon));
									break;

								default:
									break;

							}
						}

						if (listSubMenu == null) {
							Log.d(TAG, "SubMenu null");
							return;
						}

						txtTitle.setVisibility(View.VISIBLE);
						JSONArray items = null;
						Gson gson = new Gson();
						data = gson.toJson(listSubMenu);
						Log.d(TAG, "data show more :" + data);
						items = new JSONArray(data);

						loadUrls(items);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});



			// Dismisses like the close button, but instead of calling showFloatButton it
			// broadcasts a "float_button" category with no "message" extra.
			layoutTmp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d(TAG, "tmp clicked");

						CaldaZaDashboardDialog.this.dismiss();
						Game game = GameConfigManager.getInstance().getGameConfig();
						boolean isShowLogo = game.getEx().isShowLogo();
						if (isShowLogo) {
							CaldaZaHelper.showNotiFloatButton();
						}

						Preference.remove(getActivity(), "shared_pref_show_dashboard");

						Intent intent = new Intent("com.caldaza.broadcast");
						intent.putExtra("category", "float_button");
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
					}catch (Exception e){
						e.printStackTrace();
					}

				}
			});


			Animation animationTmp = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
			// setAnimation attaches the fade so it plays when the view is next drawn, rather than
			// starting it at once as startAnimation would.
			layoutTmp.setAnimation(animationTmp);


			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Acts only on the up event of the back key and returns true to consume it, so
					// the dialog's default back handling does not also cancel it. All other keys
					// and actions return false.
					if ((event != null) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
						CaldaZaDashboardDialog.this.dismiss();
						Game game = GameConfigManager.getInstance().getGameConfig();
						boolean isShowLogo = game.getEx().isShowLogo();
						if (isShowLogo) {
							CaldaZaHelper.showNotiFloatButton();
						}

						Preference.remove(getActivity(), "shared_pref_show_dashboard");
						CaldaZaHelper.showFloatButton();
						return true;
					} else {
						return false;
					}
				}
			});

			// Saved last, so an exception anywhere above skips this save; each close path removes
			// the flag again.
			Preference.save(getActivity(), "shared_pref_show_dashboard", true);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private void showTabs(){
		try {
			// fragContent is assigned in initFragment, so before that this does nothing.
			if (fragContent != null){
				fragContent.showTabs(false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void hideTabs(){
		try {
			if (fragContent != null){
				fragContent.hideTabs(false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}



	/**
	 * Applies each menu item's isShow flag. Ids 1, 4 and 6 toggle a whole layout, while id 8
	 * toggles only btnOther. Views for ids missing from the menu keep their XML visibility.
	 */
	private void invisibleItemDashboard(){
		try {
			ArrayList<MobMenuItem> mobMenuItems = GameConfigManager.getInstance().getMobMenu().getMenuItems();

			for (int i = 0;i < mobMenuItems.size();i++){
				if(mobMenuItems.get(i).isShow()){
					switch (mobMenuItems.get(i).getId()) {
						case 1:
							layoutNew.setVisibility(View.VISIBLE);
							break;
						case 4:
							layoutGiftCode.setVisibility(View.VISIBLE);
							break;
						case 6:
							layoutBug.setVisibility(View.VISIBLE);
							break;
						case 8:
							btnOther.setVisibility(View.VISIBLE);
							break;
					}
				}else{
					switch (mobMenuItems.get(i).getId()) {
						case 1:
							layoutNew.setVisibility(View.GONE);
							break;
						case 4:
							layoutGiftCode.setVisibility(View.GONE);
							break;
						case 6:
							layoutBug.setVisibility(View.GONE);
							break;
						case 8:
							btnOther.setVisibility(View.GONE);
							break;
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only ever turns badges on, never off. Notifications 2 or 3 light the new badge, 4 or 5 the
	 * gift code badge, and 6 or 7 the bug badge.
	 */
	private void visibleViewNtf(Activity activity) {
		try {
			Log.d(TAG,"ID : "+NotificationUtils.hasNtf(activity));
			if (NotificationUtils.hasNtf(activity, 2)
					|| NotificationUtils.hasNtf(activity, 3)) {
				imgNtfNew.setVisibility(View.VISIBLE);
			}

			if (NotificationUtils.hasNtf(activity, 5)
					|| NotificationUtils.hasNtf(activity, 4)) {
				imgNtfGiftcode.setVisibility(View.VISIBLE);
			}

			if (NotificationUtils.hasNtf(activity, 7)
					|| NotificationUtils.hasNtf(activity, 6)) {
				imgNtfBug.setVisibility(View.VISIBLE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	private void setTimeForDashboard(long endTime) {
		try {
			// Remaining milliseconds. For example, an endTime 90,000 ms ahead shows the timer,
			// while zero or less hides it, although the chronometer is still started below.
			long countDownTimer = endTime - Calendar.getInstance().getTimeInMillis();

			if (countDownTimer > 0){
				timerDashboard.setVisibility(View.VISIBLE);
			}else {
				timerDashboard.setVisibility(View.GONE);
			}

			// Adding the remainder back to a fresh clock read gives endTime again, give or take
			// the few milliseconds between the two reads.
			long baseCD = Calendar.getInstance().getTime().getTime() + countDownTimer;
			timerDashboard.setBase(baseCD);
			// When the countdown finishes, the listener hides the timer view.
			timerDashboard.setCountdownListener(new CountdownChronometer.CountdownListener() {
				@Override
				public void done() {
					if (timerDashboard != null) {
						timerDashboard.setVisibility(View.GONE);
					}

					Log.e(TAG, "Vao cmn day roi");
				}
			});
			timerDashboard.start();
			timerDashboard.setTextColor(Color.parseColor("#f14308"));
			timerDashboard.setTextSize(9);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle has to run before DialogFragment builds the dialog in onCreateDialog, which
		// happens after onCreate, so calling it here is in time.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
	}

	/**
	 * When a different page is selected, it records the index, asks that fragment to load its
	 * deferred URL and fires onScrollChanged once. It then clears any pending notification whose
	 * id matches the tab's item id and refreshes the tab strip, which drops the marker that
	 * getPageTitle draws.
	 */
	private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (position != currentPage) {
				currentPage = position;
				CaldaZaWebFragment fragWeb = adapter.getItem(currentPage);
				fragWeb.loadUrlToLoadIfHave();

				//for trigger onScrollChanged() when change tab first time
				mWebEventListener.onScrollChanged(fragWeb.getWebView(), fragWeb.getScrollX(), fragWeb.getScrollY(),
						fragWeb.getScrollX(), fragWeb.getScrollY());
			}

			// getItemId returns the "id" field of the JSON item, so tab ids are checked against
			// the same ids as notifications. For example, selecting a tab with id 3 removes
			// notification 3 and, if 2 is also absent, hides the new badge.
			int itemId = (int) adapter.getItemId(position);
			if (NotificationUtils.hasNtf(getActivity(), itemId)) {
				NotificationUtils.removeNtf(getActivity(), itemId);
				if (!NotificationUtils.hasNtf(getActivity(), 2)
						&& !NotificationUtils.hasNtf(getActivity(), 3)) {
					imgNtfNew.setVisibility(View.GONE);
				}

				// runOnUiThread runs the refresh immediately when already on the UI thread and
				// posts it otherwise.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						fragContent.notifiTabsChanged();
					}
				});
			}
		}


	};

	@Override
	public void onPause() {
		super.onPause();
		// Hides the spinner so it does not stay stuck visible after the dialog returns.
		circleProgressBar.setVisibility(View.GONE);
		try {
			// Paired with the registration in onResume, so the receiver only listens while the
			// dialog is resumed.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The receiver is registered before the "hide" broadcast is sent, so this dialog also
			// receives its own message; it reacts only if the CLOSE_PROGRESS_BAR extra is present.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("com.caldaza.broadcast"));
			/** hide float button */
			Intent intent = new Intent("com.caldaza.broadcast");
			intent.putExtra("category", "float_button");
			intent.putExtra("message", "hide");
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * On "gcm" it refreshes the tab strip and, if the notification is pending, shows the badge for
	 * its group: 1–3 new, 4–5 gift code, 6–7 bug. On "swipe_refresh" it clears the group's
	 * notifications, hides the badge and refreshes the strip.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				String category = intent.getStringExtra("category");

				if ("gcm".equalsIgnoreCase(category)) {
					String strId = intent.getStringExtra("id");

					Log.d(TAG, "acme :" + strId);

					if (strId != null) {
						fragContent.notifiTabsChanged();
					}

					/*update noti*/
					int id = Integer.parseInt(strId);
					if (NotificationUtils.hasNtf(getActivity(), id)) {

						switch (id) {
							case 1:
							case 2:
							case 3:
								imgNtfNew.setVisibility(View.VISIBLE);
								break;
							case 4:
							case 5:
								imgNtfGiftcode.setVisibility(View.VISIBLE);
								break;
							case 6:
							case 7:
								imgNtfBug.setVisibility(View.VISIBLE);
								break;
						}
					}

				} else if ("swipe_refresh".equalsIgnoreCase(category)) {
					String strId = intent.getStringExtra("id");
					int id = Integer.parseInt(strId);

					// For ids 1–3 only that exact notification is removed, yet the whole badge is
					// hidden. For 4 or 5, both 4 and 5 are cleared, so swipe_refresh with id 5
					// also removes a pending 4. The same applies to 6 and 7.
					switch (id) {
						case 1:
						case 2:
						case 3:
							if (NotificationUtils.hasNtf(getActivity(), id)) {
								NotificationUtils.removeNtf(getActivity(), id);
								imgNtfNew.setVisibility(View.GONE);
							}
							break;
						case 4:
						case 5:
							if (NotificationUtils.hasNtf(getActivity(), 4)) {
								NotificationUtils.removeNtf(getActivity(), 4);
								imgNtfGiftcode.setVisibility(View.GONE);
							}
							if (NotificationUtils.hasNtf(getActivity(), 5)) {
								NotificationUtils.removeNtf(getActivity(), 5);
								imgNtfGiftcode.setVisibility(View.GONE);
							}
							break;
						case 6:
						case 7:
							if (NotificationUtils.hasNtf(getActivity(), 6)) {
								NotificationUtils.removeNtf(getActivity(), 6);
								imgNtfBug.setVisibility(View.GONE);
							}
							if (NotificationUtils.hasNtf(getActivity(), 7)) {
								NotificationUtils.removeNtf(getActivity(), 7);
								imgNtfBug.setVisibility(View.GONE);
							}
							break;
					}
					fragContent.notifiTabsChanged();
				}

				if (intent.hasExtra(CLOSE_PROGRESS_BAR)) {
					circleProgressBar.setVisibility(View.GONE);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Keeps one web fragment per JSON item, built eagerly in setItems. FragmentPagerAdapter tags
	 * attached fragments using getItemId, so ids should be unique within one list or pages would
	 * share a fragment.
	 */
	private class MobPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fragmentManager;
		private ArrayList<CaldaZaWebFragment> fragments = new ArrayList<>();
		private JSONArray items;

		public MobPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
		}

		/**
		 * Callers must set currentPage before calling this, because it decides which fragment
		 * loads right away; loadUrls does that first.
		 */
		public void setItems(JSONArray items) {
			// release old fragments
			releaseFragments();

			this.items = items;
			fragments = new ArrayList<>();
			for (int i = 0; i < items.length(); i++) {
				try {
					JSONObject item = items.getJSONObject(i);
					String url = item.getString("action");
					int id = item.getInt("id");

					CaldaZaWebFragment frag;
					if (i == currentPage) { // current tab
						frag = new CaldaZaWebFragment(url, id);
					} else { // init other tabs and only load its URL when it is selected
						frag = new CaldaZaWebFragment(url, true, id);
					}

					frag.setEventListener(mWebEventListener);
					// The position is stored as text on the WebView so onProgressChanged and
					// onPageFinished can parse it back and compare it with currentPage.
					frag.setWebViewTag(i + "");

					fragments.add(frag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public CaldaZaWebFragment getItem(int position) {
			try {
				// Returns null for an out-of-range position instead of throwing.
				return fragments.get(position);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public int getCount() {
			try {
				return fragments.size();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public long getItemId(int position) {
			try {
				// Returns -1 when the item is missing or has no numeric "id".
				return items.getJSONObject(position).getInt("id");
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager treat every existing page as removed whenever the data
			// set changes, so pages are rebuilt from the new fragment list.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			try {
				JSONObject item = items.getJSONObject(position);
				int id = item.getInt("id");
				if (item.has("title")) {
					String title = item.getString("title");

					if (position == currentPage) {
						// This has a side effect: whenever the ViewPager asks for the current
						// tab's title, the header text is updated to match.
						txtTitle.setText(title);
					}

					if (NotificationUtils.hasNtf(getActivity(), id)) {
						Drawable image = Res.drawable(getActivity(), R.drawable.ic_notification_tab_strip);
						image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());

						// Appends two spaces and places the marker image over the second one. For
						// example, "News" becomes "News  " with the span covering index 5 to 6.
						SpannableString sb = new SpannableString(title + "  ");
						ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BASELINE);
						sb.setSpan(imageSpan, title.length() + 1, title.length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						return sb;
					}

					return title;
				}
				// Items without a title are labelled by position, for example "Tab 2"; any parse
				// failure falls back the same way.
				return "Tab " + position;
			} catch (Exception e) {
				e.printStackTrace();
				return "Tab " + position;
			}
		}

		private void releaseFragments() {
			try {
				if (fragments != null) {
					// stop loading before remove
					for (CaldaZaWebFragment frag : fragments) {
						// Each fragment stops loading, then is removed in its own transaction.
						frag.stopLoading();
						fragmentManager.beginTransaction().remove(frag).commit();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void hideProgressBar() {
		try {
			// getActivity() returns null after detach; the resulting exception is caught and only
			// logged.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						circleProgressBar.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showProgressBar() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						circleProgressBar.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private CaldaZaWebFragment.EventListener mWebEventListener = new CaldaZaWebFragment.EventListener() {

		@SuppressLint("JavascriptInterface")
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {


						// The decision uses the fragment at currentPage, not the WebView that
						// fired the event. When online with several tabs, the strip hides once
						// that page can go back and shows otherwise; a single tab always hides it.
						// Offline, it shows only when there are several tabs.
						CaldaZaWebFragment fragWeb = adapter.getItem(currentPage);
						Log.i(TAG, "fragContent.countTabs(): " + fragContent.countTabs());
						if (Utils.isOnline(getActivity())) {
							// not first tab
							if (fragContent.countTabs() > 1) {
								if (fragWeb.canGoBack()) {
									fragContent.hideTabs(true);
								} else {
									fragContent.showTabs(false);

									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
										}
									}, 1000);
								}
							} else {
								fragContent.hideTabs(true);
							}

						}
						else {
							if (fragContent.countTabs() > 1) {
								fragContent.showTabs(false);
							}
							else {
								fragContent.hideTabs(false);
							}
						}
					}
				});

				view.addJavascriptInterface(getActivity(),"android");
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onSizeChanged(WebView view, int w, int h, int oldw, int oldh) {

		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			int pos = Integer.parseInt((String) view.getTag());
			if (pos == currentPage) {
				// Progress is clamped to at least 1, so 0 shows as 1. Exactly 100 hides the
				// spinner, and any other value shows it. Events from background tabs are ignored.
				progress = Math.max(1, progress);
				circleProgressBar.setProgress(progress);

				if (progress == 100) {
					hideProgressBar();
				} else {
					showProgressBar();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// A finished page hides the spinner even if the last progress value was below 100.
			int pos = Integer.parseInt((String) view.getTag());
			if (pos == currentPage) {
				hideProgressBar();
			}
		}

		@Override
		public void onScrollChanged(WebView view, int x, int y, int oldX, int oldY) {

		}



	};

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			// commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
			// after the activity saved its state, but the add may be lost if that state is later
			// restored.
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void performOnItemClick(int position) {
		// position indexes the configured menu list, not the tabs. An index past the end throws
		// IndexOutOfBoundsException, and an id other than 1, 4, 6 or 8 does nothing.
		switch (GameConfigManager.getInstance().getMobMenu().getMenuItems().get(position).getId()) {
			case 1:
				btnNew.performClick();
				break;
			case 4:
				btnGiftcode.performClick();
				break;
			case 6:
				btnBug.performClick();
				break;
			case 8:
				btnOther.performClick();
				break;
		}
	}

	public void loadUrls(JSONArray items) {
		Log.e(TAG,"item:"+items.toString());
		// The adapter is created once and reused; later calls only replace its items.
		if (adapter == null) {
			adapter = new MobPagerAdapter(getChildFragmentManager());
		}

		currentPage = 0;


		// Copies the items in their original order; entries that cannot be read as objects are
		// logged and left out.
		JSONArray revItems = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			try {
				JSONObject item = items.getJSONObject(i);
				revItems.put(item);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// pick the item with the lowest priority as the start page
		for (int i = items.length() - 1; i >= 0; i--) {
			try {
				JSONObject item = revItems.getJSONObject(i);
				if (item.getInt("priority") < revItems.getJSONObject(currentPage).getInt("priority")) {
					currentPage = i;
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

		}

		try {

			// setItems must come after the start page is chosen, because it decides from
			// currentPage which fragment loads immediately.
			adapter.setItems(revItems);
			fragContent.setAdapter(adapter, currentPage);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//Firebase Analytics

	private void trackEventFromButton(String eventName,String data) {
		// Logs a Firebase Analytics event named eventName with a single string parameter "data".
		// The instance is fetched on every call and stored in mFirebaseAnalytics, and any failure
		// is only logged.
		try {
			Log.d(TAG,"event : "+eventName+" , data : "+data);
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(CaldaZaDashboardDialog.this.getActivity());

			Bundle bundle = new Bundle();
			bundle.putString("data",data);
			mFirebaseAnalytics.logEvent(eventName,bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private FirebaseAnalytics mFirebaseAnalytics;

	public EventListener getEventListener() {
		return eventListener;
	}

	public void setEventListener(EventListener eventListener) {
		// Must be set before the dialog is dismissed for onDismissDashboard to be delivered.
		this.eventListener = eventListener;
	}
}
