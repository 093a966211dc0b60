package com.caldaza.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/** Notification ids (of menu items and tabs) waiting to be seen, kept in the app's preferences. */
public class NotificationUtils {

	private static final String KEY_PREFIX = "ntf_";

	/** Called when a push message arrives for {@code id}: stores it and tells the open dashboard. */
	public static void addNtf(Context context, int id) {
		Preference.save(context, KEY_PREFIX + id, true);
		Intent intent = new Intent("com.caldaza.broadcast");
		intent.putExtra("category", "gcm");
		intent.putExtra("id", String.valueOf(id));
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static boolean hasNtf(Context context, int id) {
		return Preference.get(context).getBoolean(KEY_PREFIX + id, false);
	}

	public static boolean hasNtf(Context context) {
		for (String key : Preference.get(context).getAll().keySet()) {
			if (key.startsWith(KEY_PREFIX)) {
				return true;
			}
		}
		return false;
	}

	public static void removeNtf(Context context, int id) {
		Preference.remove(context, KEY_PREFIX + id);
	}
}
