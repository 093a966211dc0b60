/*
 * Gives access to the private preferences file "caldaza". save and remove write with apply, which
 * updates what get reads at once and writes to disk in the background.
 */
package com.caldaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's values stored in the app's preferences. */
public class Preference {

	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences("caldaza", Context.MODE_PRIVATE);
	}

	public static void save(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).apply();
	}

	public static void remove(Context context, String key) {
		get(context).edit().remove(key).apply();
	}
}
