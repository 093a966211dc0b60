package com.caldaza.model;

/** The game's part of the SDK settings. */
public class Game {

	private String baseUrl;
	private long endTime;
	private Ex ex;

	public static class Ex {
		private boolean showLogo;

		public boolean isShowLogo() {
			return showLogo;
		}
	}

	/** The game server's base URL. */
	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** When the dashboard's countdown runs out, in milliseconds since the epoch. */
	public long getEndTime() {
		return endTime;
	}

	public Ex getEx() {
		return ex;
	}
}
