/*
 * Reads the screen's pixel size, orientation and density from the given Context's resources, so
 * each call reflects that Context's configuration at that moment.
 */
package com.caldaza.utils;

import android.content.Context;

public class DeviceUtils {

	public static int getScreenWidthInPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeightInPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE} or ORIENTATION_PORTRAIT. */
	public static int getScreenOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * Pixels per dp: at 2.0, a 100 dp span covers 200 pixels.
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
