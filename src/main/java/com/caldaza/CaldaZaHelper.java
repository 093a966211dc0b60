/*
 * Starts the SDK on a game's Activity. init keeps the Activity, loads the settings asset into
 * GameConfigManager, and adds an ImageButton at the left edge of the content frame, centred
 * vertically. It also registers a local receiver for the "com.caldaza.broadcast" action. A tap on
 * the button builds a Bundle from the settings (end time, plus menu item 1's sub-menu as JSON) and
 * shows CaldaZaDashboardDialog, whose dismiss callback makes the button visible again. All state
 * is static and set only by init, so every other method here needs init to have run first.
 */
package com.caldaza;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.caldaza.component.GameConfigManager;
import com.caldaza.gui.dialog.CaldaZaDashboardDialog;
import com.caldaza.model.MobMenuItem;
import com.caldaza.utils.NotificationUtils;
import com.google.gson.Gson;

import java.io.IOException;

/** The SDK's start: a game calls {@link #init(Activity)} once its screen is up. */
public class CaldaZaHelper {

	/**
	 * The Activity from the last init; the notification check reads preferences through it and the
	 * dashboard is shown on its fragment manager.
	 */
	private static Activity activity;
	/**
	 * Created anew by each init and null before the first, so the receiver and both show methods
	 * fail until init has run.
	 */
	private static ImageButton floatButton;

	/** Answers the dashboard's {@code float_button} messages: "hide" hides the float button, none shows it. */
	private static final BroadcastReceiver floatButtonReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Messages with any other category on the same action, such as "gcm" from
			// NotificationUtils.addNtf, pass through untouched.
			if ("float_button".equals(intent.getStringExtra("category"))) {
				if ("hide".equals(intent.getStringExtra("message"))) {
					floatButton.setVisibility(View.GONE);
				} else {
					showFloatButton();
				}
			}
		}
	};

	/** Reads the SDK settings and puts the float button, which opens the dashboard, on the game's screen. */
	public static void init(Activity activity) {
		CaldaZaHelper.activity = activity;
		try {
			// load replaces the GameConfigManager singleton, so an instance fetched before this
			// call keeps the old settings.
			GameConfigManager.load(activity);
		} catch (IOException e) {
			// A missing or unparsable asset ends init here, before the button is created or added.
			throw new IllegalStateException("SDK settings not readable: " + GameConfigManager.SETTINGS_FILE, e);
		}
		floatButton = new ImageButton(activity);
		floatButton.setImageResource(R.drawable.ic_float_button);
		floatButton.setBackgroundColor(Color.TRANSPARENT);
		floatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDashboard();
			}
		});
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(floatButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
		// Unregistering first means a second init still leaves one registration, so each message
		// is handled once.
		broadcastManager.unregisterReceiver(floatButtonReceiver);
		broadcastManager.registerReceiver(floatButtonReceiver, new IntentFilter("com.caldaza.broadcast"));
	}

	public static void showFloatButton() {
		floatButton.setVisibility(View.VISIBLE);
	}

	/** Marks the float button while a notification waits to be seen. */
	public static void showNotiFloatButton() {
		// hasNtf is true while any "ntf_" key is stored; once the last one is removed, the plain
		// icon comes back.
		floatButton.setImageResource(NotificationUtils.hasNtf(activity) ? R.drawable.ic_float_button_ntf
				: R.drawable.ic_float_button);
	}

	/** Opens the dashboard on menu item 1's pages. */
	private static void showDashboard() {
		// Read at tap time, so this is the instance that the last load installed.
		GameConfigManager config = GameConfigManager.getInstance();
		Bundle arguments = new Bundle();
		// KEY_TIMER is always set; the menu keys are set only when an item with id 1 exists, and
		// if several have id 1 the last one's values win.
		arguments.putLong(CaldaZaDashboardDialog.KEY_TIMER, config.getGameConfig().getEndTime());
		for (MobMenuItem item : config.getMobMenu().getMenuItems()) {
			if (item.getId() == 1) {
				// Gson writes each SubMenu's private fields by name, so the dialog gets a JSON
				// array of objects with id, title, action and priority.
				arguments.putString(CaldaZaDashboardDialog.KEY_DATA, new Gson().toJson(item.getSubMenu()));
				arguments.putInt(CaldaZaDashboardDialog.KEY_ID, item.getId());
				arguments.putString(CaldaZaDashboardDialog.KEY_ICON, item.getIcon());
				arguments.putBoolean(CaldaZaDashboardDialog.KEY_SHOW, item.isShow());
			}
		}
		CaldaZaDashboardDialog dialog = new CaldaZaDashboardDialog();
		dialog.setArguments(arguments);
		// The tests show this callback running for the close button, the back key, a tap beside
		// the dashboard and a dismiss from code.
		dialog.setEventListener(new CaldaZaDashboardDialog.EventListener() {
			@Override
			public void onDismissDashboard() {
				showFloatButton();
			}
		});
		dialog.show(activity.getFragmentManager(), CaldaZaDashboardDialog.TAG);
	}
}
