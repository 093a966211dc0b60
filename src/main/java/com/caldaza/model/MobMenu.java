/*
 * Holds the settings' menu items as Gson fills them; null when the key is absent.
 */
package com.caldaza.model;

import java.util.ArrayList;

/** The dashboard's left menu. */
public class MobMenu {

	private ArrayList<MobMenuItem> menuItems;

	public ArrayList<MobMenuItem> getMenuItems() {
		return menuItems;
	}
}
