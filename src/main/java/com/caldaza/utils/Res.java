/*
 * Loads a drawable by resource id from the Context's resources.
 */
package com.caldaza.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Res {

	public static Drawable drawable(Context context, int id) {
		return context.getResources().getDrawable(id);
	}
}
