package com.caldaza.model;

import java.util.ArrayList;

/** A button of the dashboard's left menu and the pages that it opens as tabs. */
public class MobMenuItem {

	private int id;
	private String icon;
	private boolean show;
	private ArrayList<SubMenu> subMenu;

	/** A tab: {@code action} is its page's URL, the lowest {@code priority} opens first. */
	public static class SubMenu {
		private int id;
		private String title;
		private String action;
		private int priority;
	}

	public int getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public boolean isShow() {
		return show;
	}

	public ArrayList<SubMenu> getSubMenu() {
		return subMenu;
	}
}
